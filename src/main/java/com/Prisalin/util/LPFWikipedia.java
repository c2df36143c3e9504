package com.Prisalin.util;

public class LPFWikipedia implements LowPassFilter {
	//Filtro con alpha fijo
	private boolean alphaStatic = false;
	//Constante de tiempo, beta
	private float timeConstant = 0.18f;
	//Factor de suavizado, alpha=dt / (timeConstant + dt);
	private float alpha = 0.1f;
	//Tiempo delta de muestreo en segundos
	private float dt = 0.0f;
	//Control de tiempo
	private float timestamp = System.nanoTime();
	private float timestampOld = System.nanoTime();
	private int count = 0;
	//Aceleración valor de salida
	private float[] output = {0.0f,0.0f,0.0f};
	//Aceleración valor de entrada
	private float[] input = {0.0f,0.0f,0.0f};

	public LPFWikipedia() {
	}

	@Override
	public float[] addSamples(float[] acceleration) {
		// Copies acceleration.length values, so the array passed in must have at most three
		// elements.
		System.arraycopy(acceleration, 0, input, 0, acceleration.length);

		//Si el alpha no es estático se calcula. En caso contrario se asume que ha sido asignado por el usuario.
		if(!alphaStatic){
			//Se calcula la frecuencia de muestreo, el tiempo delta.
			timestamp = System.nanoTime();
			// count and timestampOld both run from construction, so this is the mean rate: 50
			// samples in 1 s gives dt 0.02, alpha 0.02/0.2 = 0.1.
			float freq = count/((timestamp - timestampOld)/1000000000.0f);
			dt = 1.0f / freq;

			//Se calcula el factor de suavizado
			alpha = dt / (timeConstant + dt);
		}

		// On the first call count is 0, so dt is infinite and alpha is NaN; the gate below keeps
		// that out of output.
		count++;

		//Se aplica el filtro para valores superior a 5 cuentas
		if(count > 5){
			output[0] = output[0] + alpha * (input[0] - output[0]);
			output[1] = output[1] + alpha * (input[1] - output[1]);
			output[2] = output[2] + alpha * (input[2] - output[2]);
		}

		return output;
	}

	@Override
	public void setAlphaStatic(boolean alphaStatic){
		this.alphaStatic = alphaStatic;
	}

	@Override
	public void setAlpha(float alpha){
		this.alpha = alpha;
	}
}
