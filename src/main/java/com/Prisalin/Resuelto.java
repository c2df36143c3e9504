/*
 * Holds an int Cruce and an x/y pair of doubles; the constructor or setResul sets all three
 * together, and getters read them back.
 */
package com.Prisalin;

public class Resuelto {

	int Cruce;
	double puntox, puntoy;

	Resuelto(int que, double punt1, double punt2) {

		Cruce = que;
		puntox = punt1;
		puntoy = punt2;
	}

	public void setResul(int que, double punt1, double punt2) {

		Cruce = que;
		puntox = punt1;
		puntoy = punt2;
	}

	public int getCruce() {

		return Cruce;

	}

	public double getPuntoX() {
		return puntox;
	}

	public double getPuntoY() {
		return puntoy;

	}
}
