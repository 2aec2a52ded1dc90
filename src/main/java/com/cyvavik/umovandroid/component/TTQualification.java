/*
 * Lets a user grade a field by picking one option from a list data source, shown either as a star
 * RatingBar (input method 0) or as a row of emoji buttons (input method 1). Star changes, emoji
 * taps, the clear button and expression values all go through setAnswer. setAnswer finds the
 * option by a case-insensitive identifier match, stores its internal and external values, and
 * calls updateUI to redraw. updateUI does nothing until createView has built one of the two
 * layouts and set viewCreated, so an answer set earlier is only stored, and it is drawn once the
 * view exists. Option positions are 1-based in the tap and rating paths and 0-based inside
 * setAnswer and updateUI.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.listdatasource.ListDataSource;
import com.cyvavik.umovandroid.listdatasource.ListDataSourceFactory;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class TTQualification extends TTComponent implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    private ImageButton clearButton;
    private LinearLayout emojiContainer;

    private LinearLayout veryBadEmojiContainer;
    private CircleImageView veryBadEmoji;
    private ImageView veryBadEmojiCheck;

    private LinearLayout badEmojiContainer;
    private CircleImageView badEmoji;
    private ImageView badEmojiCheck;

    private LinearLayout regularEmojiContainer;
    private CircleImageView regularEmoji;
    private ImageView regularEmojiCheck;

    private LinearLayout goodEmojiContainer;
    private CircleImageView goodEmoji;
    private ImageView goodEmojiCheck;

    private LinearLayout veryGoodEmojiContainer;
    private CircleImageView veryGoodEmoji;
    private ImageView veryGoodEmojiCheck;

    private TextView selectedAnswerDescription;
    private RatingBar ratingBar;
    /**
     * Options to choose from; only the Context constructor creates it, and every lookup reads its
     * buffered elements.
     */
    private ListDataSource dataSource;
    /**
     * The stored answer pair: setAnswer always replaces both values together, and two empty
     * strings mean no answer.
     */
    private String internalValue = "";
    private String externalValue = "";

    /**
     * Set once a layout is built; it gates updateUI and is saved to and restored from the Parcel.
     */
    private boolean viewCreated;

    /**
     * Runs the layout constructor first, then builds the data source from the field's list data
     * and id.
     */
    public TTQualification(Field field, Context context, TaskExecutionManager taskExecutionManager){
        this(field, R.layout.ttqualification, taskExecutionManager);
        dataSource = new ListDataSourceFactory(context, taskExecutionManager).createDataSource(field.getListData(),field.getId());
    }

    public TTQualification(Field field, int layoutID, TaskExecutionManager taskExecutionManager) {
        super(field, layoutID, taskExecutionManager);
    }

    @Override
    public View createView(Activity activity, boolean isInDetailedView) {
        View viewContainer = super.createView(activity);
        ratingBar = (RatingBar) viewContainer.findViewById(R.id.ttQualification);
        emojiContainer = (LinearLayout) viewContainer.findViewById(R.id.emojiContainer);
        selectedAnswerDescription = (TextView) viewContainer.findViewById(R.id.selectedAnswerDescription);

        clearButton = (ImageButton) viewContainer.findViewById(R.id.ttQualificationClearButton);
        clearButton.setOnClickListener(this);

        // Read-only fields get the white_1 background on the bottom-line container.
        if(!isEditable()){
            View containerWithBottomLine = viewContainer.findViewById(R.id.uMovComponentsContainerWithBottomLine);
            containerWithBottomLine.setBackgroundColor(activity.getResources().getColor(R.color.white_1));
        }

        // 0: stars, 1: emojis
        switch (field.getInputMethod()){

            // Any other input method value matches neither case, so viewCreated stays false and
            // later answers are stored but not drawn.
            case 0:

                createViewAsStars();
                break;

            case 1:

                createViewAsEmojis(viewContainer);
                break;
        }

        return viewContainer;
    }

    /**
     * Shows the RatingBar tinted with the theme's primary color and hides the emoji row; read-only
     * fields get an indicator bar that ignores touches.
     */
    private void createViewAsStars(){
        emojiContainer.setVisibility(View.GONE);
        ratingBar.setVisibility(View.VISIBLE);
        ratingBar.getProgressDrawable().setColorFilter(themeService.getCustomTheme().getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);

        if(isEditable()){

            ratingBar.setIsIndicator(false);
        } else {

            ratingBar.setIsIndicator(true);
        }

        // One star per option with whole-star steps, so with 5 options a rating of 3 is exactly
        // option 3, and (int) rating in onRatingChanged loses nothing.
        ratingBar.setNumStars(dataSource.getBufferedData().getElements().size());
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(this);

        // viewCreated must be true before updateUI, which otherwise returns at once; this call
        // draws any answer stored before the view existed.
        viewCreated = true;

        updateUI(getSelectedIndexByAnswer(getAnswer()));
    }

    /**
     * True for exactly 3 options: emoji mode then shows only very bad, regular and very good, as
     * options 1, 2 and 3.
     */
    private boolean emojiModeWithThreeOptions(){

        return dataSource.getBufferedData().getElements().size() == 3;
    }

    /**
     * Binds the five emoji slots, hides bad and good for a 3-option list, and attaches tap
     * handlers only when the field is editable, then draws the stored answer.
     */
    private void createViewAsEmojis(View viewContainer){

        ratingBar.setVisibility(View.GONE);
        emojiContainer.setVisibility(View.VISIBLE);

        veryBadEmojiContainer = (LinearLayout) viewContainer.findViewById(R.id.veryBadEmojiContainer);
        veryBadEmojiCheck = (ImageView) viewContainer.findViewById(R.id.veryBadEmojiCheck);
        veryBadEmoji = (CircleImageView) viewContainer.findViewById(R.id.veryBadEmoji);

        badEmojiContainer = (LinearLayout) viewContainer.findViewById(R.id.badEmojiContainer);
        badEmojiCheck = (ImageView) viewContainer.findViewById(R.id.badEmojiCheck);
        badEmoji = (CircleImageView) viewContainer.findViewById(R.id.badEmoji);

        if(emojiModeWithThreeOptions()){
            badEmojiContainer.setVisibility(View.GONE);
        }

        regularEmojiContainer = (LinearLayout) viewContainer.findViewById(R.id.regularEmojiContainer);
        regularEmojiCheck = (ImageView) viewContainer.findViewById(R.id.regularEmojiCheck);
        regularEmoji = (CircleImageView) viewContainer.findViewById(R.id.regularEmoji);

        goodEmojiContainer = (LinearLayout) viewContainer.findViewById(R.id.goodEmojiContainer);
        goodEmojiCheck = (ImageView) viewContainer.findViewById(R.id.goodEmojiCheck);
        goodEmoji = (CircleImageView) viewContainer.findViewById(R.id.goodEmoji);

        if(emojiModeWithThreeOptions()){
            goodEmojiContainer.setVisibility(View.GONE);
        }

        veryGoodEmojiContainer = (LinearLayout) viewContainer.findViewById(R.id.veryGoodEmojiContainer);
        veryGoodEmojiCheck = (ImageView) viewContainer.findViewById(R.id.veryGoodEmojiCheck);
        veryGoodEmoji = (CircleImageView) viewContainer.findViewById(R.id.veryGoddEmoji);

        // Without listeners, a read-only emoji row still shows the stored selection but cannot
        // change it.
        if(field.isEditable()){
            setClickEventForEachEmoji(veryBadEmojiContainer);
            setClickEventForEachEmoji(badEmojiContainer);
            setClickEventForEachEmoji(regularEmojiContainer);
            setClickEventForEachEmoji(goodEmojiContainer);
            setClickEventForEachEmoji(veryGoodEmojiContainer);
        }

        viewCreated = true;

        updateUI(getSelectedIndexByAnswer(getAnswer()));
    }

    /**
     * Each tap maps its container to a 1-based option position and passes that option's internal
     * value to setAnswer; for example, regular picks option 3 of 5 but option 2 of 3, and very
     * good picks option 5 of 5 or option 3 of 3.
     */
    private void setClickEventForEachEmoji(final LinearLayout container){

        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    switch (container.getId()){

                        case R.id.veryBadEmojiContainer:
                            setAnswer( getSimpleModelByIndex(1).getInternalValue() );
                            break;

                        case R.id.badEmojiContainer:
                            setAnswer( getSimpleModelByIndex(2).getInternalValue() );
                            break;

                        case R.id.regularEmojiContainer:

                            if(emojiModeWithThreeOptions()){
                                setAnswer( getSimpleModelByIndex(2).getInternalValue() );
                            } else {
                                setAnswer( getSimpleModelByIndex(3).getInternalValue() );
                            }
                            break;

                        case R.id.goodEmojiContainer:

                            setAnswer( getSimpleModelByIndex(4).getInternalValue() );
                            break;

                        case R.id.veryGoodEmojiContainer:

                            if(emojiModeWithThreeOptions()){
                                setAnswer( getSimpleModelByIndex(3).getInternalValue() );
                            } else {
                                setAnswer( getSimpleModelByIndex(5).getInternalValue() );
                            }

                            break;
                    }

                } catch (Exception ex){
                    //TODO TRATAR EXCEPTION
                }

                // Both notifications run even when setAnswer threw, for example when the tapped
                // slot's position is beyond the list size.
                notifyValueChangedByUser();
                notifyValueChanged(true);
            }
        });
    }

    /**
     * The empty state: no check marks, white_1 borders on every emoji, and the description and
     * clear button hidden.
     */
    private void setUIAsNoEmojiAnswer(){

        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);

        veryBadEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.GONE);
        selectedAnswerDescription.setText("");

        clearButton.setVisibility(View.GONE);
    }

    /**
     * This method and the four after it each show one check mark, give only their own emoji the
     * theme's primary border, and show the chosen option's external value along with the clear
     * button.
     */
    private void setUIAsVeryBadEmoji(){

        veryBadEmojiCheck.setVisibility(View.VISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);

        veryBadEmoji.setBorderColor(themeService.getCustomTheme().getComponentsPrimaryColor());
        badEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());

        clearButton.setVisibility(View.VISIBLE);
    }

    private void setUIAsBadEmoji(){

        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.VISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);

        veryBadEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmoji.setBorderColor(themeService.getCustomTheme().getComponentsPrimaryColor());
        regularEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());

        clearButton.setVisibility(View.VISIBLE);
    }

    private void setUIAsRegularEmoji(){

        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.VISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);

        veryBadEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmoji.setBorderColor(themeService.getCustomTheme().getComponentsPrimaryColor());
        goodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());

        clearButton.setVisibility(View.VISIBLE);
    }

    private void setUIAsGoodEmoji(){

        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.VISIBLE);
        veryGoodEmojiCheck.setVisibility(View.INVISIBLE);

        veryBadEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmoji.setBorderColor(themeService.getCustomTheme().getComponentsPrimaryColor());
        veryGoodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());

        clearButton.setVisibility(View.VISIBLE);
    }

    private void setUIAsVeryGoodEmoji(){

        veryBadEmojiCheck.setVisibility(View.INVISIBLE);
        badEmojiCheck.setVisibility(View.INVISIBLE);
        regularEmojiCheck.setVisibility(View.INVISIBLE);
        goodEmojiCheck.setVisibility(View.INVISIBLE);
        veryGoodEmojiCheck.setVisibility(View.VISIBLE);

        veryBadEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        badEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        regularEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        goodEmoji.setBorderColor(ContextCompat.getColor(activity, R.color.white_1));
        veryGoodEmoji.setBorderColor(themeService.getCustomTheme().getComponentsPrimaryColor());

        selectedAnswerDescription.setVisibility(View.VISIBLE);
        selectedAnswerDescription.setText(getAnswerExternalValue());

        clearButton.setVisibility(View.VISIBLE);
    }

    /**
     * Converts a 1-based position to the list's 0-based index: position 1 returns element 0 and
     * position 5 returns element 4.
     */
    private SimpleModel getSimpleModelByIndex(int index){

        return dataSource.getBufferedData().toListableObject().get(index - 1);
    }

    /**
     * Turns an answer string into the stored option pair and redraws. An empty answer clears both
     * values.
     */
    @Override
    public void setAnswer(String answer) {

        // A non-empty answer that matches no list identifier is treated as empty, because the
        // index found is used directly to fetch the option.
        int selectedIndex = getSelectedIndexByAnswer(answer);
        // getSelectedIndexByAnswer returns the list size when nothing matches; for example, 5
        // identifiers and an unknown answer give 5, which is reset here to -1.
        if(selectedIndex >= dataSource.getBufferedData().toListableObject().getListIdentifiers().size()){
            selectedIndex = -1;
            answer = "";
        }

        if(TextUtils.isEmpty(answer)){

            this.internalValue = "";
            this.externalValue = "";

        } else {

            // selectedIndex is 0-based here, unlike the argument of getSimpleModelByIndex, so it
            // indexes the list directly.
            SimpleModel simpleModel = dataSource.getBufferedData().toListableObject().get(selectedIndex);

            this.internalValue = simpleModel.getInternalValue();
            this.externalValue = simpleModel.getExternalValue();
        }

        // -1 reaches updateUI as "no selection", which shows a rating of 0 or no highlighted
        // emoji.
        updateUI(selectedIndex);
    }

    /**
     * Linear case-insensitive search of the list identifiers. It returns -1 for an empty answer,
     * the 0-based position on a match, and the list size when nothing matches; with identifiers
     * [A, B, C], "b" gives 1 and "x" gives 3.
     */
    private int getSelectedIndexByAnswer(String answer){

        if(TextUtils.isEmpty(answer)){

            return -1;
        }

        List<String> listIdentifiers = dataSource.getBufferedData().toListableObject().getListIdentifiers();

        int selectedIndex = 0;

        for (String identifier : listIdentifiers){

            if(answer.equalsIgnoreCase(identifier)){

                break;
            }

            selectedIndex++;
        }

        return selectedIndex;
    }

    /**
     * Redraws from a 0-based index, where -1 means no answer. The clear button follows the stored
     * answer, not the index.
     */
    private void updateUI(int selectedIndex){

        if(!viewCreated){

            return;
        }

        if(TextUtils.isEmpty(getAnswer())){

            clearButton.setVisibility(View.GONE);
        } else {

            clearButton.setVisibility(View.VISIBLE);
        }

        switch (field.getInputMethod()){

            case 0:

                // Stars are 1-based: index 2 shows 3 stars and -1 shows 0.
                ratingBar.setRating(selectedIndex + 1);

                if(TextUtils.isEmpty(getAnswer())){

                    selectedAnswerDescription.setVisibility(View.GONE);
                } else {

                    selectedAnswerDescription.setVisibility(View.VISIBLE);
                    selectedAnswerDescription.setText(getAnswerExternalValue());
                }

                break;

            case 1:

                // With 3 options, index 1 lands on regular and index 2 on very good, the same
                // slots that emoji taps use for options 2 and 3; with 5 options each index has its
                // own slot.
                switch (selectedIndex + 1){

                    case 1:
                        setUIAsVeryBadEmoji();

                        break;

                    case 2:

                        if(emojiModeWithThreeOptions()){
                            setUIAsRegularEmoji();
                        } else {
                            setUIAsBadEmoji();
                        }

                        break;

                    case 3:
                        if(emojiModeWithThreeOptions()){
                            setUIAsVeryGoodEmoji();
                        } else {
                            setUIAsRegularEmoji();
                        }

                        break;

                    case 4:
                        setUIAsGoodEmoji();
                        break;

                    case 5:
                        setUIAsVeryGoodEmoji();
                        break;

                    // Reached with index -1, the empty answer.
                    case 0:

                        setUIAsNoEmojiAnswer();
                        break;
                }

                break;
        }
    }

    /**
     * Both getters pass the stored value through the base class's validateAnswer.
     */
    @Override
    public String getAnswer() {
        return validateAnswer(internalValue);
    }

    @Override
    public String getAnswerExternalValue() {
        return validateAnswer(externalValue);
    }

    /**
     * Records the expression's JSON form, applies its string form as the answer, and then reports
     * that an expression changed the value.
     */
    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue valueFromExpression) {

        setLastValueSettedByValueExpressions(valueFromExpression.toJsonString());
        setAnswer(valueFromExpression.toString());

        notifyValueChangedByExpressionValue();
    }

    /**
     * Reports valid whether or not an option is chosen.
     */
    @Override
    public boolean hasValidContent() {
        return true;
    }

    @Override
    public boolean isMediaType() {
        return false;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onEditingEnded() {

    }

    /**
     * Clear-button handler: on an editable field it empties the answer, and notifyValueChanged is
     * sent here only for the emoji input method type.
     */
    @Override
    public void onClick(View v) {

        try {
            if (field.isEditable()) {
                setAnswer("");

                if(field.isEmojiQualificationInputMethodType()){

                    notifyValueChanged(true);
                }
            }
        } catch (Exception ex){
            //TODO: TRATAR EXCEPTION
        }
    }

    /**
     * Rating n selects option n and 0 clears. User changes also call notifyValueChangedByUser,
     * before setAnswer. An exception during the lookup skips the final notifyValueChanged.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

        try {
            if (fromUser) {
                notifyValueChangedByUser();
                setAnswer(rating == 0 ? "" : getSimpleModelByIndex( (int) rating).getInternalValue() );
            } else {

                if(rating == 0){

                    setAnswer("");
                } else {

                    setAnswer(getSimpleModelByIndex( (int) rating).getInternalValue() );
                }
            }

            notifyValueChanged(true);

        } catch (Exception ex){
            //TODO TRATAR EXCEPTION
        }
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {

        // Type tag that tells the Parcel reader which component class to rebuild.
        dest.writeInt(ComponentBaseType.QUALIFICATION_BASE_COMPONENT.getType());
    }

    /**
     * Writes internal value, external value and the view flag in the order the Parcel constructor
     * reads them back; changing one order without the other misaligns the restore.
     */
    @Override
    protected void doBackupComponentProperties(Parcel dest) {

        dest.writeString(getAnswer());
        dest.writeString(getAnswerExternalValue());
        dest.writeInt(viewCreated ? 1 : 0);
    }

    /**
     * Reads back, after the base state, the three values doBackupComponentProperties wrote; the
     * data source is not rebuilt here.
     */
    public TTQualification(Parcel in) {

        super(in);

        this.internalValue = in.readString();
        this.externalValue = in.readString();
        this.viewCreated = in.readInt() == 1;
    }

    /**
     * Copies the answer pair and the view flag from the component passed in into this one; the
     * cast requires that argument to be a TTQualification.
     */
    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent destination) {

        super.copyPropertiesFromRestauredComponent(destination);

        this.internalValue = ((TTQualification) destination).internalValue;
        this.externalValue = ((TTQualification) destination).externalValue;
        this.viewCreated = ((TTQualification) destination).viewCreated;
    }
}
