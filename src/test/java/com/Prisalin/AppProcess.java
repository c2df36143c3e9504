package com.Prisalin;

/** Robolectric keeps the app's static state between tests: each test starts as a new process would. */
final class AppProcess {
	private AppProcess() {}

	static void reset() {
		Globales.setIdioma(-1);
		Globales.setVERSION(0);
		Globales.setDialigo("");
		Globales.setCerrar_Inicio(false);
		Inicio.userInicial = Inicio.passInicial = "";
		Inicio.Recordado = false;
	}
}
