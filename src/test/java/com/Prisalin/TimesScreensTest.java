package com.Prisalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * Saved times: Tiempos (sessions), TiemposVuelta (laps by tanda), NewAdapter (rows), SubirSesion
 * (upload). Input: Sesiones rows as Servicio inserts them and its saveData fills them, and /Laps
 * zips as its HiloFicheros writes them. Session 1 (Norte, row 1) is uploaded; session 2 (Sur,
 * rows 2 and 3) is not; session 3 (row 4) never got a lap.
 */
@RunWith(RobolectricTestRunner.class)
public class TimesScreensTest {

	/**
	 * Started anew for each test; received("sesout.php") gives each posted request as a map of its
	 * fields, and the tests read them by index, so their order matters.
	 */
	private StandInServer server;
	private MyDb db;
	/**
	 * tanda() writes <id>/<id>-<n>.zip under this folder; the delete and upload tests check or
	 * remove files here.
	 */
	private final File laps = new File(Environment.getExternalStorageDirectory(), "Laps");

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// a Spanish device: numbers show with a decimal comma
		Locale.setDefault(new Locale("es"));
		// User 7 matches the user column tanda() writes and the user field the upload must send;
		// unit 0 shows speeds in km/h until a test sets 1.
		Globales.setIdioma(1);
		Globales.setId_Usuario(7);
		Globales.setUsuario("Ana");
		Globales.setContraseña("clave");
		Globales.setVERSION(2);
		Globales.setO_Unidad(0);
		Globales.setInicio(false);
		db = ApplicationController.getInstance().getDatabase();
		// The sessions reference circuits 11 and 12 and car 5; the laps screen builds "Turismo
		// (Marca)" from this car's name and marca.
		db.execSQL("INSERT INTO Circuitos (Id, Name, Long, extra1, rollo) VALUES (11, 'Circuito Norte', 3200, 'A', 1)");
		db.execSQL("INSERT INTO Circuitos (Id, Name, Long, extra1, rollo) VALUES (12, 'Circuito Sur', 2500, 'A', 1)");
		db.execSQL("INSERT INTO Coches (id, name, clase, rank, marca) VALUES (5, 'Turismo', 'B', 3, 'Marca')");
		// {lap, UT, S1, S2 (from the lap's start), VMAX in km/h, as the services store it}
		tanda(1, 1, 11, "Circuito Norte", "05032024101500", 900, true,
				new double[] { 1, 90000, 30000, 61000, 150.5 }, new double[] { 2, 88000, 29500, 59800, 152.25 },
				new double[] { 3, 89000, 29000, 60000, 149 });
		// Row 2 starts with a 4 s lap 0, which is not counted: session 2 lists 4 laps, two from
		// row 2 and two from row 3, and its best is row 3's 82000 ms.
		tanda(2, 2, 12, "Circuito Sur", "06032024093000", 0, false, new double[] { 0, 4000, 0, 0, 20 },
				new double[] { 1, 83456, 28000, 56000, 120 }, new double[] { 2, 84000, 27500, 56500, 125.5 });
		tanda(3, 2, 12, "Circuito Sur", "06032024110500", 0, false,
				new double[] { 1, 82000, 28500, 55000, 130.75 }, new double[] { 2, 85000, 27000, 57000, 118 });
		// Row 4 gets no laps, so tanda() returns before saveData; opening the list is expected to
		// delete this session.
		tanda(4, 3, 11, "Circuito Norte", "07032024120000", 0, false);
	}

	@After
	public void tearDown() {
		server.close();
	}

	/** A tanda as Servicio leaves it: CrearSesion's INSERT, saveData's UPDATE, HiloFicheros' zips. */
	private void tanda(int id, int ss, int cir, String nombre, String st, int idWeb, boolean subida, double[]... vueltas)
			throws Exception {
		// Fecha is cut from the 14-digit stamp, e.g. "06032024093000" gives "06/03/2024", while
		// Sesion keeps the whole stamp; Vueltas, Estado and MejorT start at 0 for saveData to
		// fill.
		db.execSQL("INSERT INTO Sesiones (Id, Vueltas, Estado, MejorT, Fecha, Nombre, IdCir, veh, vehTipo, setup, sesion_sesion, user, Sesion, privacidad, IdWeb) VALUES ("
				+ id + ", 0, 0, 0, '" + st.substring(0, 2) + "/" + st.substring(2, 4) + "/" + st.substring(4, 8) + "', '"
				+ nombre + "', '" + cir + "', 5, 1, 0, " + ss + ", 7, '" + st + "', 0, " + idWeb + ")");
		// A row without laps gets no Servicio state, no zips and no saveData call.
		if (vueltas.length == 0)
			return;
		// Servicio's static state is set before saveData runs, with a new list each call so one
		// row's laps never appear in the next row's list.
		Servicio.db = db;
		Servicio.SS_ID = id;
		Servicio.Tanda = 40 + id;
		Servicio.FicheroCreados = new ArrayList<VueltasEstado>();
		File dir = new File(laps, "" + id);
		dir.mkdirs();
		for (double[] v : vueltas) {
			int n = (int) v[0];
			// The lap stamp is the first 12 digits plus "0" and the lap number, e.g.
			// "06032024093001"; the fix time is 1709716500000 + n·90000, so lap 1 gives
			// 1709716590000 ms, sent later as "1709716590.000".
			Servicio.FicheroCreados.add(new VueltasEstado(n, subida, st.substring(0, 12) + "0" + n, (long) v[1],
					(long) v[2], (long) v[3], v[4], true, 1709716500000L + n * 90000L));
			// Each lap gets a zip with a single lap.txt entry of two pipe-separated lines; the
			// upload tests only need the file to exist and be non-empty.
			try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(new File(dir, id + "-" + n + ".zip")))) {
				z.putNextEntry(new ZipEntry("lap.txt"));
				z.write(("0|0|0|0|0|0|0|0|0|0|0|0|INICIO\r\n1709716501000|40.1234567|-3.1234567|120.5|0|0.1|0.2|9.8|9|90.0|4.0|650.0|GPS\r\n")
						.getBytes("UTF-8"));
			}
		}
		// saveData is private and static, so it is called by reflection with a null receiver.
		Method saveData = Servicio.class.getDeclaredMethod("saveData");
		saveData.setAccessible(true);
		saveData.invoke(null);
	}

	private Tiempos tiempos() {
		// setup() runs the activity through create, start and resume, so the list is filled before
		// the test looks at it.
		return Robolectric.buildActivity(Tiempos.class).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int icon(View v, int id) {
		// Returns the drawable resource id the ImageView was given, telling the uploaded icon from
		// the pending one.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Keeps only the sesout.php requests with the given make value: "3" requests carry the session
	 * fields and "4" requests carry one lap each.
	 */
	private List<Map<String, String>> make(String make) {
		List<Map<String, String>> r = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : server.received("sesout.php"))
			if (make.equals(m.get("make")))
				r.add(m);
		return r;
	}

	private int count(String sql) {
		// Reads the first column of the first row, so it serves both for counts and for reading a
		// single IdWeb value.
		Cursor c = db.rawQuery(sql);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	/** Long-presses a session row and picks an item of its menu; returns how many items it offered. */
	private static int menu(Tiempos t, int position, int item) {
		// Draining the looper first lets the list lay out its rows, so getChildAt(position) finds
		// a row to long-press; the second idle runs what the chosen item posted.
		ListView lv = (ListView) t.findViewById(R.id.LstOpciones);
		idle();
		assertTrue(lv.showContextMenuForChild(lv.getChildAt(position)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The item count tells the two menus apart: 1 item (delete at index 0) by default, 2 when
		// the opciones_extendidas preference adds the resend at index 1.
		int n = d.getListView().getAdapter().getCount();
		shadowOf(d).clickOnItem(item);
		idle();
		return n;
	}

	private static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsSessionsNewestFirstWithUploadStateAndDropsEmptyOnes() {
		// Version 0 is the setting under which the banner is expected to be visible and to open
		// the login page.
		Globales.setVERSION(0);
		Tiempos t = tiempos();
		ListView lv = (ListView) t.findViewById(R.id.LstOpciones);
		// Two rows: session 3 is gone, Sur (06/03) comes before the older Norte (05/03).
		assertEquals(2, lv.getAdapter().getCount());
		View sur = lv.getAdapter().getView(0, null, lv), norte = lv.getAdapter().getView(1, null, lv);
		assertEquals("Circuito Sur", text(sur, R.id.LblNombre));
		assertEquals("06/03/2024", text(sur, R.id.LblFecha));
		// Norte's best is row 1 lap 2, 88000 ms, shown as " 1:28.000" below; the noti icon marks
		// Sur as pending, noti_active1 marks Norte as uploaded.
		assertEquals(" 1:22.000", text(sur, R.id.LblTiempo));
		assertEquals("4 " + t.getString(R.string.Tiempo_Vueltas), text(sur, R.id.LblVueltas));
		assertEquals(R.drawable.noti, icon(sur, R.id.imageView1));
		assertEquals("Circuito Norte", text(norte, R.id.LblNombre));
		assertEquals(" 1:28.000", text(norte, R.id.LblTiempo));
		assertEquals(R.drawable.noti_active1, icon(norte, R.id.imageView1));
		// the session that never got a lap is gone, rows and all
		assertEquals(0, count("SELECT count(*) FROM Sesiones WHERE sesion_sesion=3"));
		assertEquals(View.VISIBLE, t.findViewById(R.id.Anuncio).getVisibility());
		t.findViewById(R.id.textView1).performClick();
		Intent web = shadowOf(t).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Globales.getURLlogin("s"), web.getDataString());
	}

	@Test
	public void emptyListShowsItsMessage() {
		db.execSQL("DELETE FROM Sesiones");
		Tiempos t = tiempos();
		// With no sessions the list never gets an adapter, a toast explains why and the banner is
		// hidden.
		assertNull(((ListView) t.findViewById(R.id.LstOpciones)).getAdapter());
		assertEquals(t.getString(R.string.Tiempos_no_disponibles), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, t.findViewById(R.id.Anuncio).getVisibility());
	}

	@Test
	public void tapOpensTheLapsOfAnUploadedSessionAndOffersToUploadAPendingOne() {
		Tiempos t = tiempos();
		ListView lv = (ListView) t.findViewById(R.id.LstOpciones);
		// Position 1 is Norte, already uploaded, so a tap opens its laps with the session number 1
		// as "Id".
		shadowOf(lv).performItemClick(1);
		Intent open = shadowOf(t).getNextStartedActivity();
		assertEquals(TiemposVuelta.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("Id", 0));

		// Position 0 is Sur, still pending: the tap offers an upload, and declining opens its laps
		// without posting anything.
		shadowOf(lv).performItemClick(0);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(t.getString(R.string.Tiempos_dialog_sibir_texto), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(2, shadowOf(t).getNextStartedActivity().getIntExtra("Id", 0));
		assertTrue(server.received("sesout.php").isEmpty());
	}

	private TiemposVuelta vueltas(Intent i) {
		return Robolectric.buildActivity(TiemposVuelta.class, i).setup().get();
	}

	private Intent sesion(int ss) {
		return new Intent(RuntimeEnvironment.getApplication(), TiemposVuelta.class).putExtra("Id", ss);
	}

	@Test
	public void lapsComeGroupedByTandaWithTheBestMarkedAndTheOptimalLap() {
		TiemposVuelta v = vueltas(sesion(2));
		assertEquals("Circuito Sur", text(v.getWindow().getDecorView(), R.id.LblNombre1));
		assertEquals("Turismo (Marca)", text(v.getWindow().getDecorView(), R.id.LblTiempo1));
		ExpandableListView lv = (ExpandableListView) v.findViewById(R.id.list_vuelta);
		ExpandableListAdapter a = lv.getExpandableListAdapter();
		// one group per row of the session, in row order, each with its counted laps (> 5 s)
		assertEquals(2, a.getGroupCount());
		View g2 = a.getGroupView(1, false, null, lv);
		assertEquals(v.getString(R.string.tanda) + " 2", text(g2, R.id.tanda));
		// "11:05" comes from row 3's stamp "06032024110500".
		assertEquals("11:05", text(g2, R.id.time));
		assertEquals(2, a.getChildrenCount(0));
		View l1 = a.getChildView(0, 0, false, null, lv);
		assertEquals(v.getString(R.string.vuelta) + " 1", text(l1, R.id.vueltanum));
		// Row 2 lap 1: S1 28000; S2 = 56000 − 28000 = 28000; S3 = 83456 − 56000 = 27456; 120 km/h
		// shows with the Spanish decimal comma.
		assertEquals("01:23.456", text(l1, R.id.textView4));
		assertEquals("00:28.000", text(l1, R.id.textView6));
		assertEquals("00:28.000", text(l1, R.id.textView7));
		assertEquals("00:27.456", text(l1, R.id.TextView02));
		assertEquals("120,00Km/h", text(l1, R.id.textView5));
		// best lap 1:22.000 (tanda 2, lap 1) and top speed; best sectors from three different laps
		int lila = v.getResources().getColor(R.color.lila_cronos);
		TextView best = (TextView) a.getChildView(1, 0, false, null, lv).findViewById(R.id.textView4);
		assertEquals(lila, best.getCurrentTextColor());
		assertEquals(lila, ((TextView) a.getChildView(1, 0, false, null, lv).findViewById(R.id.textView5)).getCurrentTextColor());
		assertFalse(lila == ((TextView) l1.findViewById(R.id.textView4)).getCurrentTextColor());
		// Child (1,1) is row 3 lap 2, whose S1 of 27000 is the lowest of the session's S1s.
		assertEquals(lila, ((TextView) a.getChildView(1, 1, false, null, lv).findViewById(R.id.textView6)).getCurrentTextColor());
		// Best S1 27000 (row 3 lap 2), best S2 55000 − 28500 = 26500 and best S3 82000 − 55000 =
		// 27000 (both row 3 lap 1) add up to 80500 ms; lap 0's zero sectors would bring this down
		// had they been counted.
		assertEquals("01:20.500", text(v.getWindow().getDecorView(), R.id.optimal));
	}

	@Test
	public void theOptimalLapLeavesOutASectorThatNoLapHas() throws Exception {
		// a circuit with one split: S2 runs from the split to the line, S3 is never timed
		tanda(5, 4, 11, "Circuito Norte", "08032024100000", 0, false, new double[] { 1, 90000, 30000, 0, 140 },
				new double[] { 2, 88000, 31000, 0, 141 });
		// S1 best 30000; S2 = lap − S1 gives 60000 and 57000, best 57000; 30000 + 57000 = 87000
		// ms.
		assertEquals("01:27.000", text(vueltas(sesion(4)).getWindow().getDecorView(), R.id.optimal));
	}

	@Test
	public void mphUsersSeeTheStoredKmhTopSpeedInMph() {
		Globales.setO_Unidad(1);
		TiemposVuelta v = vueltas(sesion(1));
		ExpandableListView lv = (ExpandableListView) v.findViewById(R.id.list_vuelta);
		// 152.25 km/h * 0.621371
		assertEquals("94,60Mph", text(lv.getExpandableListAdapter().getChildView(0, 1, false, null, lv), R.id.textView5));
	}

	@Test
	public void raceModeBackAsksForANewTandaOrTheMenu() {
		// With "Carrera" set, back asks instead of closing: the negative button finishes and
		// leaves Inicio false, the positive button finishes and sets it true.
		Globales.setId_Tipo_Veh(1);
		ActivityController<TiemposVuelta> c = Robolectric.buildActivity(TiemposVuelta.class, sesion(2).putExtra("Carrera", 1)).setup();
		c.get().onBackPressed();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(c.get().isFinishing());
		assertFalse(Globales.getInicio());
		c = Robolectric.buildActivity(TiemposVuelta.class, sesion(2).putExtra("Carrera", 1)).setup();
		c.get().onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(c.get().isFinishing());
		assertTrue(Globales.getInicio());
	}

	@Test
	public void uploadCreatesTheWebSessionThenSendsEachPendingLapAndMarksThem() throws Exception {
		// a zip that is not there counts as sent: nothing to send, never asked again
		assertTrue(new File(laps, "3/3-2.zip").delete());
		Tiempos t = tiempos();
		shadowOf((ListView) t.findViewById(R.id.LstOpciones)).performItemClick(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The upload finishes asynchronously, so the test polls for the success toast, with a
		// limit of 20000.
		Wait.until(() -> t.getString(R.string.subida_correcta).equals(ShadowToast.getTextOfLatestToast()), 20000);

		List<Map<String, String>> all = server.received("sesout.php");
		assertEquals("3", all.get(0).get("make"));
		Map<String, String> s = all.get(0);
		assertEquals("7", s.get("user"));
		assertEquals("12", s.get("track"));
		assertEquals("5", s.get("veh"));
		assertEquals("06032024093000", s.get("fecha"));
		List<Map<String, String>> zips = make("4");
		assertEquals(4, all.size());
		// count() doubles here as a reader of the web id the server assigned to row 2.
		int idWeb = count("SELECT IdWeb FROM Sesiones WHERE Id=2");
		assertTrue(idWeb > 0);
		String[][] sent = { { "1", "06032024093001", "06032024093000", "1709716590.000" },
				{ "2", "06032024093002", "06032024093000", "1709716680.000" },
				{ "1", "06032024110501", "06032024110500", "1709716590.000" } };
		for (int i = 0; i < 3; i++) {
			assertEquals(sent[i][0], zips.get(i).get("lap"));
			assertEquals(sent[i][1], zips.get(i).get("fecha"));
			assertEquals(sent[i][2], zips.get(i).get("tanda_local"));
			assertEquals("" + idWeb, zips.get(i).get("session"));
			assertEquals(sent[i][3], zips.get(i).get("fix"));
		}
		// Both rows of session 2 are marked uploaded with that web id.
		assertEquals(2, count("SELECT count(*) FROM Sesiones WHERE sesion_sesion=2 AND Estado=1 AND IdWeb=" + idWeb));
		for (int id = 2; id <= 3; id++) {
			Cursor c = db.rawQuery("SELECT tandas FROM Sesiones WHERE Id=" + id);
			c.moveToFirst();
			JSONArray j = new JSONArray(c.getString(0));
			c.close();
			// Each row holds two lap entries; row 2's 4 s lap 0 is not among them.
			assertEquals(2, j.length());
			for (int k = 0; k < j.length(); k++)
				assertEquals("true", j.getJSONObject(k).getString("estado"));
		}
		// the list is reloaded: the session is now uploaded, and a tap opens its laps
		Tiempos again = tiempos();
		ListView lv = (ListView) again.findViewById(R.id.LstOpciones);
		assertEquals(R.drawable.noti_active1, icon(lv.getAdapter().getView(0, null, lv), R.id.imageView1));
	}

	@Test
	public void uploadAgainSendsEveryLapToTheSameWebSessionAndMarksNothing() throws Exception {
		// This preference adds the second menu item, which resends the session's laps.
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit()
				.putBoolean("opciones_extendidas", true).commit();
		for (int vez = 1; vez <= 2; vez++) {
			Tiempos t = tiempos();
			assertEquals(2, menu(t, 0, 1));
			// The first pass posts 1 session request and 4 laps (5); the second reuses the web id,
			// adding only 4 laps (9); each pass shows one toast.
			final int n = vez == 1 ? 5 : 9, toasts = vez;
			Wait.until(() -> server.received("sesout.php").size() == n && ShadowToast.shownToastCount() == toasts, 20000);
			assertEquals(t.getString(R.string.subida_correcta), ShadowToast.getTextOfLatestToast());
		}
		// one web session (make=3 once), then every lap of both tandas, twice, to that session
		assertEquals(1, make("3").size());
		List<Map<String, String>> zips = make("4");
		assertEquals(8, zips.size());
		for (Map<String, String> z : zips) {
			assertEquals("1", z.get("session"));
			assertTrue(new File(z.get("file")).length() > 0);
		}
		// Index 4 is the first lap of the second pass, row 2 lap 1 again.
		assertEquals("1", zips.get(4).get("lap"));
		assertEquals("06032024093000", zips.get(4).get("tanda_local"));
		// The resend leaves Estado at 0 and marks no lap as sent.
		assertEquals(2, count("SELECT count(*) FROM Sesiones WHERE sesion_sesion=2 AND Estado=0 AND IdWeb=1"));
		assertEquals(0, count("SELECT count(*) FROM Sesiones WHERE Id=3 AND tandas LIKE '%\"true\"%'"));
	}

	@Test
	public void aLapTheServerRefusesStopsTheUploadAfterThreeTries() {
		RuntimeEnvironment.getApplication().getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit()
				.putBoolean("opciones_extendidas", true).commit();
		Tiempos t = tiempos();
		// session 1's web id 900 is not one that this server gave out
		menu(t, 1, 1);
		Wait.until(() -> ShadowToast.shownToastCount() == 1, 20000);
		assertEquals(t.getString(R.string.subida_incorrecta), ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> zips = make("4");
		// Lap 1 is posted three times and the upload ends there, without trying lap 2.
		assertEquals(3, zips.size());
		for (Map<String, String> z : zips)
			assertEquals("1", z.get("lap"));
	}

	@Test
	public void deleteRemovesTheSessionRowsAndLapFolders() {
		Tiempos t = tiempos();
		// Without the preference the menu has only item 0, delete.
		assertEquals(1, menu(t, 0, 0));
		assertEquals(0, count("SELECT count(*) FROM Sesiones WHERE sesion_sesion=2"));
		// Both lap folders of session 2 go with its rows, while session 1's zips stay in place.
		assertFalse(new File(laps, "2").exists());
		assertFalse(new File(laps, "3").exists());
		assertTrue(new File(laps, "1/1-1.zip").exists());
		assertEquals(1, ((ListView) t.findViewById(R.id.LstOpciones)).getAdapter().getCount());
		assertEquals(t.getString(R.string.Datos_Eliminados_Vuelta), ShadowToast.getTextOfLatestToast());
	}
}
