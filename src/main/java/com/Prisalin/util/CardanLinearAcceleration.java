package com.Prisalin.util;

import android.hardware.SensorManager;

import com.Prisalin.Globales;

/**
 * Linear acceleration in g: the accelerometer's reading less gravity. Gravity's direction comes
 * from the device's orientation, its Cardan angles (azimuth, pitch, roll) worked out from the
 * accelerometer and the magnetometer, each smoothed by its low-pass filter and then its mean
 * filter. setCalibration(true) takes the current orientation as the vehicle's reference: from then
 * on gravity keeps the direction it had then, so that a long bend or braking is not taken for a
 * tilt. Until an orientation is known (no magnetic sample yet) nothing is taken out. Units and axes
 * are those of the services' no-compass path: m/s² / 9.81, x and y turned unless Orientacion is 1.
 */
public class CardanLinearAcceleration {

	private final LowPassFilter lpfAcceleration;
	private final LowPassFilter lpfMagnetic;
	private final MeanFilter meanFilterAcceleration;
	private final MeanFilter meanFilterMagnetic;

	private final float[] rotacion = new float[9];
	private float[] orientacion;
	private float modulo;
	private float[] referencia;
	private float moduloReferencia;
	private boolean calibrar = false;

	public CardanLinearAcceleration(LowPassFilter lpfAcceleration, LowPassFilter lpfMagnetic,
			MeanFilter meanFilterAcceleration, MeanFilter meanFilterMagnetic) {
		this.lpfAcceleration = lpfAcceleration;
		this.lpfMagnetic = lpfMagnetic;
		this.meanFilterAcceleration = meanFilterAcceleration;
		this.meanFilterMagnetic = meanFilterMagnetic;
	}

	public double[] addSamples(float[] acceleration, float[] magnetic) {
		float[] gravedad = meanFilterAcceleration.addSamples(lpfAcceleration.addSamples(acceleration));
		float[] campo = meanFilterMagnetic.addSamples(lpfMagnetic.addSamples(magnetic));

		if (SensorManager.getRotationMatrix(rotacion, null, gravedad, campo)) {
			orientacion = SensorManager.getOrientation(rotacion, new float[3]);
			modulo = (float) Math.sqrt(gravedad[0] * gravedad[0] + gravedad[1] * gravedad[1]
					+ gravedad[2] * gravedad[2]);
			if (calibrar) {
				referencia = orientacion;
				moduloReferencia = modulo;
				calibrar = false;
			}
		}

		// Gravity as the accelerometer reads it at rest, in the device's axes, from pitch and roll.
		double[] g = {0, 0, 0};
		float[] angulos = referencia != null ? referencia : orientacion;
		if (angulos != null) {
			double m = referencia != null ? moduloReferencia : modulo;
			double pitch = angulos[1], roll = angulos[2];
			g[0] = -m * Math.cos(pitch) * Math.sin(roll);
			g[1] = -m * Math.sin(pitch);
			g[2] = m * Math.cos(pitch) * Math.cos(roll);
		}

		double x = (acceleration[0] - g[0]) / 9.81;
		double y = (acceleration[1] - g[1]) / 9.81;
		double z = (acceleration[2] - g[2]) / 9.81;
		if (Globales.Orientacion == 1)
			return new double[]{x, y, z};
		return new double[]{y, -x, z};
	}

	/** true: the orientation of the next sample becomes the vehicle's reference. */
	public void setCalibration(boolean calibracion) {
		calibrar = calibracion;
	}
}
