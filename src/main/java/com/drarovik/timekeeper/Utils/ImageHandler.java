package com.drarovik.timekeeper.Utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.SurfaceView;

import java.io.ByteArrayOutputStream;

public class ImageHandler {

    /**
     * Turns the camera's JPEG by the given degrees (the sensor is not upright in portrait) and,
     * where the preview has a size, fits it inside that size keeping its proportions.
     */
    public static byte[] formatImage(byte[] jpeg, SurfaceView preview, int degrees) {
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap turned = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);

        if (preview.getWidth() > 0 && preview.getHeight() > 0) {
            float scale = Math.min((float) preview.getWidth() / turned.getWidth(),
                    (float) preview.getHeight() / turned.getHeight());
            turned = Bitmap.createScaledBitmap(turned, Math.max(1, Math.round(turned.getWidth() * scale)),
                    Math.max(1, Math.round(turned.getHeight() * scale)), true);
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        turned.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
