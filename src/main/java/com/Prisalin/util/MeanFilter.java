package com.Prisalin.util;

import java.util.ArrayDeque;

/**
 * Moving average per axis over the last windowSize samples (fewer until the window fills).
 * addSamples returns a new array each time.
 */
public class MeanFilter {

	private int windowSize = 10;
	private final ArrayDeque<float[]> muestras = new ArrayDeque<>();

	public MeanFilter() {
	}

	public void setWindowSize(int windowSize) {
		this.windowSize = windowSize;
	}

	public float[] addSamples(float[] data) {
		muestras.addLast(data.clone());
		while (muestras.size() > windowSize)
			muestras.removeFirst();

		float[] media = new float[data.length];
		for (float[] muestra : muestras)
			for (int i = 0; i < media.length; i++)
				media[i] += muestra[i];
		for (int i = 0; i < media.length; i++)
			media[i] /= muestras.size();
		return media;
	}
}
