/*
 * Holds one row of a positions list: name, time, position and vehicle as strings, plus a highlight
 * flag. All are set once in the constructor and exposed only through getters.
 */
package com.Prisalin;

public class ListaPosiciones {

	private String Nombre;
	private String Tiempo;
	private String Posicion;
	private String Vehiculo;
	private boolean Destacado;
	
	public ListaPosiciones(String nom, String tiem, String pos, String veh, boolean des){
		Nombre=nom;
		Tiempo=tiem;
		Posicion=pos;
		Destacado=des;
		Vehiculo=veh;
	}
	
	public String getNombre(){
		return this.Nombre;
	}
	
	public String getVehiculo(){
		return this.Vehiculo;
	}
	
	public String getTiempo(){
		return this.Tiempo;
	}
	
	public String getPosicion(){
		return this.Posicion;
	}
				
	public boolean getDestacado(){
		return this.Destacado;
	}
}
