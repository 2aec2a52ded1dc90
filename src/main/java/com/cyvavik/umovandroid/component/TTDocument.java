/*
 * A form component that attaches a document to a field and keeps the attachment reference as its
 * answer string. createView builds the view from the inherited layout, themes the delete button
 * and sends clicks on both buttons to onClick, which starts the delete action or the
 * attach-or-view action. updateDocumentButton keeps the icon, hint text and delete button in step
 * with the answer; it runs from setAnswer and at the end of createView. The flag and answer
 * survive parceling through doBackupComponentProperties and the Parcel constructor, or get copied
 * by copyPropertiesFromRestauredComponent.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.ActionDeleteFileFromSectionField;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.action.ActionAttachOrViewDocument;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;

import de.hdodenhof.circleimageview.CircleImageView;

public class TTDocument extends TTComponent implements View.OnClickListener {

    private View view;
    private ImageButton documentButton;
    private CircleImageView deleteButton;
    private TextView attachmentDescription;
    /**
     * An empty string means no document is attached; parceling writes a null answer as an empty
     * string.
     */
    private String answer = "";
    /**
     * Set in createView and used by onClick to launch the actions; it is null until the view
     * exists.
     */
    private Activity activity;
    private boolean withoutLabelAndTip;

    /**
     * Reads in the same order doBackupComponentProperties writes: first the flag as an int (1
     * means true), then the answer; changing one side without the other misreads the parcel.
     */
    public TTDocument(Parcel parcel) {
        super(parcel);
        withoutLabelAndTip = parcel.readInt() == 1;
        answer = parcel.readString();
    }

    public TTDocument(Field field, boolean withoutLabelAndTip, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttdocument, taskExecutionManager);
        this.withoutLabelAndTip = withoutLabelAndTip;
    }

    @Override
    public void setAnswer(String answer) {
        this.answer = answer;
        updateDocumentButton();
    }

    @Override
    public String getAnswer() {
        // Returns the stored value passed through the inherited validateAnswer, so hasAnswer tests
        // that result and not the raw field.
        return validateAnswer(answer);
    }

    @Override
    public View createView(final Activity activity, boolean isFirstEmptyRequired) {
        this.activity = activity;
        // Without label and tip, the horizontal padding is removed and the bottom padding is set
        // to 10 pixels, while the top padding is kept.
        if (withoutLabelAndTip) {
            this.view = super.createViewWithoutLabelAndTip(activity);
            view.setPadding(0, view.getPaddingTop(), 0, 10);
        } else {
            this.view = super.createView(activity);
        }
        final CustomTheme customTheme = new CustomThemeService(activity).getCustomTheme();
        documentButton = (ImageButton) view.findViewById(R.id.ttDocument);
        // A field that cannot be edited gets a disabled, unfocusable attach button, so the attach
        // branch of onClick cannot fire.
        documentButton.setEnabled(field.isEditable());
        documentButton.setFocusable(field.isEditable());
        documentButton.setOnClickListener(this);

        attachmentDescription = (TextView) view.findViewById(R.id.attachmentButtonDescription);

        deleteButton = (CircleImageView) view.findViewById(R.id.deleteDocument);
        // SRC mode replaces the background's pixels with the theme's primary color, and the border
        // uses the same color so the two match.
        deleteButton.getBackground().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC);
        deleteButton.setBorderColor(customTheme.getComponentsPrimaryColor());
        deleteButton.setOnClickListener(this);

        setFocus(documentButton, isFirstEmptyRequired);

        // Needed because a setAnswer made before createView skipped the update while view was
        // still null.
        updateDocumentButton();

        return view;
    }

    private boolean viewWasCreated() {
        return view != null;
    }

    private void updateDocumentButton() {
        if (viewWasCreated()) {
            // Posting to the main looper lets setAnswer be called from any thread, since view
            // changes must run on the UI thread; the change is applied later, not before this
            // method returns.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (hasAnswer()) {
                        documentButton.setImageResource(R.drawable.icon_pdf_attached);
                        attachmentDescription.setVisibility(View.GONE);
                        // With an answer, the delete button appears only for editable fields;
                        // without one it is always hidden and the attach hint is shown in its
                        // place.
                        deleteButton.setVisibility(field.isEditable() ? View.VISIBLE : View.GONE);
                    } else {
                        documentButton.setImageResource(R.drawable.icon_attach_document);
                        attachmentDescription.setVisibility(View.VISIBLE);
                        attachmentDescription.setText(UMovApplication.getInstance().getBaseContext()
                                .getString(R.string.attachPdfDocument));
                        deleteButton.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public boolean hasAnswer() {
        return !TextUtils.isEmpty(getAnswer());
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent componentWithProperties) {
        super.copyPropertiesFromRestauredComponent(componentWithProperties);
        // The cast throws ClassCastException if the restored component is of a different type.
        TTDocument ttdocument = (TTDocument) componentWithProperties;
        this.withoutLabelAndTip = ttdocument.withoutLabelAndTip;
        this.answer = ttdocument.answer;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) {
        // não realizar nada no caso desse tipo de field.
    }

    @Override
    public boolean isMediaType() {
        return true;
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel parcel) {
        parcel.writeInt(ComponentBaseType.DOCUMENT_BASE_COMPONENT.getType());
    }

    @Override
    protected void doBackupComponentProperties(Parcel parcel) {
        parcel.writeInt(withoutLabelAndTip ? 1 : 0);
        // Writing an empty string in place of null means the restored answer is never null.
        parcel.writeString(answer == null ? "" : answer);
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener, so the view id picks the action; clicks on any other
        // id are ignored.
        switch (view.getId()) {
            case R.id.deleteDocument:
                new ActionDeleteFileFromSectionField(activity, this).execute();
                break;
            case R.id.ttDocument:
                new ActionAttachOrViewDocument(activity, this).execute();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean hasValidContent() {
        // Always valid, so a missing document is never reported as invalid content here.
        return true;
    }

    @Override
    public void onEditingEnded() {

    }

    @Override
    public String getAnswerExternalValue() {
        // No external value is exposed; callers always get an empty string.
        return "";
    }
}
