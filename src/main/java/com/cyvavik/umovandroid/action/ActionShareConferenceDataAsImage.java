/*
 * Renders a conference summary view to a JPEG and offers it through the system share chooser.
 * doAction expands every adapter section, turns the adapter's share-only views on and its menu
 * views off, and draws the view to a bitmap. It then writes the image to a file, builds the
 * chooser intent and restores both view lists. The capture must happen between those visibility
 * changes, because measure and draw see only the views' current state.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.SectionsAndConferenceAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class ActionShareConferenceDataAsImage extends LinkedAction {

    private View viewToBeSharedAsImage;
    private SectionsAndConferenceAdapter sectionsAndConferenceAdapter;
    private List<View> viewsToBeGoneOnShareAsImage;
    private List<View> viewsToBeVisibleOnShareAsImage;

    public ActionShareConferenceDataAsImage(Activity activity, View viewToBeSharedAsImage,
            SectionsAndConferenceAdapter sectionsAndConferenceAdapter) {
        super(activity);
        this.viewToBeSharedAsImage = viewToBeSharedAsImage;
        this.sectionsAndConferenceAdapter = sectionsAndConferenceAdapter;
        this.viewsToBeGoneOnShareAsImage = sectionsAndConferenceAdapter.getViewsToBeGoneOnShareAsImage();
        this.viewsToBeVisibleOnShareAsImage = sectionsAndConferenceAdapter.getViewsToBeVisibleOnShareAsImage();
    }

    @Override
    public void doAction() {
        sectionsAndConferenceAdapter.expandAll();
        showOrHideViews(View.VISIBLE, viewsToBeVisibleOnShareAsImage);
        hideMenuViews();
        shareImage(
                createImageFileToBeShared(getImageDataFromView()));
        // Restoring sets the menu views to VISIBLE and the share-only views to GONE, whatever
        // their state was before doAction. The sections stay expanded.
        showMenuViews();
        showOrHideViews(View.GONE, viewsToBeVisibleOnShareAsImage);
    }

    private void showOrHideViews(int viewState, List<View> viewList) {
        for (View view : viewList) {
            view.setVisibility(viewState);
        }
    }

    private void hideMenuViews() {
        for (View view : viewsToBeGoneOnShareAsImage) {
            view.setVisibility(View.GONE);
        }
    }

    private void showMenuViews() {
        for (View view : viewsToBeGoneOnShareAsImage) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private byte[] getImageDataFromView() {

        // An UNSPECIFIED spec lets the view report its full content size instead of being limited
        // to the screen, so the image holds the whole expanded content. layout then places the
        // view at that size before drawing.
        viewToBeSharedAsImage.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // ARGB_8888 takes four bytes per pixel. For example, a 1080 by 5000 view needs about 21.6
        // MB before compression.
        Bitmap bitmap = Bitmap.createBitmap(viewToBeSharedAsImage.getMeasuredWidth(), viewToBeSharedAsImage.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        viewToBeSharedAsImage.layout(0, 0, viewToBeSharedAsImage.getMeasuredWidth(), viewToBeSharedAsImage.getMeasuredHeight());
        viewToBeSharedAsImage.draw(canvas);

        ByteArrayOutputStream imageData = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 70. The bitmap is recycled only after
        // toByteArray has copied the bytes out.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 70, imageData);

        byte[] byteArray = imageData.toByteArray();
        bitmap.recycle();

        return byteArray;
    }

    private File createImageFileToBeShared(byte[] byteArray) {
        File imageFile = null;
        // The file has a fixed name at the root of external storage, so each share deletes and
        // overwrites the previous image.
        String path = Environment.getExternalStorageDirectory() + File.separator + "Resumo.jpg";
        FileOutputStream fo = null;
        try {
            imageFile = new File(path);
            if (imageFile.exists()) {
                imageFile.delete();
            }
            imageFile.createNewFile();
            fo = new FileOutputStream(imageFile);
            fo.write(byteArray);
        } catch (Exception e) {
            return null;
        } finally {
            if (fo != null) {
                try {
                    fo.close();
                } catch (Exception e) {
                }
            }
        }

        return imageFile;
    }

    private void shareImage(File imageFileToShare) {
        
        if (imageFileToShare != null) {
            // The authority must match a FileProvider declared by the app. getUriForFile throws
            // IllegalArgumentException when the file lies outside the provider's configured paths.
            Uri uri = FileProvider.getUriForFile(getActivity(), "com.cyvavik.twi.provider", imageFileToShare);
            Intent shareIntent = ShareCompat.IntentBuilder.from(getActivity()).setStream(uri).getIntent();

            // Read permission is granted on the URI so that the receiving app can open the file.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setData(uri);
            shareIntent.setType("image/jpeg");

            // The chooser becomes the action's intent; nothing is launched inside this method.
            getResult().setIntent(Intent.createChooser(shareIntent, getActivity().getString(R.string.share)));
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }
}
