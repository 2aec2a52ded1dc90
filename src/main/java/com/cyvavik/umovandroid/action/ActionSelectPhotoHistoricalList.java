/*
 * Shows a stored historical photo in a modal dialog and lets the user either go back or delete it.
 * run posts the work to the activity's handler, reads the file bytes through UMovUtils, decodes
 * them into a bitmap and builds the dialog. If the read does not succeed, no dialog appears and
 * nothing else happens. Each button frees the decoded bitmap, and the delete button first runs
 * ActionDeletePhotoHistorical for the same MediaHistorical.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.MediaHistorical;
import com.cyvavik.umovandroid.model.ReadBytesResult;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.util.ImageUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.TTActivityBase;

/**
 * Action to select photo of historical list
 *
 */
public class ActionSelectPhotoHistoricalList extends ActionBehavior {

    private MediaHistorical mediaHistorical;
    private UMovUtils uMovUtils;

    public ActionSelectPhotoHistoricalList(Activity activity, boolean finishActivity, MediaHistorical mediaHistorical) {
        super(activity, finishActivity);
        this.mediaHistorical = mediaHistorical;
        this.uMovUtils = new UMovUtils(getActivity());
    }

    /**
     * The cast requires the hosting activity to be a TTActivityBase. The dialog is built inside
     * the posted Runnable, so it is created on the handler's thread and not inside the caller's
     * stack.
     */
    @Override
    public void run() {
        ((TTActivityBase) getActivity()).getHandler().post(new Runnable() {

            @Override
            public void run() {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                ImageView imageView = new ImageView(getActivity());
                ReadBytesResult readResult = uMovUtils.getBytesFromFile(mediaHistorical.getFileNameWithPath(), false);
                if (readResult.isSuccess()) {

                    final Bitmap bitmap = BitmapFactory.decodeByteArray(readResult.getData(), 0, readResult.getData().length);
                    imageView.setImageBitmap(bitmap);
                    builder.setView(imageView);
                    // The dialog cannot be cancelled, so it closes only through one of the two
                    // buttons. Both buttons release the bitmap, so a back press or an outside
                    // touch cannot leave it unreleased.
                    builder.setCancelable(false);
                    builder.setPositiveButton(LanguageService.getValue(getActivity(), "general.back"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ImageUtils.releaseBitmapForFreeMemory(bitmap);

                        }
                    });
                    builder.setNegativeButton(LanguageService.getValue(getActivity(), "general.delete"), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Deletion runs through ActionDeletePhotoHistorical with this same
                            // MediaHistorical, and the bitmap is freed only after execute returns.
                            ActionDeletePhotoHistorical action = new ActionDeletePhotoHistorical(getActivity(), true,
                                    mediaHistorical);

                            action.execute();
                            ImageUtils.releaseBitmapForFreeMemory(bitmap);
                        }
                    });
                    builder.create().show();

                }
            }
        });
    }
}
