/*
 * Turns bitmaps into JPEG bytes and decodes bitmaps from files or byte arrays. Each call reads the
 * JPEG quality or the downsampling level from the stored system parameters, so a change to those
 * parameters applies to the next call.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.io.ByteArrayOutputStream;

public class ImageUtils {

    public static byte[] convertBitmapToJpeg(Context context, Bitmap imageToConvert) {
        final SystemParametersService systemParametersService = new SystemParametersService(context);
        final SystemParameters systemParameters = systemParametersService.getSystemParameters();
        ByteArrayOutputStream out = null;
        try {
            out = new ByteArrayOutputStream();
            // Bitmap.compress expects a quality from 0 to 100. Any exception, including one from a
            // null bitmap, is logged and turned into a null result, so callers must check for
            // null.
            imageToConvert.compress(Bitmap.CompressFormat.JPEG, systemParameters.getImageQuality(), out);
            return out.toByteArray();
        } catch (Exception e) {
            Log.i("uMov", "Exception while manipulating image!");
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public static void releaseBitmapForFreeMemory(Bitmap bitmap) {
        if (bitmap != null) {
            // After recycle the bitmap's pixels can no longer be drawn or read, so callers must
            // not use it again. A null argument is ignored.
            bitmap.recycle();
            System.gc();
        }
    }

    public static Bitmap createBitmapFromFile(Context context, String filePath){
        return BitmapFactory.decodeFile(filePath, configureBitmapOptions(context));
    }

    public static Bitmap createBitmapFromBytes(Context context, byte[] image, boolean autoCompression){
        // When autoCompression is true the bytes are decoded at full size; otherwise the
        // configured sample size is applied.
        return autoCompression ?
                BitmapFactory.decodeByteArray(image, 0, image.length) :
                BitmapFactory.decodeByteArray(image, 0, image.length, configureBitmapOptions(context));
    }

    private static BitmapFactory.Options configureBitmapOptions(Context context) {
        final SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
        final int imageSize = systemParameters.getImageSize();

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With an inSampleSize of n, the decoder returns an image 1/n as wide and 1/n as high.
        // Setting 1 gives 8, setting 2 gives 4, and any other value gives 2, so a 4000x3000 photo
        // at setting 1 decodes to about 500x375.
        switch (imageSize) {
            case 1: {
                options.inSampleSize = 8;
                break;
            }
            case 2: {
                options.inSampleSize = 4;
                break;
            }
            default: {
                options.inSampleSize = 2;
                break;
            }
        }
        return options;
    }
}
