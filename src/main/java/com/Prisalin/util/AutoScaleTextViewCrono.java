package com.Prisalin.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The race clock: an AutoScaleTextView fitted as if every digit were an 8, so that its size stays
 * put while the digits run.
 */
public class AutoScaleTextViewCrono extends AutoScaleTextView {

	public AutoScaleTextViewCrono(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String textoMedido(CharSequence text) {
		return text.toString().replaceAll("[0-9]", "8");
	}
}
