/*
 * Draws the ImageView's drawable clipped to a centred circle by painting a circle with a
 * BitmapShader whose matrix scales and centres the picture. The constructor reads headSize once.
 * onDraw converts the drawable to a bitmap on each pass and draws nothing while there is no
 * drawable, no laid-out size or no bitmap. Drawables that are not bitmaps are rendered into a new
 * bitmap at their intrinsic size, falling back to the view size.
 */
package com.renrato.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrato.app.R;

/**
 * 圆形头像：图片按中心裁成圆形显示。headSize 为圆的直径，不设置时取控件宽高中较小的一边
 */
public class CircularImageView extends ImageView {
	private int headSize;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularImageView);
		// An absent attribute gives 0, which onDraw treats as "use the view's smaller side".
		headSize = a.getDimensionPixelSize(R.styleable.CircularImageView_headSize, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Zero width or height means layout has not happened yet, which would give a zero
		// diameter.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		int diameter = headSize > 0 ? headSize : Math.min(getWidth(), getHeight());
		// Centre crop: the shorter side of the picture fills the circle.
		float scale = (float) diameter / Math.min(bitmap.getWidth(), bitmap.getHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f,
				(getHeight() - bitmap.getHeight() * scale) / 2f);
		// CLAMP repeats edge pixels wherever the circle reaches past the picture, for example when
		// headSize is larger than the view.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mPaint.setShader(shader);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, diameter / 2f, mPaint);
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no intrinsic size, such as colours, use the view size instead.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The drawable belongs to the ImageView, so its bounds are put back after drawing.
		Rect oldBounds = drawable.copyBounds();
		drawable.setBounds(0, 0, w, h);
		drawable.draw(new Canvas(bitmap));
		drawable.setBounds(oldBounds);
		return bitmap;
	}
}
