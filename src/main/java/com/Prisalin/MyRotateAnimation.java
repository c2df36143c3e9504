package com.Prisalin;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Speed1's needle: turns the view about its pivot. Each new target set with setmToDegrees starts
 * from the angle last drawn, so the needle moves on from where it stands.
 */
public class MyRotateAnimation extends Animation {

	private float mFromDegrees;
	private float mToDegrees;
	private float mDegrees;
	private int mPivotX = 0;
	private int mPivotY = 0;

	public MyRotateAnimation(float fromDegrees, float toDegrees) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mDegrees = fromDegrees;
	}

	public void DefinePivot(int pivotX, int pivotY) {
		mPivotX = pivotX;
		mPivotY = pivotY;
	}

	public void setmToDegrees(float toDegrees) {
		mFromDegrees = mDegrees;
		mToDegrees = toDegrees;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mDegrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		t.getMatrix().setRotate(mDegrees, mPivotX, mPivotY);
	}
}
