/*
 * Draws the text with a horizontal gradient shader and slides it across the view, so a white band
 * sweeps over the glyphs. onSizeChanged builds the gradient and matrix once, at the first nonzero
 * width. After that, each onDraw shifts the matrix by a fifth of the width and schedules another
 * redraw 80 ms later, so the animation keeps running.
 */
package com.melrivik.fireplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文本亮光显示
 */
public class BlingTextView extends TextView {
	private Paint mPaint;
	private LinearGradient mLinearGradient;
	private Matrix mGradientMatrix;
	private int mViewWidth = 0;
	private int mTranslate = 0;

	public BlingTextView(Context context) {
		super(context);

	}

	public BlingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (mGradientMatrix != null) {
			// With a width of 100, the offset goes 20, 40, … 200; then 220 exceeds 200 and wraps
			// to -100, so the highlight re-enters from the left edge.
			mTranslate += mViewWidth / 5;
			if (mTranslate > 2 * mViewWidth) {
				mTranslate = -mViewWidth;
			}
			mGradientMatrix.setTranslate(mTranslate, 0);
			mLinearGradient.setLocalMatrix(mGradientMatrix);
			postInvalidateDelayed(80);
		}
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first nonzero measurement builds the shader; later size changes keep the
		// original width and gradient.
		if (mViewWidth == 0) {
			mViewWidth = getMeasuredWidth();
			if (mViewWidth > 0) {
				mPaint = getPaint();
				mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
				 new int[]{0xFFFF9933, Color.WHITE, 0xFFFF9933 }, null,
				 Shader.TileMode.CLAMP);
				mPaint.setShader(mLinearGradient);
				mGradientMatrix = new Matrix();
			}
		}
	}
}
