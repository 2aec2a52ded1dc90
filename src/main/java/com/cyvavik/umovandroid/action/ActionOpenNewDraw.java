/*
 * Opens the drawing screen for a field and starts it for result, passing the field id and a text
 * to draw on the canvas. Without a field, both the id extra and the request code are 0; otherwise
 * the request code is the field's order index.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.view.draw.ActivityDrawNew;

public class ActionOpenNewDraw extends ActionBehavior {

    private Field field;
    private String textToDrawOnCanvas;

    public ActionOpenNewDraw(Activity activity, Field field, boolean executeOnCurrentThread, String textToDrawOnCanvas) {
        super(activity, executeOnCurrentThread);
        this.field = field;
        this.textToDrawOnCanvas = textToDrawOnCanvas;
    }

    @Override
    public void run() {
        Intent drawIntent = new Intent(getActivity(), ActivityDrawNew.class);
        drawIntent.putExtra(ActivityDrawNew.Companion.getINTENT_FIELD_ID(), field == null ? 0L : field.getId());
        drawIntent.putExtra(ActivityDrawNew.Companion.getINTENT_TEXT_TO_DRAW_ON_CANVAS(), textToDrawOnCanvas);
        getActivity().startActivityForResult(drawIntent, field == null ? 0 : field.getOrderIndex());
    }
}
