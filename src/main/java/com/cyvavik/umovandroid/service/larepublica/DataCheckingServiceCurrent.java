/*
 * Builds the card-style check-data screen from collected answers. Each section gets a header with
 * an expand/hide-all button, each item gets a card with a collapsible edit/delete bar, and field
 * answers are laid out two per row inside the current card. The card methods set the shared
 * itemCardView and reset fieldCounter, and the field and icon methods then write into that card,
 * so they must run after a card has been created. Each item card registers an
 * ExpandableViewRelationship that the section buttons and hideExpandableButtonsUnused read later.
 * completedOnly switches every data lookup between completed ready-to-be-sent records and current
 * records.
 */
package com.cyvavik.umovandroid.service.larepublica;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.larepublica.CheckDataButton;
import com.cyvavik.umovandroid.model.larepublica.ExpandableViewRelationship;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.DataCheckingService;
import com.cyvavik.umovandroid.service.FieldHistoricalReadyToBeSentService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DataCheckingServiceCurrent extends DataCheckingService {
    private CustomThemeService customThemeService;
    /**
     * Horizontal row that holds the current pair of fields. A new one is created when fieldCounter
     * is even, and the same one is reused for the next odd field.
     */
    LinearLayout currentRowLayout;
    private FieldHistoricalService fieldHistoricalService;
    private FieldHistoricalReadyToBeSentService readyToBeSentService;
    /**
     * Stays false when the single-argument constructor is used. When true, field, section and item
     * lookups read completed ready-to-be-sent data instead of current data.
     */
    private boolean completedOnly;
    /**
     * Position of the next field within the current card, reset to 0 whenever a card is inflated.
     * Its parity decides whether a new row starts.
     */
    private int fieldCounter;
    /**
     * Card most recently inflated. addFieldInformationsSection and getItemIcon write into
     * whichever card this holds when they are called.
     */
    private CardView itemCardView;
    /**
     * Section header buttons, kept so that collectedDataAdded can hide those whose section has no
     * item cards.
     */
    private List<CheckDataButton> expandAllButtons;
    /**
     * Static and reassigned by every constructor, so a newly created instance replaces the lists
     * the previous one filled.
     */
    public static List<CheckDataButton> editButtons;
    public static List<CheckDataButton> deleteButtons;

    /**
     * One entry per item card built with items, pairing the section id with the card's hideable
     * container and its show/hide image.
     */
    private List<ExpandableViewRelationship> expandableViewRelationships;
    /**
     * Filled together with audioRecorderLayouts by addAudioComponentLR, so index i in one list
     * matches index i in the other.
     */
    public static List<TTAudioRecorder> audioRecorders;
    public static List<LinearLayout> audioRecorderLayouts;

    /**
     * Creates the services and fresh empty lists, which also clears the static lists shared across
     * instances.
     */
    public DataCheckingServiceCurrent(Context context){
        super(context);
        this.customThemeService = new ServiceProvider(context).getService(CustomThemeService.class);
        this.fieldHistoricalService = new FieldHistoricalService(context);
        this.readyToBeSentService = new FieldHistoricalReadyToBeSentService(context);
        this.fieldCounter = 0;
        audioRecorders = new ArrayList<>();
        audioRecorderLayouts = new ArrayList<>();
        expandableViewRelationships = new ArrayList<>();
        expandAllButtons = new ArrayList<>();
        editButtons = new ArrayList<>();
        deleteButtons = new ArrayList<>();
    }

    /**
     * Delegates to the base constructor, then fixes the data source used by the three lookup
     * methods for the rest of this instance's life.
     */
    public DataCheckingServiceCurrent(Context context, boolean completedOnly) {
        this(context);
        this.completedOnly = completedOnly;
    }

    /**
     * Sets a gray colour and the configured font size on the base text view. Callers such as
     * addFieldInformationsSection may override both afterwards.
     */
    @Override
    protected TextView getTextView(int typeText, String text){
        TextView tv = super.getTextView(typeText, text);
        tv.setTextColor(getContext().getResources().getColor(R.color.gray_5));
        tv.setTextSize(UMovUtils.getRealDimensionSize(getContext(), R.dimen.font_size));
        return tv;
    }

    /**
     * When hideSection is true nothing is added. Otherwise it inflates a header whose title and
     * underline take the theme's primary colour, then either wires the section button or hides it.
     */
    @SuppressWarnings("unused")
    @Override
    protected void addSectionInformations(final Section section, boolean hideSection) {
        if (!hideSection) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View child = inflater.inflate(R.layout.activity_check_data_lr_section, null);
            View line = child.findViewById(R.id.activity_check_data_lr_section_line);
            TextView tv = (TextView) child.findViewById(R.id.activity_check_data_lr_section_title);
            Typeface font = Typeface.createFromAsset(getContext().getAssets(), "font/Roboto-Medium.ttf");
            tv.setTypeface(font);
            tv.setTextSize(20);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            int colorPrimary = customThemeService.getCustomTheme().getComponentsPrimaryColor();
            tv.setTextColor(colorPrimary);
            line.setBackgroundColor(colorPrimary);
            tv.setPadding(25, 0, 0, 10);
            tv.setText(section.getDescription());
            getViews().add(child);

            final CheckDataButton checkDataButton = child.findViewById(R.id.activity_check_data_lr_section_button);
            // The expand-all button is only useful when filled items will produce item cards, so
            // it is registered for the later check in hideExpandableButtonsUnused.
            if (this.isFilledItems()) {
                this.expandAllButtons.add(checkDataButton);
                checkDataButton.setSection(section);
                checkDataButton.setText(this.getContext().getResources().getString(R.string.checkDataExpandAll));

                checkDataButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button label doubles as its state. If it reads "hide all", every
                        // relationship is asked to hide this section's id and the label returns to
                        // "expand all"; otherwise every relationship expands it and the label
                        // flips. Each relationship receives the section id rather than being
                        // filtered here.
                        if (checkDataButton.getText().equals(getContext().getResources().getString(R.string.checkDataHideAll))){
                            checkDataButton.setText(getContext().getResources().getString(R.string.checkDataExpandAll));
                            for (ExpandableViewRelationship expandableViewRelationship : expandableViewRelationships) {
                                expandableViewRelationship.hideView(section.getId());
                            }
                        }else{
                            checkDataButton.setText(getContext().getResources().getString(R.string.checkDataHideAll));
                            for (ExpandableViewRelationship expandableViewRelationship : expandableViewRelationships) {
                                expandableViewRelationship.expandView(section.getId());
                            }
                        }
                    }
                });
            }else{
                checkDataButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds one field's label and answer to the current card, two fields per row. The label is
     * hidden for field type "E". Media answers go to addMediaComponent, and other answers become a
     * gray text with a 2-pixel divider below it.
     */
    @Override
    protected void addFieldInformationsSection(Field field, FieldHistorical fieldHistorical, TaskExecutionManager taskExecutionManager) {
        TextView fieldDescription = this.getTextView(Typeface.NORMAL, field.getDescription());
        if (fieldHistorical.getFieldType().equalsIgnoreCase("E"))
            fieldDescription.setVisibility(View.GONE);
        else {
            fieldDescription.setTextColor(Color.parseColor("#777777"));
            fieldDescription.setPadding(25, 15, fieldDescription.getPaddingRight(), fieldDescription.getPaddingBottom());
            fieldDescription.setTextSize(13);
        }
        LinearLayout verticalList = itemCardView.findViewById(R.id.activity_check_data_lr_verticalFieldsItems);

        // Post-increment tests the old value. Counter 0 opens a row and holds field A, counter 1
        // puts field B in the same row, and counter 2 opens a new row. Because the card methods
        // reset the counter to 0, the first field on a card always creates currentRowLayout before
        // it is used.
        if (fieldCounter++ % 2 == 0){ //Se é par
            currentRowLayout = new LinearLayout(getContext());
            currentRowLayout.setOrientation(LinearLayout.HORIZONTAL);
            currentRowLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));//TODO: as this is a list it should be a LinearLayout 1:1
            verticalList.addView(currentRowLayout);
        }
        LinearLayout linearVertical = new LinearLayout(getContext());
        linearVertical.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 on each column makes the two fields of a row share its width equally.
        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);//TODO: as this is a list it should be a LinearLayout 1:1
        linearVertical.setLayoutParams(layoutParams);
        currentRowLayout.addView(linearVertical);
        linearVertical.addView(fieldDescription);

        if (fieldHistorical.isMediaAnswer()) {
            addMediaComponent(field, fieldHistorical, taskExecutionManager, linearVertical);
        } else {
            // Answer text is formatted without item context and padded by 5 pixels at each side.
            TextView fieldDescription2 = this.getTextView(Typeface.NORMAL, this.getFormattedAnswerSectionWithoutItems(field, fieldHistorical));
            fieldDescription2.setPadding(5, 0, 5, 0);
            fieldDescription2.setGravity(Gravity.TOP);
            fieldDescription2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            fieldDescription2.setTextColor(Color.parseColor("#777777"));
            fieldDescription2.setTextSize(16);
            linearVertical.setGravity(Gravity.BOTTOM);

            // Divider two pixels high in gray_3, placed under the answer inside its own padded
            // layout.
            View view = new View(getContext());
            view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 2));
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gray_3));

            LinearLayout linearVertical2 = new LinearLayout(getContext());
            linearVertical2.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            linearVertical2.setOrientation(LinearLayout.VERTICAL);
            linearVertical2.setGravity(Gravity.TOP);
            linearVertical2.setPadding(25, 5, 25, 5);

            LinearLayout horizontalLineLayout = new LinearLayout(getContext());
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(0,0,0,5);
            horizontalLineLayout.setLayoutParams(linearLayoutParams);
            horizontalLineLayout.setPadding(0, 10, 0, 5);
            horizontalLineLayout.setOrientation(LinearLayout.VERTICAL);
            horizontalLineLayout.setGravity(Gravity.TOP);

            horizontalLineLayout.addView(view);
            linearVertical2.addView(fieldDescription2);
            linearVertical2.addView(horizontalLineLayout);
            linearVertical.addView(linearVertical2);
        }
    }

    /**
     * Audio recorders are only collected here, not added to the view list. Both lists grow
     * together so their indexes stay paired.
     */
    @Override
    protected void addAudioComponentLR(TTAudioRecorder audioRecorder, LinearLayout lrView) {
        audioRecorders.add(audioRecorder);
        audioRecorderLayouts.add(lrView);
    }

    /**
     * For each item it inflates a card and resets the field counter. It sets the title, attaches a
     * show/hide image to the header, hides the edit/delete container and registers an
     * ExpandableViewRelationship. Clicking the card's header row toggles that relationship. Fields
     * are built into the card unless the mobile parameters say fields are arranged horizontally.
     * An empty item list adds nothing.
     */
    @Override
    protected void createLayoutSectionWithItems(final Section section, List<Item> items, List<Field> fields, TaskExecutionManager taskExecutionManager) {
        FieldHistoricalService fieldHistoricalService = new FieldHistoricalService(getContext());
        // Used only to fetch each item's icon from its download URL.
        MultimediaLinksService mService = new MultimediaLinksService(getContext());

        for (Item currentItem : items) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            @SuppressLint("InflateParams")
            View viewInflated = inflater.inflate(R.layout.activity_check_data_lr_detail, null);
            itemCardView = viewInflated.findViewById(R.id.activity_check_data_lr_cardView);
            // Must be reset before createFieldLayout so that each card's first field starts a new
            // row.
            fieldCounter = 0;

            TextView itemDescription = itemCardView.findViewById(R.id.checkDataItemTitleTextView);
            itemDescription.setTextSize(UMovUtils.getRealDimensionSize(getContext(), R.dimen.font_size));
            itemDescription.setText(currentItem.getDescription());
            ImageView buttonShowHide = this.getButtonShowHide();
            // The returned container is not needed here. The call attaches the show/hide image to
            // the current card's header.
            getButtonExpandHideContainer(buttonShowHide);
            final LinearLayout buttonsContainer = itemCardView.findViewById(R.id.activity_check_data_lr_containerToHide);
            // Hidden until the card's header row is clicked or the section's expand-all button is
            // used.
            buttonsContainer.setVisibility(View.GONE);
            LinearLayout buttonsLayout = viewInflated.findViewById(R.id.activity_check_data_lr_linearHorizontal);
            buttonsLayout.setVisibility(View.VISIBLE);
            BitmapDrawable image = getImageItem(mService, currentItem.getUrlIconDownload());

            // Writes the downloaded icon into the current card's title image, falling back to the
            // default item icon when the download returned null.
            ImageView imgItem = getCompletedItemIcon(image);
            final ExpandableViewRelationship relationship = new ExpandableViewRelationship(section.getId(), buttonsContainer, buttonShowHide);
            this.expandableViewRelationships.add(relationship);

            buttonsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    relationship.expandOrHide();
                }
            });
            this.getViews().add(viewInflated);

            // The card's line view is passed to both buttons along with the item and the section.
            configureDeleteAndEditButtons(buttonsContainer.findViewById(R.id.activity_check_data_lr_buttonsContainer), currentItem, section, itemCardView.findViewById(R.id.activity_check_data_lr_line));

            if (!getMobileParametersService().isArrangeFieldsOrientationHorizontal()) {
                this.createFieldLayout(section, currentItem, fields, taskExecutionManager);
            }
        }
    }

    /**
     * Makes the button bar visible and configures edit and delete with the same drawable but
     * different labels. Both buttons are appended to the static editButtons and deleteButtons
     * lists.
     */
    private void configureDeleteAndEditButtons(LinearLayout buttonsLayout, Item item, Section section, View horizontalLine) {
        buttonsLayout.setVisibility(View.VISIBLE);
        CheckDataButton deleteButton = buttonsLayout.findViewById(R.id.activity_check_data_lr_buttonDeleteItem);
        CheckDataButton editItemButton = buttonsLayout.findViewById(R.id.activity_check_data_lr_buttonEditItem);
        editItemButton.configureButton(item, section, R.drawable.icon_lixeira_stencil, getContext().getResources().getString(R.string.edit), horizontalLine);
        deleteButton.configureButton(item, section, R.drawable.icon_lixeira_stencil, getContext().getResources().getString(R.string.delete), horizontalLine);
        deleteButtons.add(deleteButton);
        editButtons.add(editItemButton);
    }

    /**
     * Creates a fresh expand icon whose background takes the theme's primary colour, one per item
     * card.
     */
    private ImageView getButtonShowHide() {
        ImageView buttonShowHide = new ImageView(getContext());
        buttonShowHide.setImageResource(R.drawable.icon_item_expand);
        buttonShowHide.setBackgroundColor(customThemeService.getCustomTheme().getComponentsPrimaryColor());
        return buttonShowHide;
    }

    /**
     * Wraps the image in a wrap-content RelativeLayout with a 35-pixel right margin and appends it
     * to the current card's header container, which is what gets returned.
     */
    private RelativeLayout getButtonExpandHideContainer(ImageView buttonShowHide) {
        RelativeLayout container = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerLP.setMargins(0, 0, 35, 0);
        container.setLayoutParams(containerLP);
        container.addView(buttonShowHide);
        RelativeLayout container2 = itemCardView.findViewById(R.id.checkDataItemButtonContainerRelativeLayout);

        container2.addView(container);
        return container2;
    }

    /**
     * Builds a single card for the section from the first item only, so items must not be empty or
     * get(0) throws IndexOutOfBoundsException. No ExpandableViewRelationship is registered, so
     * hideExpandableButtonsUnused hides this section's expand-all button when no other card shares
     * the section id. The button container is not set to GONE here.
     */
    @Override
    protected void createLayoutSectionWithoutItems(final Section section, List<Item> items, List<Field> fields, TaskExecutionManager taskExecutionManager) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View viewItemCardView = inflater.inflate(R.layout.activity_check_data_lr_detail, null);
        itemCardView = viewItemCardView.findViewById(R.id.activity_check_data_lr_cardView);
        fieldCounter = 0;

        LinearLayout buttonsContainer = (LinearLayout) itemCardView.findViewById(R.id.activity_check_data_lr_containerToHide);
        LinearLayout linearLayout = buttonsContainer.findViewById(R.id.activity_check_data_lr_buttonsContainer);
        configureDeleteAndEditButtons(linearLayout, items.get(0), section, itemCardView.findViewById(R.id.activity_check_data_lr_line));
        this.getViews().add(viewItemCardView);

        this.createFieldLayout(section, items.get(0), fields, taskExecutionManager);
    }

    /**
     * Completed items use the same icon logic as regular items.
     */
    @Override
    protected ImageView getCompletedItemIcon(BitmapDrawable completedItemIcon) {
        return this.getItemIcon(completedItemIcon);
    }

    /**
     * Reads the title image from itemCardView, so it affects whichever card was inflated last.
     */
    @Override
    protected ImageView getItemIcon(BitmapDrawable itemIcon) {
        ImageView imgItem = itemCardView.findViewById(R.id.checkDataItemTitleImageView);
        this.setItemIcon(imgItem, itemIcon, R.drawable.icon_item);
        return imgItem;
    }

    /**
     * A null icon falls back to the given drawable resource; otherwise the bitmap is shown.
     */
    private void setItemIcon(ImageView imgItem, BitmapDrawable itemIcon, int defaultResourceId) {
        if (itemIcon == null) {
            imgItem.setImageResource(defaultResourceId);
        } else {
            imgItem.setImageBitmap(itemIcon.getBitmap());
        }
    }

    /**
     * Bold text added straight to the view list, outside any card.
     */
    @Override
    protected void addUnfilledItemsInformation(String text) {
        TextView textView = this.getTextView(Typeface.BOLD, text);
        this.getViews().add(textView);
    }

    /**
     * Runs the unused-button check once the collected data has been added, after every
     * relationship has been registered.
     */
    @Override
    protected void collectedDataAdded() {
        hideExpandableButtonsUnused();
    }


    /**
     * Hides each section button whose section id matches no relationship. For example, with
     * buttons for sections 3 and 5 and relationships only for section 3, the button for section 5
     * is set to GONE. The loop is nested, so the cost is buttons × relationships.
     */
    void hideExpandableButtonsUnused() {
        for (CheckDataButton button : expandAllButtons) {
            boolean containsSectionId = false;
            for (ExpandableViewRelationship relationship : expandableViewRelationships) {
                if (relationship.getSectionId() == button.getSection().getId()) {
                    containsSectionId = true;
                    break;
                }
            }
            if (!containsSectionId)  {
                button.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates a card for an unfilled item with its title and icon, and keeps the hideable
     * container GONE. No click listener, relationship or edit/delete configuration is set here.
     */
    @Override
    protected void addFieldInformationUnfilledItem(String itemFormated, BitmapDrawable itemImage) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View child = inflater.inflate(R.layout.activity_check_data_lr_detail, null);
        itemCardView = child.findViewById(R.id.activity_check_data_lr_cardView);
        LinearLayout buttonsLayout = child.findViewById(R.id.activity_check_data_lr_linearHorizontal);
        buttonsLayout.setVisibility(View.VISIBLE);
        LinearLayout buttonsContainer = child.findViewById(R.id.activity_check_data_lr_containerToHide);
        buttonsContainer.setVisibility(View.GONE);

        TextView itemDescription = itemCardView.findViewById(R.id.checkDataItemTitleTextView);
        itemDescription.setTextSize(UMovUtils.getRealDimensionSize(getContext(), R.dimen.font_size));
        itemDescription.setText(itemFormated);
        this.getItemIcon(itemImage);
        this.getViews().add(child);
    }

    /**
     * When completedOnly is set, it looks up the completed ready-to-be-sent record; otherwise it
     * looks up the current record through taskExecutionManager. Both lookups are keyed by section,
     * item, field and the item's grouping duplicate id.
     */
    @SuppressWarnings("unchecked")
    @Override
    public FieldHistorical getFieldHistoricalFromDatabaseOrMemory(Section currentSection, Item currentItem, Field field, TaskExecutionManager taskExecutionManager) {
        FieldHistorical fieldHistorical = null;

        if (completedOnly) {
            fieldHistorical = this.readyToBeSentService.retrieveCompletedFieldHistoricalReadyToBeSentBySectionIdAndItemIdAndFieldId(currentSection.getId(), currentItem.getId(), field.getId(), currentItem.getGroupingDuplicateItemId());
        } else {
            fieldHistorical = this.fieldHistoricalService.retrieveCurrentFieldHistorical(currentSection.getId(), currentItem.getId(), field.getId(), currentItem.getGroupingDuplicateItemId(), taskExecutionManager);
        }
        return fieldHistorical;
    }

    /**
     * Same switch as the field lookup, but for every record in the section. The completed path is
     * scoped to the activity historical's id, and the current path uses a static service call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Map<String, Map<Long, FieldHistorical>> getSectionFromDatabaseOrMemory(ActivityHistorical currentActivityHistorical, Section section, TaskExecutionManager taskExecutionManager) {
        Map<String, Map<Long, FieldHistorical>> sectionCompleted = null;

        if (completedOnly) {
            sectionCompleted = this.readyToBeSentService.retrieveCompletedFieldHistoricals(currentActivityHistorical.getId(), section.getId());
        } else {
            sectionCompleted = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), taskExecutionManager);
        }
        return sectionCompleted;
    }

    /**
     * Current mode queries the item service with the given item. Completed mode rebuilds items
     * from stored data via createItemListFake and ignores the item argument.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Item> getItemsFromDatabaseOrMemory(ItemService itemService, Long itemId, Item item, long sectionId) {
        List<Item> listItems = null;

        if (!completedOnly) {
            listItems = itemService.retrieve(item).getQueryResult();
        } else {
            listItems = createItemListFake(itemId, sectionId);
        }
        return listItems;
    }

    /**
     * If itemId equals the system's default item id, it returns a fixed-size one-element list
     * holding an Item with only its id set. Otherwise it creates one Item per field record of the
     * section and item, copying the record's item id and description. Three records therefore give
     * three items, even if they share an id. A null itemId throws a NullPointerException on
     * longValue.
     */
    protected List<Item> createItemListFake(Long itemId, long sectionId) {
        SystemParametersService systemParametersService = new SystemParametersService(getContext());
        List<Item> itemsFake;
        if (itemId.longValue() == systemParametersService.getSystemParameters().getDefaultItemId()) {
            Item defaultItem = new Item();
            defaultItem.setId(itemId);
            itemsFake = Arrays.asList(new Item[]{defaultItem});
        } else {
            List<FieldHistorical> fieldHistoricalList = fieldHistoricalService.retrieveFieldHistoricalsBySectionIdAndItemId(sectionId, itemId).getQueryResult();
            itemsFake = new ArrayList<>();
            for (FieldHistorical fieldHistorical : fieldHistoricalList) {
                Item item = new Item();
                item.setId(fieldHistorical.getItemId());
                item.setDescription(fieldHistorical.getItemDescription());
                itemsFake.add(item);
            }
        }
        return itemsFake;
    }
}
