package com.Prisalin;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Speed1's g-ball: moves the view by an offset in pixels. Each new target set with setToXY starts
 * from the offset last drawn, so the ball moves on from where it stands.
 */
public class MyTranslateAnimation extends Animation {

	private float mFromX, mFromY;
	private float mToX, mToY;
	private float mX, mY;

	public MyTranslateAnimation() {
	}

	public void setToXY(double toX, double toY) {
		mFromX = mX;
		mFromY = mY;
		mToX = (float) toX;
		mToY = (float) toY;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mX = mFromX + (mToX - mFromX) * interpolatedTime;
		mY = mFromY + (mToY - mFromY) * interpolatedTime;
		t.getMatrix().setTranslate(mX, mY);
	}
}
