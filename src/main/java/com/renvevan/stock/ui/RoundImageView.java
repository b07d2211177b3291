/*
 * Draws the image's drawable clipped to a circle or a rounded rectangle by filling that shape with
 * a paint whose BitmapShader holds the image. In circle mode, onMeasure squares the view to its
 * smaller side and records the diameter. onSizeChanged stores the bounds rectangle that round mode
 * fills. Each draw rebuilds the shader from the current drawable and scales it to the shape. The
 * type and the border radius come from style attributes, can be changed by setters, and are saved
 * and restored with the view state.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import unnamed.StyleAttrs;

/**
 * 圆形或圆角图片
 */
public class RoundImageView extends ImageView {

	/**
	 * onDraw draws a circle for any type other than TYPE_ROUND, and setType turns any other value
	 * into TYPE_CIRCLE.
	 */
	private static final int TYPE_CIRCLE = 0;
	private static final int TYPE_ROUND = 1;

	private int type;
	/**
	 * Set only by onMeasure in circle mode, together with circleRadius.
	 */
	private int diameter;
	private int circleRadius;
	private int borderRadius;
	/**
	 * Assigned in onSizeChanged, so round mode cannot draw before the first size change.
	 */
	private RectF rect;

	private BitmapShader shader;
	private Paint paint;
	/**
	 * Reused across draws, and setScale replaces the previous scale each time.
	 */
	private Matrix matrix = new Matrix();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);

		TypedArray a = context.obtainStyledAttributes(attrs,
				StyleAttrs.Attr.RoundImageView);
		int defaultRadius = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
						.getDisplayMetrics());
		// Attribute 0 is the corner radius in pixels, with a default of 10dp. Attribute 1 is the
		// type, with a default of circle.
		borderRadius = a.getDimensionPixelSize(0, defaultRadius);
		type = a.getInt(1, 0);
		a.recycle();
	}

	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}

		// A drawable that is not a bitmap is rendered into a new ARGB bitmap at its intrinsic
		// size, or at the view's size for colours and shapes that have none (-1).
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		// Before layout the view size is 0, so a drawable with no intrinsic size yields no bitmap
		// and no shader.
		if (w <= 0 || h <= 0) {
			return null;
		}

		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);

		return bitmap;
	}

	private void updateShader() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		// CLAMP repeats the edge pixels wherever the scaled image does not reach.
		shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		float scale = 1.0f;
		if (type == TYPE_CIRCLE) {
			int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// The smaller bitmap side is mapped to the diameter. For example, a 200x100 bitmap
			// with a diameter of 50 gives a scale of 0.5, so the bitmap becomes 100x50 and its
			// short side spans the circle.
			scale = diameter * 1.0f / size;
		} else if (type == TYPE_ROUND) {
			if (bitmap.getWidth() != getWidth()
					|| bitmap.getHeight() != getHeight()) {
				float xScale = getWidth() * 1.0f / bitmap.getWidth();
				float yScale = getHeight() * 1.0f / bitmap.getHeight();
				// The larger ratio makes the image cover the whole view from the top-left corner.
				// For example, a 100x100 view and a 200x100 bitmap give ratios of 0.5 and 1.0, so
				// the scale is 1.0 and the right half is cut off.
				scale = Math.max(xScale, yScale);
			}
		}
		matrix.setScale(scale, scale);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
	}

	/**
	 * dp 转px
	 */
	public int dp2px(int val) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				val, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		// The shader is rebuilt on every draw, so a new drawable shows without any extra hook.
		updateShader();
		if (type == TYPE_ROUND) {
			canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
		} else {
			// circle
			canvas.drawCircle(circleRadius, circleRadius, circleRadius, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (type == TYPE_CIRCLE) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			// The smaller measured side becomes both dimensions, so the circle fits the view
			// exactly.
			diameter = Math.min(width, height);
			circleRadius = diameter / 2;
			setMeasuredDimension(diameter, diameter);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// These keys must match the ones written in onSaveInstanceState.
			super.onRestoreInstanceState(bundle.getParcelable("state_instance"));
			type = bundle.getInt("state_type");
			borderRadius = bundle.getInt("state_border_radius");
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// The superclass state is nested inside the bundle so that onRestoreInstanceState can
		// unwrap it.
		bundle.putParcelable("state_instance", super.onSaveInstanceState());
		bundle.putInt("state_type", type);
		bundle.putInt("state_border_radius", borderRadius);
		return bundle;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Kept in either mode, so a later switch to round mode has it without a new size.
		rect = new RectF(0, 0, w, h);
	}

	public void setBorderRadius(int borderRadius) {
		// This setter takes dp and converts it, while the style attribute is already in pixels.
		// The view redraws only when the pixel value changes.
		int pixel = dp2px(borderRadius);
		if (this.borderRadius != pixel) {
			this.borderRadius = pixel;
			invalidate();
		}
	}

	public void setType(int type) {
		if (this.type != type) {
			this.type = type;
			if (this.type != TYPE_ROUND && this.type != TYPE_CIRCLE) {
				this.type = TYPE_CIRCLE;
			}
			// A layout pass is requested because circle mode changes the measured size.
			requestLayout();
		}
	}
}
