/*
 * Holds one sample: the current and previous location, three time values and an acceleration
 * array. The constructor stores the caller's array reference rather than a copy, so later changes
 * to that array show through getAcel. The {0,0,0} default applies only until construction replaces
 * it.
 */
package com.Prisalin;

import android.location.Location;

public class ValoresVuelta {
	private Location Localizacion;
    private long Tiempo, Anterior, TInterfaz;
    private Location LocalizacionOld;
	private double[] acel={0,0,0};
 
	ValoresVuelta(Location L, long tiempo, long TiempoA, long Tiempo_interface, Location LOLD, double[] acele) {
		Localizacion = L;
		Tiempo = tiempo;
        Anterior = TiempoA;
        TInterfaz = Tiempo_interface;
        LocalizacionOld = LOLD;
        acel = acele;
	}
	
	public Location getL() {
		return Localizacion;
	}
    public long getT() {
        return Tiempo;
    }
    public long getTA() {
        return Anterior;
    }
    public long getTI() {
        return TInterfaz;
    }
    public Location getLocalizacionOld() {
        return LocalizacionOld;
    }
    public double[] getAcel() {
        return acel;
    }
}
