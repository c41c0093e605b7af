/*
 * Turns a bitmap upright from the EXIF orientation tag of the file it came from: the tag picks a
 * rotation or mirror matrix, a new bitmap is drawn through it, and the source bitmap is recycled
 * once it has been replaced.
 */
package gng.fenvenor.pt.gng.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class ExifUtil {

    private static final String TAG = "ExifUtil";

    /**
     * Returns the bitmap turned upright according to the EXIF orientation of the image file it was
     * decoded from. Without EXIF data, or when the file cannot be read, the bitmap is returned as
     * it is.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int orientation;
        try {
            // A file without the tag reads as ORIENTATION_NORMAL, which takes the default branch
            // and returns the bitmap unchanged.
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read the EXIF data of " + path, e);
            return bitmap;
        }

        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setRotate(180);
                // setRotate applies first and postScale after it, so a 180° turn followed by a
                // horizontal mirror gives the vertical flip.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // Normal, undefined and unknown orientations need no matrix.
                return bitmap;
        }

        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The source is recycled only when createBitmap returned a new object; callers must use
        // the returned bitmap and not the one passed in.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
