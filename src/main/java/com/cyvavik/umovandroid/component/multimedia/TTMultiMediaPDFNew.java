/*
 * PDF field component built on the generic other-media base. createView shows the button layout
 * and an italic tap-to-show message. It grays the button when the answer is empty or
 * mediaExistsOnCompilationPath does not find it, and otherwise tints it with the theme's primary
 * color. Expression values store their JSON, then set the description as the answer.
 */
package com.cyvavik.umovandroid.component.multimedia;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.lib.vo.SimpleModel;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class TTMultiMediaPDFNew extends TTMultimediaOthersMediaTypes {


    public TTMultiMediaPDFNew(Field f, TaskExecutionManager tm) {
        super(f, tm);
    }

    @Override
    protected Bitmap getImage() {
        return BitmapStaticIcons.pdfIcon;
    }

    @Override
    public View createView(Activity c, boolean createLayout) {
        View view = super.createView(c, createLayout);

        buttonLayout = (LinearLayout) view.findViewById(R.id.ttMultimediaButtonLayout);
        buttonLayout.setVisibility(View.VISIBLE);
        this.pdfDownloadMessage.setVisibility(View.VISIBLE);
        this.pdfDownloadMessage.setText(c.getResources().getString(R.string.tapToShowFile));
        this.pdfDownloadMessage.setTypeface(pdfDownloadMessage.getTypeface(), Typeface.ITALIC);
        MultimediaLinksService multimediaLinksService = new MultimediaLinksService(activity);
        // An empty answer short-circuits, so the existence check never gets an empty path. The
        // color is chosen once here; a later setAnswer updates only the icon.
        if (TextUtils.isEmpty(getAnswer()) || !multimediaLinksService.mediaExistsOnCompilationPath(getAnswer())) {
            multimediaButton.setBackgroundColor(ContextCompat.getColor(c, R.color.gray_5));
        }else{
            CustomTheme customTheme = new CustomThemeService(c).getCustomTheme();
            multimediaButton.setBackgroundColor(customTheme.getComponentsPrimaryColor());
        }

        return view;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue value) {
        try {
            // If toSimpleModel throws, nothing has been stored yet and the previous answer stays.
            SimpleModel simpleModel = value.toSimpleModel();
            this.setLastValueSettedByValueExpressions(value.toJsonString());
            setAnswer(simpleModel.getDescription());
        } catch (Exception e) {
        }
    }

}
