/*
 * Holds two strings set once in the constructor; mFecha takes the value passed as hora.
 */
package com.Prisalin.util;

public class ExpGrupo {
	private String mTanda;
	private String mFecha;

	public ExpGrupo(String tanda, String hora) {
		mTanda = tanda;
		mFecha = hora;
	}

	public String getTanda() {
		return mTanda;
	}

	public String getFecha() {
		return mFecha;
	}
}
