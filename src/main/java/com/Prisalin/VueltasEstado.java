/*
 * Holds the state of one lap: number, status flag, date, lap and split times, top speed, a
 * compressed flag and a formatted fix value. Only the status and compressed flags can change after
 * construction.
 */
package com.Prisalin;

public class VueltasEstado {

	private int VueltaUnica;
	private boolean Estado;
	private String Fecha;
	private long UlTimpo;
	private long S1Tiempo;
	private long S2Tiempo;
	private double vMAX;
    private String mFix;
	private boolean comprimido;
	
	public VueltasEstado (int vuel, boolean esta, String fe, long ultimot, long s1, long s2, double vmaX, boolean compress, long fix){
		VueltaUnica = vuel;
		Estado = esta;
		Fecha = fe;
		UlTimpo = ultimot;
		S1Tiempo = s1;
		S2Tiempo = s2;
		vMAX = vmaX;
		comprimido = compress;
        // fix is divided by 1000 and shown with three decimals. A comma decimal separator from the
        // default locale becomes a dot, so 1234 always gives "1.234".
        mFix = String.format("%.3f", (fix/1000.0)).replace(",", ".");
	}
	public double getvMAX() {
		return vMAX;
	}
	public long getUlTimpo() {
		return UlTimpo;
	}
	public long getS1Tiempo() {
		return S1Tiempo;
	}
	public long getS2Tiempo() {
		return S2Tiempo;
	}
    public String getFix() { return mFix; }
	public int getVuelta() {
		return VueltaUnica;
	}
	public boolean getEstado() {
		return Estado;
	}
	public void setEstado(boolean b) {
		Estado = b;
	}
	public String getFecha() {
		return Fecha;
	}
	public boolean isComprimido() {
		return comprimido;
	}
	public void SetComprimido(boolean com1) {
		comprimido = com1;
	}
}
