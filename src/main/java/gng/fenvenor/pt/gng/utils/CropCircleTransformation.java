/*
 * A Glide Transformation that crops a bitmap to its centred square and draws it as a circle,
 * optionally ringed by a coloured border. The output bitmap comes from Glide's BitmapPool when one
 * of the right size is free. It is returned wrapped in a BitmapResource tied to that pool. Border
 * width and colour are resolved from resources once, in the private constructor, and getId adds
 * the colour to the cache key.
 */
package gng.fenvenor.pt.gng.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class CropCircleTransformation implements Transformation<Bitmap> {

	private BitmapPool mBitmapPool;
	private float mBorderWidth;
	private int mBorderColor;

	public CropCircleTransformation(Context context) {
		this(context, Glide.get(context).getBitmapPool(), 0, android.R.color.transparent);
	}

	public CropCircleTransformation(Context context, int pBorderWidthRes, int pBorderColorRes) {
		this(context, Glide.get(context).getBitmapPool(), pBorderWidthRes, pBorderColorRes);
	}

	private CropCircleTransformation(Context context, BitmapPool pool, int pBorderWidthRes, int pBorderColorRes) {
		mBitmapPool = pool;
		Resources r = context.getResources();
		// A resource id of 0 or less means no border. The width then stays 0, and the border
		// circle gets the same radius as the image circle.
		mBorderWidth = pBorderWidthRes > 0 ? r.getDimension(pBorderWidthRes) : 0;
		mBorderColor = ContextCompat.getColor(context, pBorderColorRes);
	}

	@Override
	public Resource<Bitmap> transform(Resource<Bitmap> pResource, int pOutWidth, int pOutHeight) {
		Bitmap source = pResource.get();
		// Example: a 300x200 source gives size 200, offsets of 50 and 0, and a shader shifted left
		// by 50, so the middle 200x200 is drawn.
		int size = Math.min(source.getWidth(), source.getHeight());

		int width = (source.getWidth() - size) / 2;
		int height = (source.getHeight() - size) / 2;

		Bitmap bitmap = mBitmapPool.get(size, size, Bitmap.Config.ARGB_8888);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		BitmapShader shader =
				new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		if (width != 0 || height != 0) {
			// source isn't square, move viewport to center
			Matrix matrix = new Matrix();
			matrix.setTranslate(-width, -height);
			shader.setLocalMatrix(matrix);
		}
		paint.setShader(shader);
		paint.setAntiAlias(true);

		Paint pb = new Paint(Paint.ANTI_ALIAS_FLAG);
		pb.setColor(mBorderColor);
		pb.setStrokeCap(Paint.Cap.BUTT);
		pb.setStrokeWidth(mBorderWidth);
		pb.setStyle(Paint.Style.FILL_AND_STROKE);

		float r = size / 2f;
		float borderOffset = r - mBorderWidth;
		// The border paint goes down first and the image circle is drawn over it at the same
		// radius. The border's stroke is centred on that radius, so half the border width shows
		// beyond the image edge as a ring.
		canvas.drawCircle(r, r, borderOffset, pb);
		canvas.drawCircle(r, r, borderOffset, paint);

		return BitmapResource.obtain(bitmap, mBitmapPool);
	}

	@Override
	public String getId() {
		return "CropCircleTransformation()" + mBorderColor;
	}
}
