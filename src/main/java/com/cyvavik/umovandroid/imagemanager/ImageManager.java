/*
 * Base for photo capture and loading: subclasses choose the capture Intent, how a captured image
 * is deleted and which file holds the original bytes, while this class decodes images, reads raw
 * bytes and grants Uri access. Every path-based step reads imagePath, which a constructor or
 * setImagePath sets. A subclass that resolves its path late must set it before decodeImage runs.
 * decodeImage re-reads the EXIF tags and then builds the bitmap through ImageUtils.
 */
package com.cyvavik.umovandroid.imagemanager;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.ImageUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public abstract class ImageManager {

    private Context context;
    private String imagePath;
    private ExifInterface exifInterface;
    
    /**
     * Raw EXIF tag strings written only by loadImageExif; a tag absent from the file reads as
     * null.
     */
    private String whiteBalance;
    private String make;
    private String model;
    private String orientation;
    private String fNumber;
    private String dateTime;
    private String exposureTime;
    private String flash;
    private String focalLength;
    private String isoSpeedRatings;


    protected ImageManager(Context context) {
        this.context = context;
    }

    protected ImageManager(Context context, String imagePath) {
        this.context = context;
        this.imagePath = imagePath;
    }

    protected Context getContext() {
        return context;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public abstract Intent getIntentForPhotoCapture();

    /**
     * EXIF failures are swallowed inside loadImageExif, so a missing or unreadable tag block never
     * stops the bitmap from being built.
     */
    public Bitmap decodeImage() {
        loadImageExif();
        return ImageUtils.createBitmapFromFile(getContext(), imagePath);
    }

    /**
     * The sample size divides each dimension and comes from a fresh toggle lookup on every call: a
     * 4000x3000 photo decodes to 2000x1500 with the quality toggle on (2) and to 1000x750 with it
     * off (4).
     */
    public static BitmapFactory.Options bitmapOptionToImageButton() {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        boolean showBitmapWithMoreQuality = new FeatureToggleService().getFeatureToggle().isShowThumbnailImageWithMoreQuality();
        if (showBitmapWithMoreQuality)
            options.inSampleSize = 2;
        else
            options.inSampleSize = 4;
        return options;
    }

    public abstract void deleteImageFile(Intent data, ContentResolver contentResolver);

    /**
     * Null, missing or directory input yields an empty array, not null. Otherwise the buffer is
     * sized from the file length cast to int, so the file must fit in an int-sized array. Open and
     * read errors propagate as IOException.
     */
    public byte[] loadOriginalPhotoFile(File photoFile) throws IOException {
        byte[] photoFromLastCapture = new byte[0];
        if ((photoFile != null) && (photoFile.exists() && !photoFile.isDirectory())) {
            photoFromLastCapture = new byte[(int) photoFile.length()];
            BufferedInputStream reader = null;
            try {
                reader = new BufferedInputStream(new FileInputStream(photoFile));
                reader.read(photoFromLastCapture, 0, photoFromLastCapture.length);
            } finally {
                if (reader != null) {
                    try {
                        // Close failures are ignored so they cannot replace an exception already
                        // thrown by the read.
                        reader.close();
                    } catch (Exception exception) {
                    }
                }
            }
        }
        return photoFromLastCapture;
    }

    public abstract byte[] loadOriginalPhotoFile() throws IOException;

    /**
     * A null bitmap becomes an IOException without a message, giving callers one failure path.
     */
    public Bitmap loadResizedImagePhotoFile() throws IOException {
        Bitmap decodedImage = decodeImage();
        if (decodedImage == null) {
            throw new IOException();
        }
        return decodedImage;
    }

    /**
     * Errors are printed and swallowed; if the ExifInterface constructor throws, the object and
     * the tag fields keep their previous values.
     */
    private void loadImageExif() {
        try {
            exifInterface = new ExifInterface(imagePath);
            fNumber = exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            dateTime = exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            exposureTime = exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            flash = exifInterface.getAttribute(ExifInterface.TAG_FLASH);
            focalLength = exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            isoSpeedRatings = exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            make = exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            model = exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            whiteBalance = exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads only when nothing is cached, so after a decode it returns that decode's data; it stays
     * null if loading fails.
     */
    public ExifInterface getExifInterface() {
        if (exifInterface == null)
            loadImageExif();
        return exifInterface;
    }

    /**
     * Grants read and write on the Uri to each package whose activity matches the intent under
     * MATCH_DEFAULT_ONLY, so the app that handles the intent can use the Uri. A null Uri returns
     * early, and errors are printed and swallowed.
     */
    public void resolveIntentPermissionFromFileProvider(Intent intent, Uri uri) {
        if (uri == null)
            return;
        try {
            List<ResolveInfo> resInfoList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getContext().grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
