/*
 * Drives CircuitosTabs, Circuito and Circuito2 under Robolectric against a fresh StandInServer for
 * each test and the database that ApplicationController hands out. Most tests go through open(),
 * which builds the tab activity and waits until both tabs exist and Circuito's resul reaches 3.
 * The flow tests check what the screens show and what they send. The rule tests check the database
 * after a refresh, a failed vehicle load or a pick. Several tests swap the server mid-test for one
 * serving other rows, and tearDown closes whichever one is current.
 */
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
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Prisalin.pull.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/**
 * CircuitosTabs, Circuito and Circuito2 as a new user meets them behind Menu's date gate: a fresh
 * install, user 1 of the server stand-in logged in, circuits and vehicles from the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabHostShadows.RealTabActivity.class, TabHostShadows.RealTabHost.class, TabHostShadows.RealTabSpec.class,
		TabHostShadows.TabContent.class })
public class CircuitScreensTest {

	StandInServer server;
	Application app;
	MyDb db;
	ActivityController<CircuitosTabs> tabs;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server. Tests that need other data close it and start another,
		// and tearDown closes the one the field holds at that point.
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		db = ApplicationController.getInstance().getDatabase();
		// as Menu leaves them for user 1 of the stand-in, in Spanish
		Globales.setIdioma(1);
		Globales.setId_Usuario(1);
		Globales.setInicio(false);
	}

	@After
	public void tearDown() {
		// Null when a test never opened the tabs. A test that destroyed them itself and reopened
		// them through open() has the field reassigned.
		if (tabs != null)
			tabs.pause().stop().destroy();
		server.close();
	}

	@Test
	public void firstDownloadThenGroups() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Circuito c = open();
		// A fresh install asks with version 1. After the reply, the user's vercircuitos is 4.
		assertEquals("1", server.received("tracks_m.php").get(0).get("version"));
		assertEquals("1", server.received("vehs.php").get(0).get("userid"));
		assertEquals(4, number("SELECT vercircuitos FROM Usuario WHERE id=1"));
		assertEquals(4, number("SELECT count(*) FROM Coches"));
		// The dialog shown during the first download is gone by the time open() returns.
		assertFalse(CircuitosTabs.dialog.isShowing());
		// "Mis circuitos" comes first, then one group per country in alphabetical order. There is
		// no "Últimos circuitos" group, since nothing has been picked yet.
		assertEquals(List.of("Mis circuitos", "France", "Italy", "Spain", "United Kingdom"), groups(c));
		ExpandableListView l = list(c).getRefreshableView();
		assertEquals(List.of("Karting Chiva"), children(l, 0));
		assertEquals(List.of("Circuit Ricardo Tormo", "Circuito de Jerez"), children(l, 3));
		// Ricardo Tormo's layout label shows R.string.layout_cir_null, while Jerez below shows its
		// own "GP".
		assertEquals(c.getString(R.string.layout_cir_null), text(l.getExpandableListAdapter().getChildView(3, 0, false, null, l), R.id.LblPais));
		View jerez = l.getExpandableListAdapter().getChildView(3, 1, false, null, l);
		assertEquals("GP", text(jerez, R.id.LblPais));
		assertEquals("Jerez de la Frontera", text(jerez, R.id.Ciudad));
		assertEquals("4423 m.", text(jerez, R.id.LblMetros));
		// the refresh on opening asks for what is newer than version 4, and dates the header
		assertEquals("4", server.received("tracks_m.php").get(1).get("version"));
		// The sub text starts with a dd/MM/yyyy date. What follows it is not checked.
		assertTrue(text(c.getWindow().getDecorView(), R.id.pull_to_refresh_sub_text).matches("\\d\\d/\\d\\d/\\d{4} .*"));
	}

	@Test
	public void filter() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// tapped while the first load still runs (held here on the lock its lists are built under)
		ActivityController<Circuito> pronto = Robolectric.buildActivity(Circuito.class);
		synchronized (pronto.get()) {
			pronto.create();
			((TextView) pronto.get().findViewById(R.id.editText1)).setText("SPAIN");
			pronto.get().findViewById(R.id.button1).performClick();
		}
		// resul 3 marks the load as finished. The SPAIN filter applied during the load must still
		// be in force afterwards.
		Wait.until(() -> pronto.get().resul == 3, 20000);
		assertEquals(List.of("Mis circuitos", "Spain"), groups(pronto.get()));
		pronto.destroy();
		Circuito c = open();
		TextView filtro = c.findViewById(R.id.editText1);
		filtro.setText("ca");
		c.findViewById(R.id.button1).performClick();
		// "ca" is too short to filter, so a toast asks for more and all five groups stay.
		assertEquals(c.getString(R.string.Introduce), ShadowToast.getTextOfLatestToast());
		assertEquals(5, groups(c).size());
		filtro.setText("SPAIN");
		c.findViewById(R.id.button1).performClick();
		// "SPAIN" matches the country Spain regardless of case, and "Mis circuitos" is kept
		// alongside it.
		assertEquals(List.of("Mis circuitos", "Spain"), groups(c));
		filtro.setText("cheste");
		c.findViewById(R.id.button1).performClick();
		// "cheste" leaves only the Spain group, with a single child. This time "Mis circuitos" is
		// gone too.
		assertEquals(List.of("Spain"), groups(c));
		assertEquals(List.of("Circuit Ricardo Tormo"), children(list(c).getRefreshableView(), 0));
	}

	@Test
	public void pullRefreshesWhatTheServerGained() throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Circuito c = open();
		server.close();
		// The new server serves one more circuit, in Portugal, so the refresh must add a Portugal
		// group.
		server = StandInServer.start(ServerData.withRows("circuits.txt", "5|8|A|Autódromo do Algarve|GP|4653|1|Portimão|Portugal|"
				+ "37.2317,-8.6289,37.2315,-8.6287,90|-|-|-|1\n"));

		PullToRefreshExpandableListView p = list(c);
		TextView cabecera = c.findViewById(R.id.pull_to_refresh_text);
		((TextView) c.findViewById(R.id.editText1)).setText("ca"); // too short to filter: the list stays whole
		// Drags 300 px down. That is far enough past the threshold for the header to read the
		// release label.
		drag(p, 300);
		assertEquals(c.getString(R.string.pull_to_refresh_release_label), cabecera.getText().toString());
		lift(p, 300);
		assertEquals(c.getString(R.string.pull_to_refresh_refreshing_label), cabecera.getText().toString());
		// The refresh finishes off the main thread, so wait for it before reading the list.
		Wait.until(() -> !p.isRefreshing(), 15000);
		assertEquals(List.of("Mis circuitos", "France", "Italy", "Portugal", "Spain", "United Kingdom"), groups(c));
		// vercircuitos moves from 4 to 5 with the new server's reply.
		assertEquals(5, number("SELECT vercircuitos FROM Usuario WHERE id=1"));

		// a short pull does not refresh
		drag(p, 40);
		assertEquals(c.getString(R.string.pull_to_refresh_pull_label), cabecera.getText().toString());
		lift(p, 40);
		assertFalse(p.isRefreshing());
		// Only the long pull's refresh reached the new server. The short pull sent nothing.
		assertEquals(1, server.received("tracks_m.php").size());
	}

	@Test
	public void refreshWithTheServerDown() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Circuito c = open();
		server.close();
		PullToRefreshExpandableListView p = list(c);
		TextView cabecera = c.findViewById(R.id.pull_to_refresh_text);
		// Starts a refresh as if pulled, with no server to answer.
		p.setRefreshing();
		// On failure the header turns red and shows the error label while still refreshing. It
		// goes back to white once refreshing ends.
		Wait.until(() -> cabecera.getCurrentTextColor() == Color.RED, 15000);
		assertEquals(c.getString(R.string.pull_to_refresh_pull_label_error), cabecera.getText().toString());
		assertTrue(p.isRefreshing());
		Wait.until(() -> !p.isRefreshing(), 5000);
		assertEquals(Color.WHITE, cabecera.getCurrentTextColor());
		// The failed refresh leaves the five groups loaded earlier.
		assertEquals(5, groups(c).size());
	}

	@Test
	public void nearbyTabThenPick() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		open();
		// Tab 1 is Circuito2, looked up by its tab id "tab1".
		tabs.get().getTabHost().setCurrentTab(1);
		Circuito2 c2 = (Circuito2) tabs.get().getLocalActivityManager().getActivity("tab1");
		// back to the first tab and again before its location client has connected
		tabs.get().getTabHost().setCurrentTab(0);
		tabs.get().getTabHost().setCurrentTab(1);
		// the box of 50 km around the fix: 0.44 degrees north and 0.575 west are in it, 0.46 and 0.59 not;
		// nearest first by the sum of the degree differences, so C11 (49 km) comes before C15 (37 km)
		double[][] sitios = { { 0.44, 0 }, { 0.46, 0 }, { 0, -0.575 }, { 0, -0.59 }, { -0.3, 0.2 } };
		// Inserts ids 11 to 15 at those offsets. By the sum rule, C11 is 0.44, C15 is 0.3 + 0.2 =
		// 0.5 and C13 is 0.575, which is the order asserted below. C12 and C14 fall outside the
		// box.
		for (int i = 0; i < sitios.length; i++)
			db.execSQL("INSERT INTO Circuitos (Id, Name, Clock, Country, extra1, MLat1, MLog1) VALUES (" + (11 + i) + ", 'C"
					+ (11 + i) + "', 0, 'Spain', 'A', " + (39.4861 + sitios[i][0]) + ", " + (-0.6297 + sitios[i][1]) + ")");
		fix(39.4861, -0.6297); // at Cheste's finish line, 7 km from Chiva, far from the rest
		ListView l = c2.findViewById(R.id.LstOpciones2);
		// The list fills only after the fix reaches the location client.
		Wait.until(() -> l.getCount() > 0, 5000);
		// textView1 is hidden once there are results.
		assertEquals(View.GONE, c2.findViewById(R.id.textView1).getVisibility());
		List<String> nombres = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			nombres.add(text(l.getAdapter().getView(i, null, l), R.id.LblNombre));
		assertEquals(List.of("Circuit Ricardo Tormo", "Karting Chiva", "C11", "C15", "C13"), nombres);

		// with a vehicle chosen, a pick goes back to where the user came from
		prefs().edit().putInt("UltimoCar", 3).commit();
		// Row 0 is Ricardo Tormo, circuit id 2, which becomes UltimoCir and is written to Ultimos.
		shadowOf(l).performItemClick(0);
		assertEquals(2, prefs().getInt("UltimoCir", 0));
		assertEquals(2, number("SELECT IdCir FROM Ultimos"));
		// With UltimoCar set, nothing new starts and the screen only finishes.
		assertNull(shadowOf(c2).getNextStartedActivity());
		assertTrue(c2.isFinishing());
	}

	@Test
	public void pickGoesToPrevioAndIsRecent() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Circuito c = open();
		pick(c, 2, 0); // Italy, Imola
		// Imola is circuit 3.
		assertEquals(3, prefs().getInt("UltimoCir", 0));
		Intent previo = shadowOf(c).getNextStartedActivity();
		// With no UltimoCar saved in this test, the pick starts Previo and the screen finishes.
		assertEquals(Previo.class.getName(), previo.getComponent().getClassName());
		assertTrue(c.isFinishing());
		// Closed here so that open() below builds a new CircuitosTabs, which reads the new Ultimos
		// row.
		tabs.pause().stop().destroy();

		c = open();
		// The pick adds "Últimos circuitos" as group 1, right after "Mis circuitos".
		assertEquals(List.of("Mis circuitos", "Últimos circuitos", "France", "Italy", "Spain", "United Kingdom"), groups(c));
		assertEquals(List.of("Autodromo Enzo e Dino Ferrari"), children(list(c).getRefreshableView(), 1));
	}

	@Test
	public void refusedLocationGreysTheNearbyTab() {
		// refused while the first download runs, before the tabs exist
		tabs = Robolectric.buildActivity(CircuitosTabs.class).setup();
		// The denial arrives with request code 10, before the tab widget is built.
		tabs.get().onRequestPermissionsResult(10, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		Wait.until(() -> tabs.get().getTabHost().getTabWidget().getTabCount() == 2, 20000);
		// After the denial, tab 1 (nearby) is disabled.
		assertFalse(tabs.get().getTabHost().getTabWidget().getChildTabViewAt(1).isEnabled());
		tabs.pause().stop().destroy();
		open();
		// Reopening shows a dialog that asks for the permission again. Its positive button sends a
		// new request.
		AlertDialog pide = ShadowAlertDialog.getLatestAlertDialog();
		pide.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The request is not made at once, so poll until Robolectric records it.
		Wait.until(() -> shadowOf((Activity) tabs.get()).getLastRequestedPermission() != null, 2000);
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf((Activity) tabs.get()).getLastRequestedPermission().requestedPermissions[0]);
		tabs.get().onRequestPermissionsResult(10, new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
				new int[] { PackageManager.PERMISSION_DENIED });
		View cercanos = tabs.get().getTabHost().getTabWidget().getChildTabViewAt(1);
		assertFalse(cercanos.isEnabled());
		// A disabled tab also shows the gris_disable_trans color.
		assertEquals(app.getColor(R.color.gris_disable_trans), ((TextView) cercanos).getCurrentTextColor());
	}

	// Rules ---------------------------------------------------------------------------------------

	/** tracks_m.php: del and ofi only when its version is newer; the user's own circuits always anew. */
	@Test
	public void versionAndDeleteOfTheCircuitsReply() {
		// Local version 2 is older than the reply's 4, so the reply's deletes and official rows
		// apply. Rows 7 and 9 disappear, 4 and 5 arrive, and 6 is replaced by Karting Chiva.
		db.execSQL("UPDATE Usuario SET vercircuitos=2 WHERE id=1");
		db.execSQL("INSERT INTO Circuitos (Id, Name, Clock, Country, extra1) VALUES (7, 'Cerrado', 0, 'Spain', 'A')");
		db.execSQL("INSERT INTO Circuitos (Id, Name, Clock, Country, extra1) VALUES (6, 'Viejo', 0, 'Spain', '1')");
		db.execSQL("INSERT INTO Circuitos (Id, Name, Clock, Country, extra1) VALUES (9, 'Borrado', 0, 'Spain', '1')");
		refresh();
		assertEquals("4,5,6", ids());
		assertEquals("Karting Chiva", string("SELECT Name FROM Circuitos WHERE Id=6"));
		assertEquals(4, number("SELECT vercircuitos FROM Usuario WHERE id=1"));
		// The refresh stamps fecha_up_cir as dd/MM/yyyy HH:mm:ss.
		assertTrue(string("SELECT fecha_up_cir FROM Usuario WHERE id=1").matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));

		// Local version 9 is newer than the reply. The deleted 4 stays gone and 7 survives, while
		// 5 and 6 remain.
		db.execSQL("UPDATE Usuario SET vercircuitos=9 WHERE id=1");
		db.execSQL("INSERT INTO Circuitos (Id, Name, Clock, Country, extra1) VALUES (7, 'Cerrado', 0, 'Spain', 'A')");
		db.execSQL("DELETE FROM Circuitos WHERE Id=4");
		refresh();
		assertEquals("5,6,7", ids());
	}

	/** A vehicle reply that the tables can't take: the screen says so and closes, its deletes are undone and the database is free. */
	@Test
	public void aFailedVehicleLoadIsRolledBack() throws Exception {
		server.close();
		// Serves a vehicles.txt row that the Coches load does not accept.
		server = StandInServer.start(ServerData.withRows("vehicles.txt", "Coches|0|99\n"));
		db.execSQL("INSERT INTO Coches (id, name) VALUES (1, 'Mio')");
		tabs = Robolectric.buildActivity(CircuitosTabs.class).setup();
		String error = app.getString(R.string.circuitos_error);
		Wait.until(() -> error.equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertTrue(tabs.get().isFinishing());
		// A write from another thread that completes within 5 s shows the failed load released the
		// database.
		Executors.newSingleThreadExecutor().submit(() -> db.execSQL("INSERT INTO Ultimos (IdCir) VALUES (8)")).get(5, TimeUnit.SECONDS);
		// "Mio" is still there, so the load's delete of Coches was undone.
		assertEquals("Mio", string("SELECT group_concat(name) FROM Coches"));
		// The circuit version from the same load stays at 4.
		assertEquals(4, number("SELECT vercircuitos FROM Usuario WHERE id=1"));
	}

	/** A pick goes on top of Ultimos, once; the rows older than the last eleven ids go. */
	@Test
	public void recentListTrimming() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		for (int i = 0; i < 12; i++) // ids 1 to 12, Jerez at 5
			db.execSQL("INSERT INTO Ultimos (IdCir) VALUES (" + (i == 4 ? 1 : 100 + i) + ")");
		Circuito c = open();
		pick(c, 1, 0); // the recent group: Jerez
		// Picking Jerez (IdCir 1) deletes its row 5 and inserts it as id 13. The last eleven ids
		// are 3 to 13, and 5 among them is now free, so 10 rows remain and 100 and 101 (ids 1 and
		// 2) go.
		assertEquals(10, number("SELECT count(*) FROM Ultimos"));
		assertEquals(0, number("SELECT count(*) FROM Ultimos WHERE IdCir IN (100, 101)"));
		assertEquals(1, number("SELECT count(*) FROM Ultimos WHERE IdCir=1"));
		// The newest id holds Jerez.
		assertEquals(1, number("SELECT IdCir FROM Ultimos ORDER BY id DESC LIMIT 1"));
	}

	// Helpers -------------------------------------------------------------------------------------

	/** CircuitosTabs as Menu opens it; the "all" tab once its list is filled and its first refresh done. */
	Circuito open() {
		tabs = Robolectric.buildActivity(CircuitosTabs.class).setup();
		// Both tabs appear only after the first download finishes, hence the long wait.
		Wait.until(() -> tabs.get().getTabHost().getTabWidget().getTabCount() == 2, 20000);
		Circuito c = (Circuito) tabs.get().getLocalActivityManager().getActivity("tab0");
		// resul 3 is what every test here treats as the load and the refresh on opening being
		// done.
		Wait.until(() -> c.resul == 3, 20000);
		return c;
	}

	/** Circuito alone, once its refresh on opening is done. */
	void refresh() {
		// Circuito on its own, with no tab host around it.
		ActivityController<Circuito> c = Robolectric.buildActivity(Circuito.class).setup();
		Wait.until(() -> c.get().resul == 3, 20000);
		c.pause().stop().destroy();
	}

	void pick(Circuito c, int grupo, int fila) {
		ExpandableListView l = list(c).getRefreshableView();
		// The group is expanded first so that getFlatListPosition can give the child a flat
		// position.
		l.expandGroup(grupo);
		l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(grupo, fila)), 0);
	}

	void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		Wait.until(() -> true, 100); // the client connects on the main looper
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
	}

	void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then moves every 10 px up to y 10 + dy, all with the same time. A drag of
		// 40 sends moves at 10, 20, 30, 40 and 50.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 10 + dy; y += 10)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
	}

	void lift(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		// Up at the last y of the matching drag, so the gesture ends where the moves stopped.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + dy, 0));
	}

	// LstOpciones1 is the PullToRefreshExpandableListView inside Circuito.
	static PullToRefreshExpandableListView list(Circuito c) {
		return c.findViewById(R.id.LstOpciones1);
	}

	static List<String> groups(Circuito c) {
		// Reads group names straight from the adapter, so collapsed groups count as well.
		ExpandableListAdapter a = list(c).getRefreshableView().getExpandableListAdapter();
		List<String> g = new ArrayList<>();
		for (int i = 0; i < a.getGroupCount(); i++)
			g.add((String) a.getGroup(i));
		return g;
	}

	static List<String> children(ExpandableListView l, int grupo) {
		List<String> n = new ArrayList<>();
		for (int i = 0; i < l.getExpandableListAdapter().getChildrenCount(grupo); i++)
			n.add(text(l.getExpandableListAdapter().getChildView(grupo, i, false, null, l), R.id.LblNombre));
		return n;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	SharedPreferences prefs() {
		// The preference file where the screens keep UltimoCir and UltimoCar.
		return app.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
	}

	String ids() {
		// The ids joined with commas in ascending order, for example "4,5,6".
		return string("SELECT group_concat(Id) FROM (SELECT Id FROM Circuitos ORDER BY Id)");
	}

	String string(String sql) {
		Cursor r = db.rawQuery(sql);
		// Reads the first column of the first row, so the query should return one value.
		r.moveToFirst();
		String s = r.getString(0);
		r.close();
		return s;
	}

	int number(String sql) {
		// Parses the single value that string() returns.
		return Integer.parseInt(string(sql));
	}
}
