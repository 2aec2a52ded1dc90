/*
 * Shows a list of items in a RecyclerView as header rows or item rows, with item rows laid out as
 * a list, a grid or banners, and lets the user edit up to three per-item section fields: a
 * read-only text, an editable text and a three-state logic toggle. Edits are recorded per item id
 * in a pending-answers map taken from the TaskExecutionManager singleton. Saved field historicals
 * fill in when no pending answer exists. When expressions are enabled, each item's expression
 * answers are computed once on a background thread, cached, and applied on the UI thread. The save
 * and undo buttons then hand the row's current values to an action or restore the historical
 * values. onCreateViewHolder picks the layout from the grid and banner flags, so those setters
 * matter before holders are created.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionExecuteOrCancelItemOnItemsAdapter;
import com.cyvavik.umovandroid.action.ActionOnSelectItemFromAdapter;
import com.cyvavik.umovandroid.action.ActionSaveSectionFieldsEditionsFromItemList;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.AnswersFromValueExpressionsToSectionFieldsOnItemsList;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SectionFieldAnswersOnListItems;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionExpressionsFromItemsListService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.PicassoService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ItemsAdapterForRecyclerViewMD extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context for the services, resources and colors, for posting expression results back with
     * runOnUiThread, and for every action launched from a row.
     */
    private Activity activity;
    /**
     * Backing list; adapter positions index straight into it, and getItemId returns the position
     * itself.
     */
    private List<Item> items;
    private Section section;
    /**
     * Gates row and icon taps; when false, ViewHolderItem.onClick does nothing.
     */
    private boolean selectionEnabled;
    /**
     * Pixel size from a dimension resource, cast to int and so truncated, used as both target
     * sizes when loading list-mode icons.
     */
    private int iconSize;
    /**
     * Pixel size from a dimension resource, truncated like iconSize, used as both target sizes
     * when loading grid-mode icons.
     */
    private int maxIconSize;
    /**
     * Read once in the constructor and passed unchanged to every ItemService call that sets icons
     * and descriptions.
     */
    private ExecutionState executionState;
    private ItemService itemService;
    private MultimediaLinksService multimediaLinksService;
    private SystemParametersService systemParametersService;
    private PhoneParametersService phoneParametersService;
    private ItemsFragmentMD itemsFragment;
    /**
     * Non-null when the list was opened from a section field; comingFromSectionFieldType only
     * tests this.
     */
    private Section parentSection;
    private FeatureToggle featureToggle;
    private CustomTheme customTheme;
    /**
     * Pending answers per item id, taken from the TaskExecutionManager singleton. Every edit,
     * stepper tap, logic tap and applied expression result writes here, and
     * getAnswerForSectionFields and configureSaveAndUndoSectionFieldsButton read it on each bind.
     */
    private Map<Long, SectionFieldAnswersOnListItems> answersByItemId;
    /**
     * A null value means that component is absent. Each of the three field references drives
     * visibility, the thereIs... checks and expression runs.
     */
    private Field readOnlyField;
    private Field editTextField;
    private Field logicField;
    /**
     * When false, mustExecuteExpressions is always false, so no background expression thread is
     * ever started.
     */
    private boolean expressionsEnabled;
    /**
     * Expression results per item id. A key's presence both stops expressions from running again
     * for that item and supplies the hidden flags that every visibility decision in the loaders
     * reads.
     */
    private HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList> expressionResultsByItemId;
    /**
     * Only created when at least one section field exists. executeExpressions is reached only
     * through configureSectionFields after a component was configured, so it is non-null there.
     */
    private ExecutionExpressionsFromItemsListService expressionsService;
    /**
     * Captured once from expressionsService.cloneTaskExecutionManager at construction and handed
     * to every expression run.
     */
    private TaskExecutionManager executionManager;
    /**
     * Created lazily by getFieldHistoricalService; read it through that getter, not directly.
     */
    private FieldHistoricalService fieldHistoricalService;
    /**
     * Checked before bannerMode in both onCreateViewHolder and setIcon, so grid wins if both flags
     * are set.
     */
    private boolean gridMode;
    private boolean bannerMode;

    /**
     * Stores the collaborators, reads sizes, execution state, theme and feature toggles once, and
     * prepares the expression service only when the list has section fields.
     */
    public ItemsAdapterForRecyclerViewMD(final Activity activity, List<Item> items, Section section,
                                         boolean selectionEnabled, ItemsFragmentMD itemsFragment, Section parentSection,
                                         Field readOnlyField, Field editTextField, Field logicField, boolean expressionsEnabled) {
        this.activity = activity;
        this.items = items;
        this.section = section;
        this.selectionEnabled = selectionEnabled;
        multimediaLinksService = new MultimediaLinksService(activity);
        systemParametersService = new SystemParametersService(activity);
        phoneParametersService = new PhoneParametersService(activity);
        this.itemsFragment = itemsFragment;
        this.iconSize = (int) activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
        this.maxIconSize = (int) activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
        this.executionState = new ExecutionStateService(activity).getExecutionState();
        this.itemService = new ItemService(activity);
        this.parentSection = parentSection;
        this.customTheme = new CustomThemeService(activity).getCustomTheme();
        this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();
        // Taken from the singleton once here; later binds use this reference rather than fetching
        // the map again.
        this.answersByItemId = TaskExecutionManager.getInstance().getEditableSectionFieldsAnswersOnListItemsNotAppliedYetByItemId();
        this.readOnlyField = readOnlyField;
        this.editTextField = editTextField;
        this.logicField = logicField;
        this.expressionsEnabled = expressionsEnabled;
        // Starts empty, so the first bind of each item runs its expressions when they are enabled.
        expressionResultsByItemId = new HashMap<Long, AnswersFromValueExpressionsToSectionFieldsOnItemsList>();
        // The guard matches configureSectionFields: without any field no component is configured
        // and executeExpressions is never called.
        if (thereAreSectionFieldsOnItemsList()) {
            expressionsService = new ExecutionExpressionsFromItemsListService(activity);
            executionManager = expressionsService.cloneTaskExecutionManager(TaskExecutionManager.getInstance());
        }
    }

    /**
     * True when the list is shown on behalf of a parent section field; passed on to selection and
     * action icon logic.
     */
    private boolean comingFromSectionFieldType() {
        return parentSection != null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        if (item.isOnlyHeader()) return 1;
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header rows use their own holder, which has only the description TextView.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tags_list_header, parent, false);
            return new HeaderViewHolder2(v);
        }

        // Grid layout first, then banner, then list. The banner layout further depends on the
        // limited-height feature toggle read at construction.
        if (gridMode) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);
            return new ViewHolderItem(v);
        }
        else if (bannerMode) {
            if (featureToggle.isShowItemsWithLimitedHeightOnMobileCommerceMode()) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_limited_height, parent, false);
                return new ViewHolderItem(v);
            }
            else {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner_free_height, parent, false);
                return new ViewHolderItem(v);
            }
        }
        else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list, parent, false);
            return new ViewHolderItem(v);}
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Item item = items.get(position);

        if (holder instanceof HeaderViewHolder2) {
            HeaderViewHolder2 vhHeader = (HeaderViewHolder2) holder;
            // Header-only items need a non-null header string, since toUpperCase is called on it
            // directly.
            vhHeader.headerDescriptionView.setText(item.getHeader().toUpperCase());
            vhHeader.headerDescriptionView.setTextColor(customTheme.getComponentsPrimaryColor());
        } else {
            ViewHolderItem viewHolder = (ViewHolderItem) holder;

            // Icon
            setIcon(viewHolder.progressBar, viewHolder.iconView, viewHolder.statusView, item);

            // Description
            setDescription(viewHolder.descriptionView, item);

            // Additional item info
            setAdditionalItemInfo(viewHolder.additionalInfoView, item);

            // Field Historicals
            setFieldHistoricalsValues(viewHolder.fieldHistoricalsView, item);

            // Action
            setActionIcon(viewHolder.actionView, item);
            // The listener is replaced on every bind so a recycled view acts on the item it
            // currently shows.
            setOnActionClickListener(viewHolder.actionView, item);

            // Section field
            configureSectionFields(viewHolder, item, position);
        }
    }

    /**
     * Both configure calls run every time, because their results are stored before the test, so
     * components are always shown or hidden for the new item. Expressions are only considered when
     * at least one component is present.
     */
    private void configureSectionFields(final ViewHolderItem viewHolder, final Item item, final int position) {
        boolean readOnlyComponentIsConfigured = configureReadOnlySectionFieldComponent(viewHolder, item);
        boolean editableComponentsAreConfigured = configureEditablesSectionFieldsComponents(viewHolder, item);
        if (readOnlyComponentIsConfigured || editableComponentsAreConfigured) {
            executeExpressions(viewHolder, item, position);
        }
    }

    /**
     * Holds one row's views plus two pieces of per-row state: logicState and the text watcher
     * currently attached to the edit box. The holder itself is the click listener for the row and
     * the icon, and in list mode also for the actions container.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder implements OnClickListener {
        final View itemView;
        final ProgressBar progressBar;
        final ImageView iconView;
        final ImageView statusView;
        final TextView descriptionView;
        final TextView additionalInfoView;
        final ImageView actionView;
        final TextView readOnlyFieldView;
        final LinearLayout sectionFieldsContainer;
        final LinearLayout editTextContainer;
        final TextView editTextDescriptionView;
        final ImageView editTextMinusButton;
        final EditText editTextView;
        final ImageView editTextPlusButton;
        final ImageView editTextClearButton;
        final LinearLayout logicContainer;
        final TextView logicDescriptionView;
        final ImageView logicFalseView;
        final ImageView logicTrueView;
        final TextView logicValueView;
        /**
         * 0 means no answer, 1 false, 2 true; set only by the setLogicFieldAs... methods and read
         * by the logic button handlers.
         */
        int logicState = 0;
        final TextView fieldHistoricalsView;
        final LinearLayout actionsContainer;
        final Button saveButton;
        final ImageView undoButton;
        /**
         * Kept so loadAnswerAndSetVisibilityOnEditTextField can detach it before setting text
         * programmatically.
         */
        TextWatcher textWatcher;

        public ViewHolderItem(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.itemProgressBar);
            this.iconView = (ImageView) itemView.findViewById(R.id.itemIcon);
            this.statusView = (ImageView) itemView.findViewById(R.id.itemStatus);
            this.descriptionView = (TextView) itemView.findViewById(R.id.itemDescription);
            this.additionalInfoView = (TextView) itemView.findViewById(R.id.additionalItemInfo);
            this.actionView = (ImageView) itemView.findViewById(R.id.itemAction);
            this.readOnlyFieldView = (TextView) itemView.findViewById(R.id.readOnlySectionField);
            this.sectionFieldsContainer = (LinearLayout) itemView.findViewById(R.id.sectionFieldsContainer);
            this.editTextContainer = (LinearLayout) itemView.findViewById(R.id.editTextSectionFieldContainer);
            this.editTextDescriptionView = (TextView) itemView.findViewById(R.id.editTextSectionFieldDescription);
            this.editTextMinusButton = (ImageView) itemView.findViewById(R.id.editTextMinus);
            this.editTextView = (EditText) itemView.findViewById(R.id.editTextValue);
            this.editTextPlusButton = (ImageView) itemView.findViewById(R.id.editTextPlus);
            this.editTextClearButton = (ImageView) itemView.findViewById(R.id.clearEditTextValue);
            this.logicContainer = (LinearLayout) itemView.findViewById(R.id.logicSectionFieldContainer);
            this.logicDescriptionView = (TextView) itemView.findViewById(R.id.logicSectionFieldDescription);
            this.logicFalseView = (ImageView) itemView.findViewById(R.id.logicFalseCheck);
            this.logicTrueView = (ImageView) itemView.findViewById(R.id.logicTrueCheck);
            this.logicValueView = (TextView) itemView.findViewById(R.id.logiclValue);
            this.fieldHistoricalsView = (TextView) itemView.findViewById(R.id.fieldHistoricalsValues);
            this.actionsContainer = (LinearLayout) itemView.findViewById(R.id.actionsSectionFieldsContainer);
            this.saveButton = (Button) itemView.findViewById(R.id.saveFields);
            this.undoButton = (ImageView) itemView.findViewById(R.id.undoEdition);
            // Row taps and icon taps both go to onClick below.
            this.itemView.setOnClickListener(this);
            this.iconView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is returned while the holder is being removed or rebound, so the check
            // avoids indexing items with -1.
            if (selectionEnabled && getAdapterPosition() != RecyclerView.NO_POSITION) {
                new ActionOnSelectItemFromAdapter(activity, getAdapterPosition(), section, items.get(getAdapterPosition()), comingFromSectionFieldType(), parentSection).execute();
            }
        }
    }

    /**
     * Shows the section field area only when an edit-text or logic field exists, then configures
     * both editors and the save and undo buttons.
     */
    private boolean configureEditablesSectionFieldsComponents(ViewHolderItem viewHolder, Item item) {
        LinearLayout sectionFieldsContainer = viewHolder.sectionFieldsContainer;
        if (thereAreEditableSectionFieldsOnItemsList()) {
            sectionFieldsContainer.setVisibility(View.VISIBLE);
            // A null listener still leaves the container clickable, so taps inside the field area
            // are consumed there instead of selecting the row.
            sectionFieldsContainer.setOnClickListener(null);
            configureEditTextSectionFieldComponent(viewHolder, item);
            configureLogicSectionFieldComponent(viewHolder, item);
            configureSaveAndUndoSectionFieldsButton(viewHolder, item);
            return true;
        }
        else {
            sectionFieldsContainer.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Creates or updates the item's pending entry. Unlike the editable setters below, no changed
     * flag is set for the read-only answer.
     */
    private void onChangeReadOnlySectionFieldValue(Item item, String newValue) {
        if (answersByItemId.containsKey(item.getId())) {
            answersByItemId.get(item.getId()).setReadOnlyAnswer(newValue);
        }
        else {
            SectionFieldAnswersOnListItems answers = new SectionFieldAnswersOnListItems();
            answers.setReadOnlyAnswer(newValue);
            answersByItemId.put(item.getId(), answers);
        }
    }

    /**
     * Stores the text and marks it changed. getAnswerForSectionFields then prefers this answer
     * over the historical value for index 1.
     */
    private void onChangeEditTextSectionFieldValue(Item item, String newValue) {
        if (answersByItemId.containsKey(item.getId())) {
            SectionFieldAnswersOnListItems answers = answersByItemId.get(item.getId());
            answers.setEditTextAnswer(newValue);
            answers.setEditTextAnswerChanged(true);
        }
        else {
            SectionFieldAnswersOnListItems answers = new SectionFieldAnswersOnListItems();
            answers.setEditTextAnswer(newValue);
            answers.setEditTextAnswerChanged(true);
            answersByItemId.put(item.getId(), answers);
        }
    }

    /**
     * Stores the logic text (empty, the false value or the true value) and marks it changed, so
     * index 2 reads it instead of the historical value.
     */
    private void onChangeLogicSectionFieldValue(Item item, String newValue) {
        if (answersByItemId.containsKey(item.getId())) {
            SectionFieldAnswersOnListItems answers = answersByItemId.get(item.getId());
            answers.setLogicAnswer(newValue);
            answers.setLogicAnswerChanged(true);
        }
        else {
            SectionFieldAnswersOnListItems answers = new SectionFieldAnswersOnListItems();
            answers.setLogicAnswer(newValue);
            answers.setLogicAnswerChanged(true);
            answersByItemId.put(item.getId(), answers);
        }
    }

    private boolean thereIsReadOnlySectionFieldOnListItems() {
        return readOnlyField != null;
    }

    private boolean thereIsEditableEditTextSectionFieldOnListItems() {
        return editTextField != null;
    }

    private boolean thereIsEditableLogicSectionFieldOnListItems() {
        return logicField != null;
    }

    /**
     * True if any of the three fields is present; decides whether the expression service is
     * created and is passed to ItemService for the action icon.
     */
    private boolean thereAreSectionFieldsOnItemsList() {
        return thereIsReadOnlySectionFieldOnListItems() || thereIsEditableEditTextSectionFieldOnListItems() || thereIsEditableLogicSectionFieldOnListItems();
    }

    /**
     * The read-only field is left out: it alone does not show the editable area or the save and
     * undo buttons.
     */
    private boolean thereAreEditableSectionFieldsOnItemsList() {
        return thereIsEditableEditTextSectionFieldOnListItems() || thereIsEditableLogicSectionFieldOnListItems();
    }

    /**
     * Index 0 selects the read-only answer; passing true forces the text to be written on every
     * bind.
     */
    private boolean configureReadOnlySectionFieldComponent(ViewHolderItem viewHolder, Item item) {
        if (thereIsReadOnlySectionFieldOnListItems()) {
            viewHolder.readOnlyFieldView.setVisibility(View.VISIBLE);
            loadAnswerAndSetVisibilityForReadOnlySectionField(getAnswerForSectionFields(0, item), viewHolder, true, item);
            return true;
        }
        else {
            viewHolder.readOnlyFieldView.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Dropping the cached result lets the next bind of this item run its expressions again.
     */
    public void removeValueExpressionFromCache(long itemId) {
        expressionResultsByItemId.remove(itemId);
    }

    private boolean mustExecuteExpressions(Item item) {
        // Runs only when enabled and no result is cached for the item. The cache is filled in the
        // UI-thread callback, not when the thread starts.
        return expressionsEnabled && !expressionResultsByItemId.containsKey(item.getId());
    }

    /**
     * Computes the expression answers off the main thread and then, on the UI thread, caches them,
     * copies non-empty answers for fields without a historical into the pending map, and refreshes
     * the row.
     */
    private void executeExpressions(final ViewHolderItem viewHolder, final Item item, final int position) {
        if (mustExecuteExpressions(item)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AnswersFromValueExpressionsToSectionFieldsOnItemsList fieldAnswerAfterToRunExpressions =
                            expressionsService.getFieldAnswerAfterToRunExpressions(item.getId(), readOnlyField, editTextField, logicField, executionManager);
                    // A component counts as changed only when the item has no historical for that
                    // field and the expression produced a non-empty answer, so a saved value
                    // always beats an expression value. An absent field has no historical, so only
                    // its answer decides.
                    final boolean readOnlyComponentWasChanged = getFieldHistorical(item, readOnlyField) == null &&
                            !TextUtils.isEmpty(fieldAnswerAfterToRunExpressions.getReadOnlyComponentAnswerFromValueExpression());
                    final boolean editTextComponentWasChanged = getFieldHistorical(item, editTextField) == null &&
                            !TextUtils.isEmpty(fieldAnswerAfterToRunExpressions.getEditTextComponentAnswerFromValueExpression());
                    final boolean logicComponentWasChanged = getFieldHistorical(item, logicField) == null &&
                            !TextUtils.isEmpty(fieldAnswerAfterToRunExpressions.getLogicComponentAnswerFromValueExpression());
                    // View updates and map writes must run on the UI thread. The computation above stays off it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cached before any view work so the loaders below read this result's
                            // hidden flags.
                            expressionResultsByItemId.put(item.getId(), fieldAnswerAfterToRunExpressions);
                            if (readOnlyComponentWasChanged) {
                                onChangeReadOnlySectionFieldValue(item, fieldAnswerAfterToRunExpressions.getReadOnlyComponentAnswerFromValueExpression());
                            }
                            if (editTextComponentWasChanged) {
                                onChangeEditTextSectionFieldValue(item, fieldAnswerAfterToRunExpressions.getEditTextComponentAnswerFromValueExpression());
                            }
                            if (logicComponentWasChanged) {
                                onChangeLogicSectionFieldValue(item, fieldAnswerAfterToRunExpressions.getLogicComponentAnswerFromValueExpression());
                            }
                            // The holder may have been recycled to another row while the thread
                            // ran. The pending map is still updated, so a later bind of this item
                            // shows the values.
                            if (viewHolder.getAdapterPosition() == position) {
                                setComponentsValuesFromValueExpression(fieldAnswerAfterToRunExpressions,
                                        viewHolder, item, readOnlyComponentWasChanged, editTextComponentWasChanged, logicComponentWasChanged);
                                manageEditableSectionFieldsButtons(item, viewHolder, mustEnableSaveButtonAfterRunExpressions(fieldAnswerAfterToRunExpressions,
                                        editTextComponentWasChanged, logicComponentWasChanged, item));
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * The result is (edit-text or logic answer non-empty) AND (edit-text or logic marked changed),
     * OR an editable pending answer already changed. Example: the expression gives the edit text
     * "5", no historical exists, so it is marked changed and the result is true. Empty answers
     * with a previously changed entry also give true.
     */
    private boolean mustEnableSaveButtonAfterRunExpressions(AnswersFromValueExpressionsToSectionFieldsOnItemsList fieldAnswerAfterToRunExpressions,
                                                            boolean editTextComponentWasChanged, boolean logicComponentWasChanged, Item item) {
        boolean editableFieldsAnswerWasChanged = answersByItemId.containsKey(item.getId()) ?
                answersByItemId.get(item.getId()).editableFieldsAnswerWasChanged() : false;
        return (!TextUtils.isEmpty(fieldAnswerAfterToRunExpressions.getEditTextComponentAnswerFromValueExpression()) ||
                !TextUtils.isEmpty(fieldAnswerAfterToRunExpressions.getLogicComponentAnswerFromValueExpression())) &&
                (editTextComponentWasChanged || logicComponentWasChanged) || editableFieldsAnswerWasChanged;
    }

    /**
     * Each loader gets its own changed flag; when a flag is false the loader keeps the current
     * value and only recomputes visibility from the cached hidden flags.
     */
    private void setComponentsValuesFromValueExpression(AnswersFromValueExpressionsToSectionFieldsOnItemsList fieldAnswerAfterToRunExpressions,
                                                        ViewHolderItem viewHolder, Item item, boolean readOnlyComponentWasChanged,
                                                        boolean editTextComponentWasChanged, boolean logicComponentWasChanged) {
        loadAnswerAndSetVisibilityForReadOnlySectionField(fieldAnswerAfterToRunExpressions.getReadOnlyComponentAnswerFromValueExpression(),
                viewHolder, readOnlyComponentWasChanged, item);
        loadAnswerAndSetVisibilityOnEditTextField(fieldAnswerAfterToRunExpressions.getEditTextComponentAnswerFromValueExpression(),
                viewHolder, item, editTextComponentWasChanged);
        loadAnswerAndSetVisibilityOnLogicField(fieldAnswerAfterToRunExpressions.getLogicComponentAnswerFromValueExpression(),
                viewHolder, logicComponentWasChanged, item);
    }

    /**
     * Sets the length limit, the stepper and clear handlers, and finally the value. The handlers
     * are reassigned on each bind because they capture this item and holder.
     */
    private void configureEditTextSectionFieldComponent(final ViewHolderItem viewHolder, final Item item) {
        LinearLayout editTextContainer = viewHolder.editTextContainer;
        if (thereIsEditableEditTextSectionFieldOnListItems()) {
            TextView editTextDescriptionView = viewHolder.editTextDescriptionView;
            ImageView editTextMinusButton = viewHolder.editTextMinusButton;
            final EditText editTextView = viewHolder.editTextView;
            // setFilters replaces every filter on the view, so the length limit from fieldSize is
            // the only one.
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(editTextField.getFieldSize());
            editTextView.setFilters(FilterArray);
            ImageView editTextPlusButton = viewHolder.editTextPlusButton;
            ImageView editTextClearButton = viewHolder.editTextClearButton;

            editTextContainer.setVisibility(View.VISIBLE);
            editTextDescriptionView.setText(editTextField.getDescription());
            // For input method 3 the minus and plus buttons are shown; for any other value both
            // are hidden.
            if (editTextField.getInputMethod() == 3) {
                editTextMinusButton.setVisibility(View.VISIBLE);
                editTextMinusButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Empty text counts as 0, so minus on an empty box gives "-1" and on
                            // "7" gives "6". Text that doesn't parse as an int, such as "abc" or a
                            // number too large for int, falls into the catch and becomes "0".
                            int value = TextUtils.isEmpty(editTextView.getText()) ? 0 : Integer.parseInt(editTextView.getText().toString());
                            // setText fires the attached text watcher, which records the new
                            // answer in the pending map.
                            editTextView.setText(String.valueOf(value - 1));
                        } catch (Exception e) {
                            editTextView.setText("0");
                        }
                        // Called even when the catch path ran, so any stepper tap shows the save
                        // button.
                        manageEditableSectionFieldsButtons(item, viewHolder, true);
                    }
                });
                editTextPlusButton.setVisibility(View.VISIBLE);
                editTextPlusButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            int value = TextUtils.isEmpty(editTextView.getText()) ? 0 : Integer.parseInt(editTextView.getText().toString());
                            editTextView.setText(String.valueOf(value + 1));
                        } catch (Exception e) {
                            editTextView.setText("0");
                        }
                        manageEditableSectionFieldsButtons(item, viewHolder, true);
                    }
                });
            }
            else {
                editTextMinusButton.setVisibility(View.GONE);
                editTextPlusButton.setVisibility(View.GONE);
            }
            editTextClearButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing an already empty box changes nothing, so the save button isn't
                    // shown.
                    if (!TextUtils.isEmpty(editTextView.getText())) {
                        editTextView.setText("");
                        manageEditableSectionFieldsButtons(item, viewHolder, true);
                    }
                }
            });
            // Index 1 selects the edit-text answer; true forces setText and reattaches a watcher
            // bound to this item.
            loadAnswerAndSetVisibilityOnEditTextField(getAnswerForSectionFields(1, item), viewHolder, item, true);
        }
        else {
            editTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A missing historical yields the empty string, which the loaders treat as "no answer".
     */
    private String getFieldHistoricalValue(FieldHistorical fieldHistorical) {
        return fieldHistorical == null ? "" : fieldHistorical.getValue();
    }

    private String getFieldHistoricalLastValueSettedByValueExpressions(FieldHistorical fieldHistorical) {
        return fieldHistorical == null ? "" : fieldHistorical.getLastValueSettedByValueExpressions();
    }

    /**
     * Index 0 is the read-only field, 1 the edit text, 2 the logic field, and any other index
     * returns "". With a pending entry, the read-only field still prefers its historical, while
     * the editable fields prefer a pending answer marked changed. Example: the historical edit
     * text is "3" and the user typed "4", so index 1 gives "4". After undo the entry is gone and
     * it gives "3".
     */
    private String getAnswerForSectionFields(int sectionField, Item item) {
        String result = "";
        if (answersByItemId.containsKey(item.getId())) {
            SectionFieldAnswersOnListItems sectionFieldAnswers = answersByItemId.get(item.getId());
            switch (sectionField) {
                case 0:
                    FieldHistorical historicalFromReadOnlyField = getFieldHistorical(item, readOnlyField);
                    result = historicalFromReadOnlyField == null ? sectionFieldAnswers.getReadOnlyAnswer() : getFieldHistoricalValue(historicalFromReadOnlyField);
                    break;
                case 1:
                    result = sectionFieldAnswers.isEditTextAnswerChanged() ? sectionFieldAnswers.getEditTextAnswer() : getFieldHistoricalValue(getFieldHistorical(item, editTextField));
                    break;
                case 2:
                    result = sectionFieldAnswers.isLogicAnswerChanged() ? sectionFieldAnswers.getLogicAnswer() : getFieldHistoricalValue(getFieldHistorical(item, logicField));
                    break;
            }
        }
        else {
            switch (sectionField) {
                case 0:
                    result = getFieldHistoricalValue(getFieldHistorical(item, readOnlyField));
                    break;
                case 1:
                    result = getFieldHistoricalValue(getFieldHistorical(item, editTextField));
                    break;
                case 2:
                    result = getFieldHistoricalValue(getFieldHistorical(item, logicField));
                    break;
            }
        }
        return result;
    }

    /**
     * When valueChanged is false the text is left as it is and only visibility is recomputed.
     */
    private void loadAnswerAndSetVisibilityForReadOnlySectionField(String answer, ViewHolderItem viewHolder, boolean valueChanged, Item item) {
        if (thereIsReadOnlySectionFieldOnListItems()) {
            if (valueChanged) {
                // The BR mask is checked first and turns "12.50" into "R$ 12,50". The US mask only
                // prefixes, so "12.50" becomes "US$ 12.50". Empty answers are left unmasked.
                if (!TextUtils.isEmpty(answer) && readOnlyField.isApplyMaskBRCurrency()) {
                    answer = "R$ " + answer.replace('.', ',');
                }
                else if (!TextUtils.isEmpty(answer) && readOnlyField.isApplyMaskUSCurrency()) {
                    answer = "US$ " + answer;
                }
                // The description is always followed by a space, so an empty answer shows the
                // description with a trailing space.
                viewHolder.readOnlyFieldView.setText(readOnlyField.getDescription() + " " + answer);
            }
            // Visibility follows the cached expression result's hidden flag; without a cached
            // result the view is shown.
            if (expressionResultsByItemId.containsKey(item.getId())) {
                if (expressionResultsByItemId.get(item.getId()).isReadOnlyComponentHiddenAfterValidationExpression()) {
                    viewHolder.readOnlyFieldView.setVisibility(View.GONE);
                }
                else {
                    viewHolder.readOnlyFieldView.setVisibility(View.VISIBLE);
                }
            }
            else {
                viewHolder.readOnlyFieldView.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.readOnlyFieldView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the edit-text value only when valueChanged is true, then shows or hides the container
     * from the cached hidden flag.
     */
    private void loadAnswerAndSetVisibilityOnEditTextField(String answer, ViewHolderItem viewHolder, Item item, boolean valueChanged) {
        if (thereIsEditableEditTextSectionFieldOnListItems()) {
            if (valueChanged) {
                // The old watcher is detached first so the programmatic setText doesn't record an
                // answer or show the save button. The new watcher captures the current item, which
                // matters for recycled holders.
                viewHolder.editTextView.removeTextChangedListener(viewHolder.textWatcher);
                viewHolder.textWatcher = createTextWatcher(item, viewHolder);
                viewHolder.editTextView.setText(answer);
                viewHolder.editTextView.addTextChangedListener(viewHolder.textWatcher);
            }
            if (expressionResultsByItemId.containsKey(item.getId())) {
                if (expressionResultsByItemId.get(item.getId()).isEditTextComponentHiddenAfterValidationExpression()) {
                    viewHolder.editTextContainer.setVisibility(View.GONE);
                }
                else {
                    viewHolder.editTextContainer.setVisibility(View.VISIBLE);
                }
            }
            else {
                viewHolder.editTextContainer.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.editTextContainer.setVisibility(View.GONE);
        }
    }

    /**
     * An empty answer clears the toggle. A value equal to the field's true value, ignoring case,
     * sets true, and any other non-empty text sets false. Example: with the true value "Sim",
     * "SIM" shows true and "x" shows false.
     */
    private void loadAnswerAndSetVisibilityOnLogicField(String answer, ViewHolderItem viewHolder, boolean valueChanged, Item item) {
        if (thereIsEditableLogicSectionFieldOnListItems()) {
            if (valueChanged) {
                if (TextUtils.isEmpty(answer)) {
                    setLogicFieldAsWithoutAnswer(viewHolder);
                } else if (answer.equalsIgnoreCase(logicField.getTrueBooleanValue())) {
                    setLogicFieldAsTrueAnswer(viewHolder);
                } else {
                    setLogicFieldAsFalseAnswer(viewHolder);
                }
            }
            if (expressionResultsByItemId.containsKey(item.getId())) {
                if (expressionResultsByItemId.get(item.getId()).isLogicComponentHiddenAfterValidationExpression()) {
                    viewHolder.logicContainer.setVisibility(View.GONE);
                }
                else {
                    viewHolder.logicContainer.setVisibility(View.VISIBLE);
                }
            }
            else {
                viewHolder.logicContainer.setVisibility(View.VISIBLE);
            }
        }
        else {
            viewHolder.logicContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the section's current historicals by a key built from the item id and its grouping
     * duplicate id, then by field id. Returns null when the section has none, the field is null,
     * or no entry matches.
     */
    private FieldHistorical getFieldHistorical(Item item, Field field) {
        FieldHistorical fieldHistoricalForField = null;
        if (hasFieldHistoricalsOnSection()) {
            if (field != null) {
                Map<String, Map<Long, FieldHistorical>> currentFieldHistoricals = getCurrentFieldHistoricalsFromSection();
                Map<Long, FieldHistorical> fieldHistoricalsMap = currentFieldHistoricals.get(FieldHistoricalService.getKeyForItemIdAndGroupingDuplicateItemId(item.getId(), item.getGroupingDuplicateItemId()));
                if (fieldHistoricalsMap != null && !fieldHistoricalsMap.isEmpty()) {
                    if (fieldHistoricalsMap.containsKey(field.getId())) {
                        FieldHistorical fieldHistorical = fieldHistoricalsMap.get(field.getId());
                        if (fieldHistorical != null) {
                            fieldHistoricalForField = fieldHistorical;
                        }
                    }
                }
            }
        }
        return fieldHistoricalForField;
    }

    /**
     * Only afterTextChanged acts: each edit stores the full text as the pending answer and shows
     * the save button.
     */
    private TextWatcher createTextWatcher(final Item item, final ViewHolderItem viewHolder) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                onChangeEditTextSectionFieldValue(item, s.toString());
                manageEditableSectionFieldsButtons(item, viewHolder, true);
            }
        };
    }

    /**
     * Decides whether undo is offered: there must be a saved value to return to for at least one
     * editable field.
     */
    private boolean thereAreFieldHistoricalsForEditableSectionFields(Item item) {
        return getFieldHistorical(item, editTextField) != null || getFieldHistorical(item, logicField) != null;
    }

    /**
     * With changes, save is shown and undo only when an editable field has a historical. In grid
     * mode the whole actions container is shown or hidden. In list mode the container stays, and
     * INVISIBLE keeps the space so the row height doesn't change.
     */
    public void manageEditableSectionFieldsButtons(Item item, ViewHolderItem viewHolder, boolean sectionFieldsHaveChangedValue) {
        if (sectionFieldsHaveChangedValue) {
            if (gridMode) {
                viewHolder.actionsContainer.setVisibility(View.VISIBLE);
                viewHolder.saveButton.setVisibility(View.VISIBLE);
                if (thereAreFieldHistoricalsForEditableSectionFields(item)) {
                    viewHolder.undoButton.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.undoButton.setVisibility(View.GONE);
                }
            }
            else {
                // Removing the listener while edits are pending stops taps on the container from
                // selecting the row.
                viewHolder.actionsContainer.setOnClickListener(null);
                viewHolder.saveButton.setVisibility(View.VISIBLE);
                if (thereAreFieldHistoricalsForEditableSectionFields(item)) {
                    viewHolder.undoButton.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.undoButton.setVisibility(View.INVISIBLE);
                }
            }
        }
        else {
            if (gridMode) {
                viewHolder.actionsContainer.setVisibility(View.GONE);
            }
            else {
                viewHolder.saveButton.setVisibility(View.INVISIBLE);
                viewHolder.undoButton.setVisibility(View.INVISIBLE);
                // Without pending edits, taps on the list-mode container go to the holder's
                // onClick and so act as row selection.
                viewHolder.actionsContainer.setOnClickListener(viewHolder);
            }
        }
    }

    /**
     * Wires the two toggle buttons, which together cycle through the three states, and then loads
     * the stored answer over the grey reset applied here.
     */
    private void configureLogicSectionFieldComponent(final ViewHolderItem viewHolder, final Item item) {
        LinearLayout logicContainer = viewHolder.logicContainer;
        if (thereIsEditableLogicSectionFieldOnListItems()) {
            TextView logicDescriptionView = viewHolder.logicDescriptionView;
            final ImageView logicFalseView = viewHolder.logicFalseView;
            final ImageView logicTrueView = viewHolder.logicTrueView;
            final TextView logicValueView = viewHolder.logicValueView;
            logicContainer.setVisibility(View.VISIBLE);
            logicDescriptionView.setText(logicField.getDescription());
            logicFalseView.setBackgroundColor(Color.LTGRAY);
            logicTrueView.setBackgroundColor(Color.LTGRAY);
            logicFalseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // False button: no answer or true becomes false, and false becomes no answer,
                    // so a second tap clears it.
                    switch (viewHolder.logicState) {
                        case 0:
                            setLogicFieldAsFalseAnswer(viewHolder);
                            break;
                        case 1:
                            setLogicFieldAsWithoutAnswer(viewHolder);
                            break;
                        case 2:
                            setLogicFieldAsFalseAnswer(viewHolder);
                            break;
                    }
                    // The recorded value is read back from logicValueView after the state change:
                    // "", the false value or the true value.
                    onChangeLogicSectionFieldValue(item, logicValueView.getText().toString());
                    manageEditableSectionFieldsButtons(item, viewHolder, true);
                }
            });
            logicTrueView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // True button: no answer or false becomes true, and true becomes no answer.
                    switch (viewHolder.logicState) {
                        case 0:
                            setLogicFieldAsTrueAnswer(viewHolder);
                            break;
                        case 1:
                            setLogicFieldAsTrueAnswer(viewHolder);
                            break;
                        case 2:
                            setLogicFieldAsWithoutAnswer(viewHolder);
                            break;
                    }
                    onChangeLogicSectionFieldValue(item, logicValueView.getText().toString());
                    manageEditableSectionFieldsButtons(item, viewHolder, true);
                }
            });
            // Index 2 selects the logic answer. This call overrides the grey reset above with the
            // stored state.
            loadAnswerAndSetVisibilityOnLogicField(getAnswerForSectionFields(2, item), viewHolder, true, item);
        }
        else {
            logicContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons grey, empty value text and state 0; the empty text is what a later tap records
     * as "no answer".
     */
    private void setLogicFieldAsWithoutAnswer(ViewHolderItem viewHolder) {
        viewHolder.logicFalseView.setBackgroundColor(Color.LTGRAY);
        viewHolder.logicTrueView.setBackgroundColor(Color.LTGRAY);
        viewHolder.logicValueView.setText("");
        viewHolder.logicState = 0;
    }

    /**
     * Red false button, grey true button, the field's false value as text and state 1.
     */
    private void setLogicFieldAsFalseAnswer(ViewHolderItem viewHolder) {
        viewHolder.logicFalseView.setBackgroundColor(ContextCompat.getColor(activity, R.color.red_false_logic));
        viewHolder.logicTrueView.setBackgroundColor(Color.LTGRAY);
        viewHolder.logicValueView.setText(logicField.getFalseBooleanValue());
        viewHolder.logicState = 1;
    }

    /**
     * Green true button, grey false button, the field's true value as text and state 2.
     */
    private void setLogicFieldAsTrueAnswer(ViewHolderItem viewHolder) {
        viewHolder.logicTrueView.setBackgroundColor(ContextCompat.getColor(activity, R.color.green_true_logic));
        viewHolder.logicFalseView.setBackgroundColor(Color.LTGRAY);
        viewHolder.logicValueView.setText(logicField.getTrueBooleanValue());
        viewHolder.logicState = 2;
    }

    /**
     * Rebinds save and undo to this item. Their first state comes from whether the item's pending
     * entry has an editable answer marked changed; no entry means hidden.
     */
    private void configureSaveAndUndoSectionFieldsButton(final ViewHolderItem viewHolder, final Item item) {
        Button saveButton = viewHolder.saveButton;
        ImageView undoButton = viewHolder.undoButton;

        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                applyEditions(viewHolder, item);
            }
        });

        undoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                undoEdition(viewHolder, item);
            }
        });

        if (answersByItemId.containsKey(item.getId())) {
            SectionFieldAnswersOnListItems answers = answersByItemId.get(item.getId());
            if (answers.editableFieldsAnswerWasChanged()) {
                manageEditableSectionFieldsButtons(item, viewHolder, true);
            }
            else {
                manageEditableSectionFieldsButtons(item, viewHolder, false);
            }
        }
        else {
            manageEditableSectionFieldsButtons(item, viewHolder, false);
        }
    }

    /**
     * Takes the last values set by expressions from the cached result when expressions ran for
     * this item, otherwise from the historicals, or "" when neither exists. It hands them to the
     * save action with the current text and logic values and this adapter.
     */
    private void applyEditions(final ViewHolderItem viewHolder, final Item item) {
        String editTextComponentLastValueSettedByValueExpressions;
        String logicComponentLastValueSettedByValueExpressions;
        if (expressionResultsByItemId.containsKey(item.getId())) {
            editTextComponentLastValueSettedByValueExpressions = expressionResultsByItemId.get(item.getId()).getEditTextComponentLastValueSettedByValueExpressions();
            logicComponentLastValueSettedByValueExpressions = expressionResultsByItemId.get(item.getId()).getLogicComponentLastValueSettedByValueExpressions();
        }
        else {
            editTextComponentLastValueSettedByValueExpressions = getFieldHistoricalLastValueSettedByValueExpressions(getFieldHistorical(item ,editTextField));
            logicComponentLastValueSettedByValueExpressions = getFieldHistoricalLastValueSettedByValueExpressions(getFieldHistorical(item ,logicField));
        }
        new ActionSaveSectionFieldsEditionsFromItemList(activity, item, editTextField, viewHolder.editTextView.getText().toString(),
                logicField, viewHolder.logicValueView.getText().toString(), viewHolder, this, editTextComponentLastValueSettedByValueExpressions,
                logicComponentLastValueSettedByValueExpressions, viewHolder.editTextView).execute();
    }

    /**
     * Drops the pending answers through the singleton and reloads the historical values into the
     * editors. The watcher is detached during setText, so the reload records nothing. Then it
     * hides the buttons and rebinds every row.
     */
    private void undoEdition(ViewHolderItem viewHolder, Item item) {
        TaskExecutionManager.getInstance().removeSectionFieldValuesNotAppliedYetOnItemsList(item.getId());
        if (thereIsEditableEditTextSectionFieldOnListItems()) {
            loadAnswerAndSetVisibilityOnEditTextField(getFieldHistoricalValue(getFieldHistorical(item, editTextField)), viewHolder, item, true);
        }
        if (thereIsEditableLogicSectionFieldOnListItems()) {
            loadAnswerAndSetVisibilityOnLogicField(getFieldHistoricalValue(getFieldHistorical(item, logicField)), viewHolder, true, item);
        }
        manageEditableSectionFieldsButtons(item, viewHolder, false);
        notifyDataSetChanged();
    }

    /**
     * Each tap starts a new action for the item currently bound to this view.
     */
    private void setOnActionClickListener(ImageView actionView, final Item item) {
        actionView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ActionExecuteOrCancelItemOnItemsAdapter(activity, section, item, itemsFragment).execute();
            }
        });
    }

    /**
     * Icon choice is left to ItemService, which receives the execution state, historical presence,
     * parent-section origin, completion mode, section-field presence and grid flag.
     */
    private void setActionIcon(ImageView actionView, Item item) {
        itemService.setActionIconForItemsAdapter(actionView, item, executionState, section, hasSomeHistoricalFromSectionAndItem(item),
                comingFromSectionFieldType(), isSectionCompleteAllItemsMode(), thereAreSectionFieldsOnItemsList(), gridMode);
    }

    private void setDescription(TextView descriptionView, Item item) {
        itemService.setItemDescriptionOnItemsAdapter(descriptionView, item, executionState, section);
    }

    private void setFieldHistoricalsValues(TextView fieldHistoricalsView, Item item) {
        itemService.setItemFieldHistoricalsOnItemsAdapter(fieldHistoricalsView, item, section, hasFieldHistoricalsOnSection(), getCurrentFieldHistoricalsFromSection(), getFieldHistoricalService());
    }

    /**
     * Empty or null additional info hides the view, so recycled rows don't keep another item's
     * text.
     */
    private void setAdditionalItemInfo(TextView additionalInfoView, Item item) {
        if (TextUtils.isEmpty(item.getAdditionalInfo())) {
            additionalInfoView.setVisibility(View.GONE);
        }
        else {
            additionalInfoView.setText(item.getAdditionalInfo());
            additionalInfoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetched anew from the singleton on every call, so historicals saved meanwhile are seen on
     * the next bind.
     */
    private Map<String, Map<Long, FieldHistorical>> getCurrentFieldHistoricalsFromSection() {
        return FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(section.getId(), TaskExecutionManager.getInstance());
    }

    /**
     * Calls the lookup twice and returns true only when the result is non-null and non-empty.
     */
    protected boolean hasFieldHistoricalsOnSection() {
        return getCurrentFieldHistoricalsFromSection() != null && !getCurrentFieldHistoricalsFromSection().isEmpty();
    }

    /**
     * Sets the long-press handler, the status image and then the icon. Grid loads use maxIconSize,
     * list loads use iconSize, and banner loads pass 0 for both sizes through a new
     * MultimediaLinksService.
     */
    private void setIcon(ProgressBar progressBar, ImageView iconView, ImageView statusView, Item item) {
        setOnLongClickListenerOnImageViewForShowImage(iconView, item.getUrlIconDownload());
        // In grid mode with small icon downloads, the view is resized to the density-based maximum
        // from PhoneParametersService.
        if (gridMode && systemParametersService.getSystemParameters().isUsesSmallSizeForIconDownloads()) {
            iconView.getLayoutParams().height = phoneParametersService.getImageMaxSizeIconByScreenDensity(systemParametersService.getSystemParameters());
            iconView.getLayoutParams().width = phoneParametersService.getImageMaxSizeIconByScreenDensity(systemParametersService.getSystemParameters());
        }
        itemService.setImageItemStatusForItemsAdapter(statusView, item, executionState, section, hasSomeHistoricalFromSectionAndItem(item), isSectionCompleteAllItemsMode());
        if (gridMode) {
            multimediaLinksService.setImageByUrlOrDefaultImage(systemParametersService.getSystemParameters().getUrlItemImageDefault(), item.getUrlIconDownload(),
                    iconView, false, multimediaLinksService.createImageLoaderListener(progressBar), 0, maxIconSize, maxIconSize, PicassoService.createPicassoCallback(progressBar));
        }
        else if (bannerMode) {
            // Must run before the banner image loads so the view already has its final width.
            setWidthWhenMobileCommerceWithLimitedHeight(iconView);
            new MultimediaLinksService(activity).
                    setImageByUrlOrDefaultImage(systemParametersService.getSystemParameters().getUrlItemImageDefault(), item.getUrlIconDownload(),
                    iconView, true, multimediaLinksService.createImageLoaderListener(progressBar), 0, 0 ,0, PicassoService.createPicassoCallback(progressBar));
        }
        else {
            multimediaLinksService.setImageByUrlOrDefaultImage(systemParametersService.getSystemParameters().getUrlItemImageDefault(),
                    item.getUrlIconDownload(), iconView, false, multimediaLinksService.createImageLoaderListener(progressBar),
                    0, iconSize, iconSize, PicassoService.createPicassoCallback(progressBar));
        }
    }

    /**
     * With limited-height banners, the icon is stretched to the full display width in pixels;
     * otherwise the layout's width is kept.
     */
    private void setWidthWhenMobileCommerceWithLimitedHeight(ImageView iconView) {
        if (featureToggle.isShowItemsWithLimitedHeightOnMobileCommerceMode()) {
           iconView.getLayoutParams().width = activity.getResources().getDisplayMetrics().widthPixels;
        }
    }

    /**
     * True when the section's completion mode equals 2; passed to ItemService for the status and
     * action icons.
     */
    private boolean isSectionCompleteAllItemsMode() {
        return section.getItemCompletionMode() == 2;
    }

    private boolean hasSomeHistoricalFromSectionAndItem(Item item) {
        return getFieldHistoricalService().hasSomeHistoricalFromSectionAndItem(section.getId(), item.getId(), TaskExecutionManager.getInstance());
    }

    /**
     * A long press opens the media only when the URL is non-empty and yields a valid multimedia
     * id. Otherwise the listener is cleared so a recycled view doesn't keep another item's
     * handler.
     */
    private void setOnLongClickListenerOnImageViewForShowImage(ImageView imageView, final String urlIconDownload) {
        if (TextUtils.isEmpty(urlIconDownload)) {
            imageView.setOnLongClickListener(null);
        }
        else {
            final MultimediaLinksService.MultimediaIdResult multimediaIdResult = multimediaLinksService.getMultimediaId(urlIconDownload);
            if (multimediaIdResult.isValidMultimediaId()) {
                imageView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        new ActionShowMedia(activity, multimediaIdResult.getMultimediaId(), urlIconDownload, "I").execute();
                        return true;
                    }
                });
            }
            else {
                imageView.setOnLongClickListener(null);
            }
        }
    }

    /**
     * Created on first use from ServiceProvider and reused afterwards.
     */
    protected FieldHistoricalService getFieldHistoricalService() {
        if (fieldHistoricalService == null) {
            fieldHistoricalService = new ServiceProvider(activity).getService(FieldHistoricalService.class);
        }
        return fieldHistoricalService;
    }

    /**
     * Holder for header-only rows; it binds only the header text view.
     */
    class HeaderViewHolder2 extends RecyclerView.ViewHolder {
        final TextView headerDescriptionView;

        private HeaderViewHolder2(View itemView) {
            super(itemView);
            this.headerDescriptionView = (TextView) itemView.findViewById(R.id.itemGroupAndMastergroupHeaderDescriptionMaterialDesign);
        }
    }

    /**
     * onCreateViewHolder reads this flag, so holders created before a change keep their old
     * layout. Binding uses the new value straight away for icons and buttons.
     */
    public void setShowAsGrid(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * Read after the grid flag, so it only takes effect when grid mode is off.
     */
    public void setShowAsBanner(boolean bannerMode) {
        this.bannerMode = bannerMode;
    }
}
