/*
 * Row data holding a name and a title flag, plus id, clase, marca and tipo when built with the
 * full constructor.
 */
package com.Prisalin.util;

public final class ListaCoches {
	private String nombre;
	private String clase;
	private String marca;
	private int tipo;
	private boolean titulo;
	private long id;

	/**
	 * Title-only form: id and tipo stay 0, and clase and marca stay null.
	 */
	public ListaCoches(String nom, boolean titu) {
		nombre = nom;
		titulo = titu;
	}

	public ListaCoches(long idd, String nom, String clas, String marc, int tip, boolean titu) {
		id = idd;
		nombre = nom;
		clase = clas;
		marca = marc;
		tipo = tip;
		titulo = titu;
	}

	public String getNombre() {
		return nombre;
	}

	public String getClase() {
		return clase;
	}

	public long getId() {
		return id;
	}

	public String getMarca() {
		return marca;
	}

	public int getTipo() {
		return tipo;
	}

	public boolean isTitulo() {
		return titulo;
	}

}
