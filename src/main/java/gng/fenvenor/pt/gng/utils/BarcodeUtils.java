/*
 * Renders text as a barcode or QR code bitmap off the main thread, then hands the bitmap and a
 * Base64 copy of it to a listener. The public generateBarCode starts a BarCodeGenerator AsyncTask.
 * Its background step calls the private overload, which picks a ZXing writer, encodes a BitMatrix
 * and paints it pixel by pixel, then encodes that bitmap to Base64. onPostExecute delivers both
 * values on the main thread, and an encoding failure arrives as two nulls.
 */
package gng.fenvenor.pt.gng.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class BarcodeUtils {

    private static final String TAG = "BarcodeUtils";

    private BarcodeUtils() {}

    /**
     * Returns at once, and the result arrives later. pListener must be non-null, because
     * onPostExecute calls it without a check.
     */
    public static void generateBarCode(String pCodeData, BarcodeFormat pFormat, int pHeight, int pWidth, OnBarcodeGeneratedListener pListener) {
        new BarCodeGenerator(pCodeData, pFormat, pHeight, pWidth, pListener)
                .execute();
    }

    private static Bitmap generateBarCode(String pCodeData, BarcodeFormat pFormat, int pHeight, int pWidth) {
        try {
            Hashtable<EncodeHintType, Object> param = new Hashtable<>();
            param.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            // The QR error correction level is set to L, the lowest. The margin of 2 is passed to
            // every writer as the quiet-zone width.
            param.put(EncodeHintType.MARGIN, 2);
            Writer writer;
            if (pFormat == BarcodeFormat.QR_CODE) {
                writer = new QRCodeWriter();
            } else if (pFormat == BarcodeFormat.CODE_128) {
                writer = new Code128Writer();
            } else if (pFormat == BarcodeFormat.EAN_8) {
                writer = new EAN8Writer();
            } else if (pFormat == BarcodeFormat.EAN_13) {
                writer = new EAN13Writer();
            } else {
                // Any other format throws here, and the catch below turns that into a log line and
                // a null result.
                throw new RuntimeException("Format Not supported.");
            }

            // Width is passed before height, the reverse of this method's parameter order. The
            // writer may return a larger matrix than requested, so the bitmap takes its size from
            // bm.
            BitMatrix bm = writer.encode(pCodeData, pFormat, pWidth, pHeight, param);
            int width = bm.getWidth();
            int height = bm.getHeight();
            // RGB_565 stores no alpha, which is enough for pixels that are only black or white.
            Bitmap imageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    imageBitmap.setPixel(x, y, bm.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }

            return imageBitmap;
        } catch (Exception pE) {
            Log.e(TAG, "Something went wrong when encoding your bar code.\n" + pE.getMessage());
        }
        return null;
    }

    private static class BarCodeGenerator extends AsyncTask<Void, Void, Bitmap> {

        private String mCodeData;
        private BarcodeFormat mFormat;
        private int mHeight;
        private int mWidth;
        private OnBarcodeGeneratedListener mListener;
        private String mBitmapBase64;

        public BarCodeGenerator(String pCodeData, BarcodeFormat pFormat, int pHeight, int pWidth, OnBarcodeGeneratedListener pListener) {
            mCodeData = pCodeData;
            mFormat = pFormat;
            mHeight = pHeight;
            mWidth = pWidth;
            mListener = pListener;
        }

        @Override
        protected Bitmap doInBackground(Void... pVoids) {
            Bitmap bitmap = generateBarCode(mCodeData, mFormat, mHeight, mWidth);
            // The Base64 step also runs in the background, so the main thread receives it
            // ready-made. A null bitmap gives a null string.
            mBitmapBase64 = BitmapUtils.encodeToBase64(bitmap);
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap pBitmap) {
            super.onPostExecute(pBitmap);
            mListener.onBarcodeGenerated(pBitmap, mBitmapBase64);
        }
    }

    public interface OnBarcodeGeneratedListener {
        void onBarcodeGenerated(Bitmap pBitmap, String pBitmapBase64);
    }

}
