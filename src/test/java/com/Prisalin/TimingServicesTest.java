package com.Prisalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/**
 * The timing services' rules that the race tests (RaceScreensTest) do not assert, driven as Speed1
 * starts them: Globales and prefs as Previo leaves them, then GPS fixes (with the "satellites" extra)
 * through onGPSUpdate. Track: a rectangle north of lat 40.0 at lon -3.0 (about 615 m); every line is
 * crossed a quarter of the way along a segment.
 */
@RunWith(RobolectricTestRunner.class)
public class TimingServicesTest {
	// one lap, starting just before the finish (lat 40.0, heading north); S1 on the top straight
	// (lon -2.9995, heading east), S2 on the way down (lat 40.0, heading south)
	static final double[][] LAP = { { 39.99995, -3.0 }, { 40.00015, -3.0 }, { 40.0006, -3.0 },
			{ 40.001, -3.0 }, { 40.001, -2.9996 }, { 40.001, -2.9992 }, { 40.001, -2.999 },
			{ 40.0005, -2.999 }, { 40.00005, -2.999 }, { 39.99985, -2.999 }, { 39.999, -2.999 },
			{ 39.999, -2.9995 }, { 39.999, -3.0 }, { 39.9995, -3.0 } };

	StandInServer server;
	long t = 1700000000000L;
	CountDownLatch gate; // holds the stage's file thread in its first pass

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
		app.getSharedPreferences("MisPreferencias", 0).edit().putInt("UltimoCir", 7)
				.putInt("UltimoCar", 3).putInt("UltimoCarTipe", 1).commit();
		Globales.setId_Usuario(1);
		Globales.setId_Vehiculo(3);
		Globales.setId_Tipo_Veh(1);
		Globales.setName_Circuito("Prueba");
		Globales.setTipo_Vuelta_Tiempo(1);
		Globales.setTipo_cir(1);
		Globales.setOficialCir(false);
		Globales.setLongCir(615);
		Globales.setMeta(new double[] { 40.0, -3.0001, 40.0, -2.9999, 0 });
		Globales.setSector1(new double[] { 40.0009, -2.9995, 40.0011, -2.9995, 90 });
		Globales.setSector2(new double[] { 40.0, -2.9991, 40.0, -2.9989, 180 });
		Globales.setSector3(new double[5]);
	}

	@After
	public void tearDown() {
		if (gate != null)
			gate.countDown();
		server.close();
		Globales.setDebug(false);
		ShadowLog.stream = null;
	}

	/** Each crossing's time is interpolated between its two fixes: the lap's times, its file and live timing, to the ms. */
	@Test
	public void circuitCrossingTimesGoToTheLapFileAndLiveTiming() throws Exception {
		ServiceController<Servicio> sc = Robolectric.buildService(Servicio.class).create().startCommand(0, 1);
		Servicio s = sc.get();
		Wait.until(() -> Globales.getSesion() > 0, 10000);
		drive(s, 1000, new double[][] { { 39.9990, -3.0 }, { 39.9993, -3.0 }, LAP[0] });
		lap(s, LAP, 1000); // crosses the finish (time origin), then lap 1
		lap(s, LAP, 1200); // closes lap 1: 1000 + 13 * 1000, then a slower lap 2
		lap(s, LAP, 800); // closes lap 2: 1000 + 13 * 1200
		near(16600, Globales.getUltimoTiempo());
		drive(s, 1000, new double[][] { LAP[1] }); // closes the faster lap 3: a new best
		near(11400, Globales.getMejorTiempo());
		near(-2600, Globales.getDiferenciaTiempo());
		near(750 + 3.25 * 800, Globales.getMejorS1());
		near(750 + 7.25 * 800, Globales.getMejorS2());

		// lap 2's file: INICIO at the line, GPS rows, S1 and S2 at the splits, FIN at the line
		List<String[]> rows = zipRows(Servicio.SS_ID, 2);
		String[] first = rows.get(0), last = rows.get(rows.size() - 1);
		assertEquals(13, first.length);
		assertEquals("INICIO", first[12]);
		near(250 + 14000, time(first)); // the line lies a quarter along a 1000 ms segment
		assertEquals("40.0000000|-3.0000000|72.0|0", String.join("|", Arrays.copyOfRange(first, 1, 5)));
		assertEquals("9", first[8]);
		assertEquals("FIN", last[12]);
		near(16600, time(last) - time(first));
		String[] s1 = row(rows, "S1");
		assertEquals("40.0010000|-2.9995000", s1[1] + "|" + s1[2]);
		near(750 + 3.25 * 1200, time(s1) - time(first));
		near(750 + 7.25 * 1200, time(row(rows, "S2")) - time(first));
		assertEquals("GPS", rows.get(1)[12]);
		assertEquals("72.0", rows.get(1)[3]);
		File tmp = new File(Environment.getExternalStorageDirectory(), "Laps/.tmp");
		assertFalse(new File(tmp, "2.txt").exists());
		assertTrue(tmp.list((d, n) -> n.startsWith("descar_")).length == 1); // the run-in lap 0

		// live timing: each split and each lap, with the lap's times
		String sesion = "" + Globales.getSesion();
		Wait.until(() -> post("live.php", "lap", "2", "sector", "0") != null
				&& post("live.php", "lap", "3", "sector", "1") != null, 10000);
		Map<String, String> live = post("live.php", "lap", "2", "sector", "0");
		assertEquals(sesion, live.get("session"));
		near(16600, Long.parseLong(live.get("time")));
		near(750 + 3.25 * 1200, Long.parseLong(live.get("time1")));
		near(750 + 7.25 * 1200, Long.parseLong(live.get("time2")));
		sc.destroy();
	}

	/** A server that gives the session no id: each upload pass asks for one once, not over and over. */
	@Test
	public void withoutASessionIdEachUploadPassAsksForItOnce() throws Exception {
		Globales.setId_Usuario(99); // a user the server does not know: it answers sesion 0
		ServiceController<Servicio> sc = Robolectric.buildService(Servicio.class).create().startCommand(0, 1);
		Servicio s = sc.get();
		Wait.until(() -> pedidas() == 1, 10000);
		drive(s, 1000, new double[][] { { 39.9993, -3.0 }, LAP[0] });
		lap(s, LAP, 1000); // crosses the finish (lap 1 starts)
		lap(s, LAP, 1000); // closes lap 1
		lap(s, LAP, 1000); // closes lap 2
		Wait.until(() -> pedidas() >= 4, 10000);
		Thread.sleep(500);
		assertEquals(4, pedidas()); // at the start, then once a crossing of the line
		sc.destroy();
	}

	long pedidas() {
		return server.received("sesout.php").stream().filter(m -> "1".equals(m.get("make"))).count();
	}

	/** A slow file thread: each stage run is still zipped with its own rows. */
	@Test
	public void aHeldFileThreadStillZipsEachStageRunWithItsOwnRows() throws Exception {
		Globales.setTipo_cir(4);
		Globales.setSector1(new double[] { 40.001, -3.0001, 40.001, -2.9999, 0 });
		Globales.setSector2(new double[] { 40.002, -3.0001, 40.002, -2.9999, 0 });
		Globales.setSector3(new double[] { 40.003, -3.0001, 40.003, -2.9999, 0 });
		// the file thread's first pass (started at the first start, before any run is queued) is
		// held at its end, as a slow upload would: both runs then wait until the start of run 3
		gate = new CountDownLatch(1);
		Globales.setDebug(true);
		ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
			@Override
			public void println(String x) {
				if (x.contains("Sube") && gate.getCount() > 0) {
					try {
						gate.await();
					} catch (InterruptedException e) {
						throw new AssertionError(e);
					}
				}
			}
		};
		ServiceController<ServicioTramos> sc = Robolectric.buildService(ServicioTramos.class).create()
				.startCommand(0, 1);
		ServicioTramos s = sc.get();
		Wait.until(() -> Globales.getSesion() > 0, 10000);
		drive(s, 1000, new double[][] { { 39.9994, -3.0 }, { 39.9997, -3.0 } });
		stage(s, 1000); // start (lat 40.0), S1 40.001, S2 40.002, finish 40.003, 0.0002 a fix
		stage(s, 1100);
		Wait.until(() -> post("live.php", "lap", "1", "sector", "0", "time", null) != null, 10000);
		near(15000, Long.parseLong(post("live.php", "lap", "1", "sector", "0", "time", null).get("time")));

		Thread files = ServicioTramos.myProceso_Ficheros;
		assertTrue(files.isAlive());
		gate.countDown();
		Wait.until(() -> !files.isAlive(), 5000);
		drive(s, 1000, new double[][] { { 39.99995, -3.0 }, { 40.00015, -3.0 } }); // run 3 starts
		long[] runs = { 15000, 16500 };
		for (int n = 1; n <= 2; n++) {
			List<String[]> rows = zipRows(ServicioTramos.SS_ID, n);
			assertEquals("INICIO", rows.get(0)[12]);
			assertEquals("FIN", rows.get(rows.size() - 1)[12]);
			near(runs[n - 1], time(rows.get(rows.size() - 1)) - time(rows.get(0)));
			near(runs[n - 1] / 3, time(row(rows, "S1")) - time(rows.get(0)));
			assertFalse(new File(Environment.getExternalStorageDirectory(), "Laps/.tmp/" + n + ".txt").exists());
		}
		sc.destroy();
	}

	@Test
	public void cruceFindsTheLineCrossedInItsDirection() {
		Resuelto r = Servicio.Cruce(0, 39.9999, -3.0, 40.0001, -3.0);
		assertEquals(1, r.getCruce());
		assertEquals(40.0, r.getPuntoX(), 1e-9);
		assertEquals(-3.0, r.getPuntoY(), 1e-9);
		assertEquals(0, Servicio.Cruce(180, 40.0001, -3.0, 39.9999, -3.0).getCruce()); // backwards
		assertEquals(0, Servicio.Cruce(0, 39.9999, -2.9998, 40.0001, -2.9998).getCruce()); // past its end
		assertEquals(1, Servicio.Cruce(0, 39.9999, -2.9999, 40.0001, -2.9999).getCruce()); // on its end
		assertEquals(0, Servicio.Cruce(0, 40.0, -3.0, 40.0, -3.0).getCruce()); // not moved
		assertEquals(2, Servicio.Cruce(90, 40.001, -2.9996, 40.001, -2.9994).getCruce());
		assertEquals(3, Servicio.Cruce(180, 40.0001, -2.999, 39.9999, -2.999).getCruce());
		double[][] turns = { { 350, 10, 1 }, { 10, 350, 1 }, { 1, 300, 0 }, { 359, 300, 1 }, { 61, 0, 0 } };
		for (double[] h : turns) { // heading, line's direction, found
			Globales.getMeta()[4] = h[1];
			assertEquals(Arrays.toString(h), (int) h[2], Servicio.Cruce(h[0], 39.9999, -3.0, 40.0001, -3.0).getCruce());
			assertEquals((int) h[2], ServicioTramos.Cruce(h[0], 39.9999, -3.0, 40.0001, -3.0).getCruce());
		}
		Globales.setSector3(new double[] { 40.003, -3.0001, 40.003, -2.9999, 0 });
		assertEquals(4, ServicioTramos.Cruce(0, 40.0029, -3.0, 40.0031, -3.0).getCruce());
		assertEquals(0, Servicio.Cruce(0, 40.0029, -3.0, 40.0031, -3.0).getCruce()); // circuits have no S3
	}

	@Test
	public void globalesDistanceBearingAndTimeFormats() {
		assertEquals(111189.58, Globales.DistanciaEntre(40, -3, 41, -3), 0.01); // one degree of arc
		assertEquals(0, Globales.DistanciaEntre(40.1234567, -3.7654321, 40.1234567, -3.7654321), 0);
		assertEquals(0, Globales.Angulo(40, -3, 41, -3), 1e-9);
		assertEquals(90, Globales.Angulo(40, -3, 40, -2), 1e-9);
		assertEquals(180, Globales.Angulo(40, -3, 39, -3), 1e-9);
		assertEquals(270, Globales.Angulo(40, -3, 40, -4), 1e-9);
		assertEquals(90, Globales.Angulo(0, 179.9, 0, -179.9), 1e-9); // east across the antimeridian
		assertEquals("01:23.456", Globales.pasartiempo(83456));
		assertEquals("00:00.000", Globales.pasartiempo(0));
		assertEquals("100:00.005", Globales.pasartiempo(6000005));
	}

	// --- driving ---

	/** One fix a point, dt ms apart; waits for the lap thread and the file thread (or its hold). */
	void drive(GPSCallback s, long dt, double[][] points) {
		for (double[] p : points) {
			t += dt;
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(p[0]);
			l.setLongitude(p[1]);
			l.setTime(t);
			l.setSpeed(20f);
			l.setAccuracy(5f);
			l.setAltitude(600);
			Bundle b = new Bundle();
			b.putInt("satellites", 9);
			l.setExtras(b);
			s.onGPSUpdate(l);
			Thread laps = ServicioTramos.myProceso_Vueltas, files = ServicioTramos.myProceso_Ficheros;
			if (s instanceof Servicio) {
				laps = Servicio.myProceso_Vueltas;
				files = Servicio.myProceso_Ficheros;
			}
			Thread lapThread = laps, fileThread = files;
			Wait.until(() -> !lapThread.isAlive() && (gate == null ? !fileThread.isAlive()
					: fileThread.getState() != Thread.State.RUNNABLE), 10000);
		}
	}

	/** The line segment (first two points) always 1000 ms, the rest of the lap dt apart. */
	void lap(GPSCallback s, double[][] lap, long dt) {
		drive(s, 1000, new double[][] { lap[1] });
		drive(s, dt, Arrays.copyOfRange(lap, 2, lap.length));
		drive(s, dt, new double[][] { lap[0] });
	}

	/** A stage run north along lon -3.0, dt apart, then back to the start by lon -2.998. */
	void stage(GPSCallback s, long dt) {
		double[][] run = new double[17][];
		for (int k = 0; k < 17; k++)
			run[k] = new double[] { 39.99995 + 0.0002 * k, -3.0 };
		drive(s, dt, run);
		drive(s, 1000, new double[][] { { 40.00315, -2.998 }, { 39.999, -2.998 }, { 39.999, -3.0 }, { 39.9997, -3.0 } });
	}

	// --- reading ---

	static void near(double expected, double actual) {
		assertEquals(expected, actual, 1.0); // crossings are cut to whole milliseconds
	}

	static long time(String[] row) {
		return Long.parseLong(row[0]);
	}

	static String[] row(List<String[]> rows, String tag) {
		for (String[] r : rows)
			if (r[12].equals(tag))
				return r;
		throw new AssertionError("no " + tag + " row");
	}

	static List<String[]> zipRows(int id, int lap) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "Laps/" + id + "/" + id + "-" + lap + ".zip");
		try (ZipFile z = new ZipFile(f)) {
			assertEquals(1, z.size());
			ZipEntry e = z.getEntry("lap.txt");
			String text = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(text.endsWith("\r\n"));
			List<String[]> rows = new ArrayList<>();
			for (String line : text.split("\r\n"))
				rows.add(line.split("\\|"));
			return rows;
		}
	}

	/** The first request to file whose fields match the pairs (a null value: any but "0"). */
	Map<String, String> post(String file, String... pairs) {
		for (Map<String, String> m : server.received(file)) {
			boolean ok = true;
			for (int i = 0; i < pairs.length; i += 2)
				ok &= pairs[i + 1] == null ? !"0".equals(m.get(pairs[i])) : pairs[i + 1].equals(m.get(pairs[i]));
			if (ok)
				return m;
		}
		return null;
	}
}
