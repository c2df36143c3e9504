package com.Prisalin.util;

/**
 * Low pass filter.
 * La alphaStatic nos permitirá, en caso de ponerlo a true, asignar valor fijo a alpha.
 * La frecuencia de muestreo I/O no hay que fijarla en la recepción es calculada.
 */
public interface LowPassFilter {
	public float[] addSamples(float[] accel);
	public void setAlphaStatic(boolean alphaStatic);
	/**
	 * In LPFWikipedia this value lasts only while alphaStatic is true; otherwise each sample
	 * recomputes it.
	 */
	public void setAlpha(float alpha);
}
