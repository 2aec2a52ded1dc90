/*
 * Copies a document the user picks through a ContentResolver into a private documents folder and
 * records the copy's path as the answer of a form document field. The constructor creates the
 * folder, so every later path points inside it. onPickUpDocument names a file, copies the stream
 * and checks the size. It then either stores the answer and tells FieldsPagesManager of the
 * change, or deletes the copy and shows an error.
 */
package com.cyvavik.umovandroid.service;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.component.TTDocument;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class DocumentService {

    private Context context;
    private UMovUtils utils;

    private File documentDirectory;

    public DocumentService(Context context) {
        this.context = context;
        utils = new UMovUtils(context);
        createDocumentDirectory();
    }

    /**
     * The folder lives under the app's internal files directory and is created only when missing.
     */
    private void createDocumentDirectory() {
        documentDirectory = new File(context.getFilesDir().getAbsolutePath()
                + File.separator + "documents");
        if (!documentDirectory.exists()) {
            documentDirectory.mkdir();
        }
    }

    /**
     * A name is the section field id, an underscore and the current millisecond time, with a .pdf
     * suffix whatever the content. For example, id 12 gives 12_<millis>.pdf, so repeated picks for
     * one field create distinct files.
     */
    private String getSectionFieldDocumentFileNameWithPath(long sectionFieldId) {
        return documentDirectory.getAbsolutePath()
                + File.separator
                + String.valueOf(sectionFieldId)
                + '_'
                + System.currentTimeMillis()
                + ".pdf";
    }

    public void onPickUpDocument(ContentResolver contentResolver, Uri uri, TTDocument document) {
        String fileNameWithPath = getSectionFieldDocumentFileNameWithPath(document.getSectionField().getId());
        InputStream inputStream = null;
        FileOutputStream fout = null;
        try {

            inputStream = contentResolver.openInputStream(uri);
            // The size limit is checked against the bytes copied, because available() need not
            // tell a provider's whole size. If it is exceeded, the copy is deleted and the answer
            // is left unchanged.
            fout = new FileOutputStream(fileNameWithPath);
            byte[] byteBuffer = new byte[1024];
            int byteCount = 0;
            int copiedSize = 0;
            while ((byteCount = inputStream.read(byteBuffer)) > 0) {
                fout.write(byteBuffer, 0, byteCount);
                copiedSize += byteCount;
            }
            if (utils.documentExceedsSize(copiedSize)) {
                new File(fileNameWithPath).delete();
                showErrorMessage(context.getString(R.string.mediaExceedsSize));
            } else {
                document.setAnswer(fileNameWithPath);
                FieldsPagesManager.getInstance().onValueChangedByUser();
            }
        } catch (Exception e) {
            // Any failure, including a Uri that cannot be opened, is shown to the user as the
            // exception's text, and the answer is left unchanged.
            showErrorMessage(e.toString());
        } finally {
            // Both streams are closed even after a failure, and errors from close are ignored.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void showErrorMessage(String errorMessage) {
        MaterialDesignShowMessageService.getInstance(context).showSimpleMessage(
                "",
                errorMessage,
                null,
                false,
                null);
    }
}
