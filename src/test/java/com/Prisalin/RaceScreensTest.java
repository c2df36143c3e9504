package com.Prisalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.Prisalin.pull.PullToRefreshExpandableListView;
import com.Prisalin.util.AutoScaleTextView;
import com.Prisalin.util.AutoScaleTextViewCrono;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Previo and Speed1 as a user meets them behind Menu's date gate: a circuit and a vehicle from the
 * server stand-in (CircuitosTabs' first download, Previo's vehicle dialog), Start, then a drive of GPS
 * fixes through the device's LocationManager, built around the chosen circuit's own lines.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceScreensTest {

	StandInServer server;
	Application app;
	LocationManager gps;
	double t = 1700000000000d; // GPS time of the next fix

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		gps = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
		// as Menu leaves them for user 1 of the stand-in (Basic), in Spanish
		Globales.setIdioma(1);
		Globales.setId_Usuario(1);
		Globales.setVERSION(0);
		Globales.setInicio(false);
		Globales.setArranco(true);
		Globales.setActivo(0);
		Globales.setO_Solo(0);
		Globales.setO_Unidad(0);
	}

	@After
	public void tearDown() {
		cerrar();
		server.close();
	}

	final List<ActivityController<?>> abiertas = new ArrayList<>();

	<T extends Activity> T open(Class<T> c, Intent i) {
		ActivityController<T> a = Robolectric.buildActivity(c, i).setup();
		abiertas.add(a);
		return a.get();
	}

	/** The user leaves the screens opened so far (their statics are reset on destroy). */
	void cerrar() {
		for (int i = abiertas.size() - 1; i >= 0; i--)
			abiertas.remove(i).pause().stop().destroy();
	}

	@Test
	public void preRaceChecks() throws Exception {
		Previo previo = open(Previo.class, null);
		assertEquals(View.VISIBLE, previo.findViewById(R.id.no_cir_select).getVisibility());
		previo.findViewById(R.id.button1).performClick();
		assertEquals(previo.getString(R.string.seleccion_erronea), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(previo).getNextStartedActivity());

		// a circuit but no vehicle: Start still refuses
		previo = pickCircuit(previo, "Circuito de Jerez");
		assertEquals("Circuito de Jerez", text(previo, R.id.LblNombre));
		assertEquals("4423 m.", text(previo, R.id.LblMetros));
		assertEquals(View.VISIBLE, previo.findViewById(R.id.no_car_select).getVisibility());
		ShadowToast.reset();
		previo.findViewById(R.id.button1).performClick();
		assertEquals(previo.getString(R.string.seleccion_erronea), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(previo).getNextStartedActivity());

		pickVehicle(previo, "911 GT3");
		assertEquals("911 GT3", text(previo, R.id.LblNombreCar));
		assertEquals("Porsche", text(previo, R.id.LblMarcaCar));
		assertEquals("A", text(previo, R.id.LblRankCar));
		assertEquals("1", text(previo, R.id.LblRank1Car));
		assertEquals("Tanda 1 - Live Timing:", text(previo, R.id.textView2));
		assertEquals("live.laptimer.example/1", text(previo, R.id.textView22));

		// GPS off: Start loads the circuit, then asks to switch the GPS on instead of racing
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		previo.findViewById(R.id.button1).performClick();
		assertEquals(1, Globales.getTipo_cir());
		assertTrue(Globales.isOficial());
		assertEquals(4423, Globales.getLongCir(), 0);
		assertEquals(265, Globales.getMeta()[4], 0);
		assertEquals(150, Globales.getSector1()[4], 0);
		assertEquals(3, Globales.getTipo_Vuelta_Tiempo());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals(previo.getString(R.string.Gps_Pregunta), shadowOf(ask).getTitle().toString());
		assertNull(shadowOf(previo).getNextStartedActivity());
		ask.dismiss();

		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		previo.findViewById(R.id.button1).performClick();
		assertEquals(Speed1.class.getName(), shadowOf(previo).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, Globales.getSetup()); // "Seco", the car's first setup, still read after the dialog
	}

	/** A vehicle list whose loading fails half-way is rolled back: the tables keep the list and stay open to the app. */
	@Test
	public void aVehicleListThatFailsToLoadIsRolledBack() throws Exception {
		Previo previo = open(Previo.class, null);
		pickVehicle(previo, "911 GT3");
		// the last row lacks a column: its INSERT fails after the DELETEs and the other rows
		server.close();
		server = StandInServer.start(ServerData.withRows("vehicles.txt", "Coches|0|9|Roto|C|1\n"));
		previo.findViewById(R.id.select_car).performClick();
		// the reply reaches the loading thread through the main looper, one task at a time, so that
		// the list dialog it posts at its end does not run here
		while (Previo.th.isAlive()) {
			if (!shadowOf(Looper.getMainLooper()).isIdle())
				shadowOf(Looper.getMainLooper()).runOneTask();
			Previo.th.join(1000);
		}
		Previo.mHandler.removeCallbacksAndMessages(null);
		int[] coches = { -1 };
		Thread lee = new Thread(() -> {
			Cursor c = ApplicationController.getInstance().getDatabase().rawQuery("SELECT count(*) FROM Coches");
			c.moveToFirst();
			coches[0] = c.getInt(0);
			c.close();
		});
		lee.setDaemon(true);
		lee.start();
		lee.join(10000);
		assertFalse("the vehicle tables stay locked by the failed load", lee.isAlive());
		assertTrue(coches[0] > 0);
	}

	@Test
	public void timedLapsOnCircuit() throws Exception {
		Speed1 speed = race("Circuito de Jerez", Servicio.class);
		ServiceController<Servicio> sc = Robolectric.buildService(Servicio.class, shadowOf(app).getNextStartedService())
				.create().startCommand(0, 1);
		double[] m = Globales.getMeta(), s1 = Globales.getSector1(), s2 = Globales.getSector2();
		double[] w = { 36.700, -6.025 }; // a detour that makes a lap longer than 60 % of the circuit
		double[][] lap = { at(m, 15), at(s1, -15), at(s1, 15), w, at(s2, -15), at(s2, 15), at(m, -15) };
		double largo = largo(lap) + 30; // and the leg across the line
		drive(50, at(m, -200), at(m, -15));
		drive(50, lap); // crosses the line (lap 1 starts)
		drive(55, lap); // closes lap 1
		drive(45, lap); // closes lap 2, the best
		drive(45, lap[0]); // closes lap 3, slower
		near(largo / 45 * 1000, Globales.getUltimoTiempo());
		near(largo / 55 * 1000, Globales.getMejorTiempo());
		Wait.until(() -> text(speed, R.id.textView2).equals(crono(Globales.getUltimoTiempo())), 5000);
		assertEquals(crono(Globales.getMejorTiempo()), text(speed, R.id.textView8));
		assertEquals("04", text(speed, R.id.textView5));
		TextView dif = speed.findViewById(R.id.Diferencia);
		assertEquals(View.VISIBLE, dif.getVisibility());
		assertTrue(dif.getText().toString().startsWith("M  +1"));
		assertEquals(speed.getResources().getColor(R.color.cifrapositiva), dif.getCurrentTextColor());

		// a lap that cuts across (shorter than 60 % of this official circuit) is not timed
		drive(50, at(s1, -15), at(s1, 15), at(s2, -15), at(s2, 15), at(m, -15), at(m, 15));
		Wait.until(() -> speed.getString(R.string.error_vuelta_longitud).equals(ShadowToast.getTextOfLatestToast()), 5000);
		long mejor = Globales.getMejorTiempo();
		int ss = Servicio.SS_ID, grupo = Globales.getSesion_Sesion();
		for (int n = 1; n <= 3; n++) {
			File zip = new File(Environment.getExternalStorageDirectory(), "Laps/" + ss + "/" + ss + "-" + n + ".zip");
			Wait.until(zip::exists, 10000);
		}
		Wait.until(() -> upload("3") != null, 20000);
		assertNull(upload("4"));
		assertTrue(server.received("live.php").stream().anyMatch(p -> "2".equals(p.get("sector"))));

		// Back: the dialog's "times" stops the service and opens this session's laps
		speed.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent tiempos = shadowOf(speed).getNextStartedActivity();
		assertEquals(TiemposVuelta.class.getName(), tiempos.getComponent().getClassName());
		assertEquals(grupo, tiempos.getIntExtra("Id", 0));
		assertEquals(1, tiempos.getIntExtra("Carrera", 0));
		assertEquals(Servicio.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		sc.destroy();
		Cursor c = ApplicationController.getInstance().getDatabase()
				.rawQuery("SELECT Vueltas, MejorT, IdCir, veh, vehTipo FROM Sesiones WHERE Id=" + ss);
		assertTrue(c.moveToFirst());
		assertEquals("3|" + mejor + "|1|3|1", c.getInt(0) + "|" + c.getLong(1) + "|" + c.getInt(2) + "|" + c.getInt(3) + "|" + c.getInt(4));
		c.close();
		// back at Previo ("new tanda"): the next stint of this session
		ActivityController<?> previo = abiertas.get(abiertas.size() - 2); // the Previo under Speed1
		previo.pause().resume();
		assertEquals("Tanda 2 - Live Timing:", text((Activity) previo.get(), R.id.textView2));
	}

	@Test
	public void timedStage() throws Exception {
		Speed1 speed = race("Col de Turini", ServicioTramos.class);
		ServiceController<ServicioTramos> sc = Robolectric
				.buildService(ServicioTramos.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		double[] m = Globales.getMeta(), s1 = Globales.getSector1(), s2 = Globales.getSector2(), s3 = Globales.getSector3();
		double[][] tramo = { at(m, -15), at(m, 15), at(s1, -15), at(s1, 15), at(s2, -15), at(s2, 15), at(s3, -15), at(s3, 15) };
		double[][] vuelta = { { 43.970, 7.360 }, { 43.990, 7.320 }, at(m, -15) }; // back to the start, untimed
		double largo = largo(tramo) - 30; // from the start line to the finish line
		drive(30, at(m, -100));
		drive(30, tramo);
		drive(80, vuelta);
		drive(35, tramo);
		near(largo / 35 * 1000, Globales.getUltimoTiempo());
		near(largo / 35 * 1000, Globales.getMejorTiempo());
		Wait.until(() -> text(speed, R.id.textView2).equals(crono(Globales.getUltimoTiempo())), 5000);
		assertEquals(crono(Globales.getMejorTiempo()), text(speed, R.id.textView8));
		assertEquals("02", text(speed, R.id.textView5));
		TextView dif = speed.findViewById(R.id.Diferencia);
		assertTrue(dif.getText().toString().startsWith("M  -"));
		assertEquals(speed.getResources().getColor(R.color.cifranegativa), dif.getCurrentTextColor());
		int ss = ServicioTramos.SS_ID;
		String[] runs = new String[3];
		for (int n = 1; n <= 2; n++) {
			File zip = new File(Environment.getExternalStorageDirectory(), "Laps/" + ss + "/" + ss + "-" + n + ".zip");
			Wait.until(zip::exists, 10000);
			try (ZipFile z = new ZipFile(zip)) {
				runs[n] = new String(z.getInputStream(z.getEntry("lap.txt")).readAllBytes(), "UTF-8");
			}
		}
		// each run's own log: 108 km/h in the first, 126 in the second
		assertTrue(runs[1].contains("|108.0|") && runs[1].endsWith("FIN\r\n"));
		assertFalse(runs[2].contains("|108.0|"));
		Wait.until(() -> upload("2") != null, 20000);
		speed.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(TiemposVuelta.class.getName(), shadowOf(speed).getNextStartedActivity().getComponent().getClassName());
		sc.destroy();
		Cursor c = ApplicationController.getInstance().getDatabase().rawQuery("SELECT Vueltas, IdCir FROM Sesiones WHERE Id=" + ss);
		assertTrue(c.moveToFirst());
		assertEquals("2|5", c.getInt(0) + "|" + c.getInt(1));
		c.close();
	}

	@Test
	public void displayModes() throws Exception {
		android.content.SharedPreferences prefs = app.getSharedPreferences("MisPreferencias", 0);
		Globales.setTipo_cir(1);
		// {O_Solo, tema}: the modes that Opciones offers
		for (int[] modo : new int[][] { { 0, 1 }, { 1, 1 }, { 2, 1 }, { 3, 1 }, { 3, 0 } }) {
			Globales.setO_Solo(modo[0]);
			prefs.edit().putBoolean("tema", modo[1] == 1).putInt("Orientacion", 0).commit();
			Speed1 speed = open(Speed1.class, null);
			assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, speed.getRequestedOrientation());
			switch (modo[0]) {
			case 0:
				assertTrue(speed.findViewById(R.id.imageView6).isShown());
				break;
			case 1:
				assertTrue(speed.findViewById(R.id.TextView05) instanceof AutoScaleTextViewCrono);
				break;
			case 2:
			case 3:
				if (modo[0] == 2)
					assertTrue(speed.findViewById(R.id.Tiempo) instanceof AutoScaleTextView);
				else
					assertEquals(speed.getResources().getColor(modo[1] == 1 ? R.color.fondo_azul : R.color.fondo_blanco),
							((ColorDrawable) speed.findViewById(R.id.fondo).getBackground()).getColor());
				// the rotate control: portrait layout on the next start
				speed.findViewById(modo[0] == 2 ? R.id.imageView1 : R.id.button_rotate_layout).performClick();
				assertEquals(2, prefs.getInt("Orientacion", 0));
				cerrar();
				Speed1 vertical = open(Speed1.class, shadowOf(speed).getNextStartedActivity());
				assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, vertical.getRequestedOrientation());
				assertTrue(vertical.findViewById(modo[0] == 2 ? R.id.textView8 : R.id.label_best_lap_time).isShown());
			}
			cerrar(); // one race screen at a time: its handlers and animations are static
		}
	}

	/** Previo's select_cir -> CircuitosTabs (first run: circuits and vehicles) -> the circuit's row in its
	 * "all circuits" tab (Robolectric's TabHost starts no tab content: the test starts the tab's intent). */
	Previo pickCircuit(Previo previo, String nombre) throws Exception {
		previo.findViewById(R.id.select_cir).performClick();
		TabHost host = open(CircuitosTabs.class, shadowOf(previo).getNextStartedActivity()).getTabHost();
		Wait.until(() -> shadowOf(host).getSpecByTag("tab0") != null, 20000);
		Circuito circuito = open(Circuito.class, shadowOf(shadowOf(host).getSpecByTag("tab0")).getContentAsIntent());
		ExpandableListView lista = ((PullToRefreshExpandableListView) circuito.findViewById(R.id.LstOpciones1))
				.getRefreshableView();
		int[] fila = new int[2];
		Wait.until(() -> circuito.resul == 3, 20000); // its refresh on opening is done
		Wait.until(() -> {
			ExpandableListAdapter a = lista.getExpandableListAdapter();
			for (int g = 0; g < a.getGroupCount(); g++)
				for (int h = 0; h < a.getChildrenCount(g); h++)
					if (nombre.equals(((TextView) a.getChildView(g, h, false, null, lista).findViewById(R.id.LblNombre))
							.getText().toString())) {
						fila[0] = g;
						fila[1] = h;
						return true;
					}
			return false;
		}, 20000);
		lista.expandGroup(fila[0]);
		lista.performItemClick(null, lista.getFlatListPosition(ExpandableListView.getPackedPositionForChild(fila[0], fila[1])), 0);
		Intent i = shadowOf(circuito).getNextStartedActivity();
		return i == null ? previo : open(Previo.class, i);
	}

	/** Previo's select_car -> vehs.php -> the vehicle's row in the dialog. */
	void pickVehicle(Previo previo, String nombre) throws Exception {
		previo.findViewById(R.id.select_car).performClick();
		Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.LstOpciones1) != null
				&& ShadowDialog.getLatestDialog().isShowing(), 10000);
		Dialog d = ShadowDialog.getLatestDialog();
		ListView lista = d.findViewById(R.id.LstOpciones1);
		for (int i = 0; i < lista.getCount(); i++) {
			View v = lista.getAdapter().getView(i, null, lista);
			TextView n = v.findViewById(R.id.LblNombre);
			if (n != null && nombre.equals(n.getText().toString())) {
				lista.performItemClick(v, i, i);
				break;
			}
		}
		assertFalse(d.isShowing());
	}

	/** The circuit, a vehicle, Start: Speed1 (which has asked for the circuit's timing service). */
	Speed1 race(String circuito, Class<?> servicio) throws Exception {
		Previo previo = pickCircuit(open(Previo.class, null), circuito);
		pickVehicle(previo, "911 GT3");
		previo.findViewById(R.id.button1).performClick();
		Speed1 speed = open(Speed1.class, shadowOf(previo).getNextStartedActivity());
		assertEquals(servicio.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		return speed;
	}

	/** A point m metres along the line's heading from its middle (negative: before it). */
	static double[] at(double[] line, double m) {
		double lat = (line[0] + line[2]) / 2, lon = (line[1] + line[3]) / 2, h = Math.toRadians(line[4]);
		return new double[] { lat + m * Math.cos(h) / 111189, lon + m * Math.sin(h) / (111189 * Math.cos(Math.toRadians(lat))) };
	}

	static double largo(double[]... ruta) {
		double d = 0;
		for (int i = 1; i < ruta.length; i++)
			d += Globales.DistanciaEntre(ruta[i - 1][0], ruta[i - 1][1], ruta[i][0], ruta[i][1]);
		return d;
	}

	Location ultimo;

	/** Fixes at most a second apart along straight legs through the points, at v m/s. */
	void drive(double v, double[]... puntos) throws Exception {
		for (double[] p : puntos) {
			int n = ultimo == null ? 1 : (int) Math.ceil(Globales.DistanciaEntre(ultimo.getLatitude(), ultimo.getLongitude(), p[0], p[1]) / v);
			double lat0 = ultimo == null ? p[0] : ultimo.getLatitude(), lon0 = ultimo == null ? p[1] : ultimo.getLongitude();
			double paso = ultimo == null ? 0 : Globales.DistanciaEntre(lat0, lon0, p[0], p[1]) / n / v * 1000;
			for (int i = 1; i <= n; i++) {
				Location l = new Location(LocationManager.GPS_PROVIDER);
				l.setLatitude(lat0 + (p[0] - lat0) * i / n);
				l.setLongitude(lon0 + (p[1] - lon0) * i / n);
				l.setSpeed((float) v);
				l.setAccuracy(4);
				l.setAltitude(650);
				l.setTime((long) (t += paso));
				Bundle b = new Bundle();
				b.putInt("satellites", 9);
				l.setExtras(b);
				shadowOf(gps).simulateLocation(l);
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(2);
				ultimo = l;
			}
		}
	}

	Map<String, String> upload(String lap) {
		return server.received("sesout.php").stream().filter(p -> "2".equals(p.get("make")) && lap.equals(p.get("lap")))
				.findFirst().orElse(null);
	}

	static String crono(long ms) {
		return String.format("%02d:%02d.%03d", ms / 60000, ms / 1000 % 60, ms % 1000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void near(double expected, long actual) {
		assertEquals(expected, actual, 400);
	}
}
