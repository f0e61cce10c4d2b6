/*
 * Keeps one Matrix as the image transform. fitImage resets it to a centred fit at scale 1 whenever
 * the bitmap or the view size changes, zoomBy post-multiplies a clamped scale step around a focus
 * point, and drags post-translate it. Every zoom and drag ends in keepInView, which maps the
 * drawable's bounds through the matrix and shifts them back into the view. mScale counts zoom
 * relative to the fitted size, and it decides what a double tap does and whether dragging is
 * allowed.
 */
package com.daldalin.mycity.widgit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that starts fitted to the view and can be zoomed by pinching (up to 4x) or by a double
 * tap (2x, and back). A zoomed image can be dragged but never leaves the view's edges.
 */
public class ScaleImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	/**
	 * Zoom relative to the fitted image. zoomBy keeps it between 1 and MAX_SCALE, and fitImage
	 * resets it to 1.
	 */
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mScale > 1f) {
					fitImage();
				} else {
					zoomBy(2f, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1f) {
					// GestureDetector reports distance as the previous position minus the current
					// one, so the image is moved by the negation to follow the finger.
					mMatrix.postTranslate(-distanceX, -distanceY);
					keepInView();
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Returning true keeps the rest of the gesture coming to this view. Both detectors see
		// every event, so a pinch, a double tap or a drag can each be recognised from the same
		// stream.
		return true;
	}

	/**
	 * Shows the whole image centred in the view, at zoom 1.
	 */
	private void fitImage() {
		Drawable _drawable = getDrawable();
		// The size is 0 before layout, so fitting waits for onSizeChanged to call it again.
		if (_drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		mMatrix.setRectToRect(new RectF(0, 0, _drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		mScale = 1f;
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		// The target scale is clamped and only the ratio is posted to the matrix, which keeps
		// mScale and the matrix in step. For example, at mScale 3 a factor of 2 clamps to 4, so
		// the step is 4/3.
		float _newScale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
		float _step = _newScale / mScale;
		mScale = _newScale;
		mMatrix.postScale(_step, _step, focusX, focusY);
		keepInView();
	}

	/**
	 * Centres the image on an axis where it is smaller than the view, and otherwise closes any gap
	 * between its edge and the view's edge.
	 */
	private void keepInView() {
		Drawable _drawable = getDrawable();
		RectF _bounds = new RectF(0, 0, _drawable.getIntrinsicWidth(), _drawable.getIntrinsicHeight());
		mMatrix.mapRect(_bounds);
		mMatrix.postTranslate(offset(_bounds.left, _bounds.right, getWidth()),
				offset(_bounds.top, _bounds.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			// The image fits on this axis, so it is shifted until its start sits at half the spare
			// space. For example, with size 100, start 10 and end 70, the shift is (100-60)/2-10 =
			// 10.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
