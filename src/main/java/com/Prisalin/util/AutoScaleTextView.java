package com.Prisalin.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.Prisalin.R;

/**
 * A TextView that shrinks its text to fit its width, from the layout's text size down to
 * minTextSize (attribute minTextSize, 8sp when not given). setTypeface is TextView's own: Speed1
 * calls it by reflection on plain TextViews too.
 */
public class AutoScaleTextView extends TextView {

	private float maxTextSize;
	private float minTextSize;
	private final TextPaint medidor = new TextPaint();

	public AutoScaleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScaleTextView);
		minTextSize = a.getDimension(R.styleable.AutoScaleTextView_minTextSize,
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
		a.recycle();
	}

	/** The text whose width is fitted. */
	protected String textoMedido(CharSequence text) {
		return text.toString();
	}

	private void ajustar(CharSequence text, int ancho) {
		int disponible = ancho - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (disponible <= 0 || maxTextSize <= 0)
			return;
		String medido = textoMedido(text);
		float size = maxTextSize;
		medidor.set(getPaint());
		medidor.setTextSize(size);
		float medida = medidor.measureText(medido);
		if (medida > disponible) {
			size = Math.max(minTextSize, size * disponible / medida);
			medidor.setTextSize(size);
			// the width is not quite proportional to the size: step down until it fits
			while (size > minTextSize && medidor.measureText(medido) > disponible) {
				size = Math.max(minTextSize, size - 0.5f);
				medidor.setTextSize(size);
			}
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		ajustar(text, getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw)
			ajustar(getText(), w);
	}
}
