// Stand-in for Google Play services' banner ad (the real one needs the Play services app, which the
// host lacks): a plain grey banner placeholder that loads nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFB0B0B0);
	}

	// A banner's height (50 dp) unless the layout fixes another one.
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int alto = (int) (50 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(alto, heightMeasureSpec));
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
