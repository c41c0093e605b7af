package gng.fenvenor.pt.gng.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtils {

	/**
	 * Calculate the largest inSampleSize value that is a power of 2 and keeps both
	 * height and width larger than the requested height and width.
	 * Check {@link BitmapFactory.Options#inSampleSize}
	 *
	 * @param options Options where we will be retrieving the actual height
	 * and width of the Bitmap.
	 * @param reqWidth width that we want to shrink the imported
	 * image to.
	 * @param reqHeight height that we want to shrink the imported
	 * image to.
	 * @return sample size to shrink the image to.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Stays 1 when the image already fits. For example, 2000 by 1000 with a request of 500 by
		// 250 gives halves of 1000 and 500, which yields 2 and then 4.
		int inSampleSize = 1;

		int height = options.outHeight;
		int width = options.outWidth;
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// Both halves must still exceed the request, so the decoded image is never smaller
			// than the requested size.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * Scales the specified bitmap to the target size while keeping its
	 * aspect ratio. If the target is wider than it is tall, the target
	 * height is kept and the width is derived from it; otherwise the
	 * target width is kept and the height is derived from it.
	 *
	 * @param bitmap The bitmap to resize.
	 * @param reqWidth The target width for the bitmap.
	 * @param reqHeight The target height for the bitmap.
	 * @return The specified bitmap unchanged if either target dimension
	 * is not positive, else the scaled bitmap.
	 */
	public static Bitmap resize(Bitmap bitmap, int reqWidth, int reqHeight) {
		// A zero or negative target returns the original bitmap without scaling.
		if (reqHeight > 0 && reqWidth > 0) {
			float ratio = bitmap.getWidth() / (float) bitmap.getHeight();

			int width = reqWidth;
			int height = reqHeight;
			// For example, a 400 by 200 target with a source ratio of 1.5 keeps height 200 and
			// sets width to 300.
			if (width / (float) height > 1) {
				width = (int) (height * ratio);
			} else {
				height = (int) (width / ratio);
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			return bitmap;
		} else {
			return bitmap;
		}
	}

	public static Bitmap decodeBase64(String pBase64String) {
		// Bad base64 input makes Base64.decode throw, while bytes that are not an image make the
		// method return null.
		byte[] imageBytes = Base64.decode(pBase64String, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	}

	public static String encodeToBase64(Bitmap pBitmap) {
		if (pBitmap == null)
			return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG drops transparency, and quality 100 still gives lossy output.
		pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}

	/**
	 * Crop a selection from a picture by decoding it as a bitmap. Note that
	 * 0,0 coordinates are at the top left of the image.
	 *
	 * @param pContext context used to access the resources
	 * @param pPictureRes the drawable resource to decode
	 * @param pFromX the abcissa of the origin of the crop selection (>0)
	 * @param pFrom the ordinate of the origin of the crop selection
	 * (>0)
	 * @param pWidth the desired width
	 * @param pHeight the desired height
	 * @return the cropped image.
	 */
	public static Bitmap cropBitmap(Context pContext, int pPictureRes, int pFromX, int pFrom, int pWidth, int pHeight) {
		// Decoded at full size, so the crop offsets and size apply to the picture itself.
		Bitmap originalBitmap = BitmapFactory.decodeResource(pContext.getResources(), pPictureRes);
		Bitmap cropedBitmap;
		// The crop area must lie inside the decoded bitmap, or createBitmap throws.
		cropedBitmap = Bitmap.createBitmap(originalBitmap, pFromX, pFrom, pWidth, pHeight);
		// The original bitmap is recycled, which is only valid when createBitmap returned a new
		// bitmap rather than the same one.
		if (cropedBitmap != originalBitmap) {
			originalBitmap.recycle();
		}
		return cropedBitmap;
	}

}
