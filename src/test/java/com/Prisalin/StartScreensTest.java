/*
 * Drives the app's launch, welcome, login, registration and menu screens under Robolectric against
 * a StandInServer that is started before each test and closed after it. The tests check what the
 * screens leave behind: started intents, toasts, dialogs, the MisPreferencias preferences, rows in
 * the app database and the requests the server recorded. Screens are reached the way Android would
 * reach them, through next(), which waits for the activity a screen starts and then builds it from
 * that intent. A test is therefore a chain of launch, startAtInicio, logIn, logOff and register
 * calls. Shared state lives in Globales, the preferences and the database, and setUp calls
 * AppProcess.reset before any screen opens.
 */
package com.Prisalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.Prisalin.gps.BluetoothGpsProviderService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Start, welcome, login, registration and the menu, run from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	/**
	 * Some tests replace this with a server restarted on other data; tearDown closes whichever
	 * instance is current.
	 */
	StandInServer server;
	Application app;
	/**
	 * The same preferences file the screens use, for keys such as bienvenido, UltimoCir,
	 * GpsExterno and ServicioGPS.
	 */
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		server = StandInServer.start();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("MisPreferencias", 0);
		AppProcess.reset();
	}

	@After
	public void tearDown() {
		server.close();
	}

	@Test
	public void firstStartShowsWelcomeThenLogin() {
		// With bienvenido still unset, PreInicio's first screen is the welcome.
		Bienvenido welcome = next(Robolectric.buildActivity(PreInicio.class).setup().get(), Bienvenido.class);
		((CheckBox) welcome.findViewById(R.id.checkBox1)).setChecked(true);
		welcome.findViewById(R.id.cerrar).performClick();
		Inicio inicio = next(welcome, Inicio.class);
		assertEquals(1, prefs.getInt("bienvenido", 0));
		click(inicio, R.id.recuperar);
		// Password recovery leaves the app through an intent whose data is the URL given by
		// Globales.getHttpRecoveryPassword.
		assertEquals(Globales.getHttpRecoveryPassword(), started(inicio).getDataString());
		// the next start skips the welcome
		next(launch(), Inicio.class);
	}

	@Test
	public void registerStoresTheUserAndOpensMenu() {
		Menu menu = register(startAtInicio(), "ana_1", "ana@sub.example.com", "clave1");
		String[] row = row("SELECT nombre, contraseña, recordar, id_usuario FROM Usuario WHERE id=1");
		// Usuario row 1 holds the current user; after registering it must carry the nick, the
		// password and recordar 1.
		assertEquals("ana_1|clave1|1", row[0] + "|" + row[1] + "|" + row[2]);
		assertEquals(Globales.getId_Usuario(), Integer.parseInt(row[3]));
		// The new account's id comes from the server's reply, and must be above 1, the id that
		// piloto gets in the login tests.
		assertTrue(Globales.getId_Usuario() > 1);
		// a nick the server refuses shows its error text
		Inicio inicio = logOff(menu);
		inicio.findViewById(R.id.textView1).performClick();
		// The nick differs from the one just registered only in letter case, and the test expects
		// the server's taken-nick text for it.
		CreateUser again = fillCreateUser(next(inicio, CreateUser.class), "ANA_1", "otra@example.com", "clave2");
		again.findViewById(R.id.button1).performClick();
		Wait.until(() -> "That nick is already taken".equals(ShadowToast.getTextOfLatestToast()), 10000);
		// A refused registration stays on CreateUser.
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void logInRememberedLogsInAgainOnTheNextStartAndLogOff() {
		Menu menu = logIn(startAtInicio(), "piloto", "vuelta1", true);
		assertEquals(1, Globales.getId_Usuario());
		// Logging in with remember set stores piloto, recordar 1 and the server's id 1 in Usuario
		// row 1.
		assertEquals("piloto|1|1", String.join("|", row("SELECT nombre, recordar, id_usuario FROM Usuario WHERE id=1")));
		Inicio inicio = logOff(menu);
		// Log off finishes Menu as well as starting Inicio.
		assertTrue(menu.isFinishing());
		// remembered: filled in, and the next start logs in by itself
		assertEquals("piloto", ((EditText) inicio.findViewById(R.id.editText1)).getText().toString());
		// With the user remembered, PreInicio skips the login and goes straight to Menu.
		menu = next(launch(), Menu.class);
		// not remembered: the next start stops at the login
		logIn(logOff(menu), "piloto", "vuelta1", false);
		next(launch(), Inicio.class);
	}

	@Test
	public void emptyAndWrongCredentialsAreRefused() {
		Inicio inicio = startAtInicio();
		// Counting the requests before and after the click shows that an empty form never reaches
		// checkitoutv2.php.
		int sent = server.received("checkitoutv2.php").size();
		inicio.findViewById(R.id.button1).performClick();
		assertEquals("Introduce un Usuario Valido", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, server.received("checkitoutv2.php").size());
		type(inicio, R.id.editText1, "piloto");
		type(inicio, R.id.editText2, "mala");
		inicio.findViewById(R.id.button1).performClick();
		String error = inicio.getString(R.string.Titulo_Inicio_Error);
		Wait.until(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(shadowOf(inicio).getNextStartedActivity());
		// A refused login leaves the user id at -1.
		assertEquals(-1, Globales.getId_Usuario());
	}

	@Test
	public void withoutNetworkOnlyTheRememberedUserGoesOn() {
		// The remembered login leaves piloto stored; the offline path compares the typed name
		// against it.
		Inicio inicio = logOff(logIn(startAtInicio(), "piloto", "vuelta1", true));
		// With the server closed, the login requests below cannot get a reply.
		server.close();
		type(inicio, R.id.editText1, "otro");
		inicio.findViewById(R.id.button1).performClick();
		// A different name gets a dialog that does not let the user go on.
		assertEquals(inicio.getString(R.string.Frase_Continuar_Sin_Red_Ni_User), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		type(inicio, R.id.editText1, "piloto");
		inicio.findViewById(R.id.button1).performClick();
		// The remembered name gets the other dialog, whose positive button leads on to Menu.
		assertEquals(inicio.getString(R.string.Frase_Continuar_Sin_Red), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		next(inicio, Menu.class);
	}

	@Test
	public void menuButtons() {
		Menu menu = logIn(startAtInicio(), "piloto", "vuelta1", false);
		click(menu, R.id.imageButton2);
		assertEquals(Tiempos.class.getName(), started(menu).getComponent().getClassName());
		click(menu, R.id.imageButton3);
		assertEquals(Opciones.class.getName(), started(menu).getComponent().getClassName());
		click(menu, R.id.nombre);
		// The user's name opens the account page URL built by Globales.getURLlogin.
		assertEquals(Globales.getURLlogin("u"), started(menu).getDataString());
		// racing after 01.01.2022 needs the server's licence flag, which the stand-in never sends
		click(menu, R.id.imageButton1);
		assertEquals(menu.getString(R.string.aviso_hasta), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Opciones.class.getName(), started(menu).getComponent().getClassName());
		// version 0 shows the banner; the server's notice shows once Menu opens
		assertEquals(View.VISIBLE, menu.findViewById(R.id.Anuncio).getVisibility());
		// A notice put in Globales before Menu is built is shown as a dialog when Menu opens.
		Globales.setDialigo("Aviso del servidor");
		Robolectric.buildActivity(Menu.class).setup();
		assertEquals("Aviso del servidor", shadowOf(dialog()).getMessage());
	}

	@Test
	public void bluetoothGpsButtonShowsAndTogglesTheProvider() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
		Menu menu = logIn(startAtInicio(), "piloto", "vuelta1", false);
		ImageButton gps = menu.findViewById(R.id.imageButton4);
		// Before any external GPS is configured, the button shows boton444 and only toasts a hint.
		assertEquals(R.drawable.boton444, icon(gps));
		gps.performClick();
		assertEquals(menu.getString(R.string.opcionesgps_bluetooth_configuralo), ShadowToast.getTextOfLatestToast());
		prefs.edit().putBoolean("GpsExterno", true).commit();
		gps.performClick();
		// External GPS is on but no device address is saved, so the toast reports none selected.
		assertEquals(menu.getString(R.string.opcionesgps_bluetooth_0_seleccionados), ShadowToast.getTextOfLatestToast());
		// Cleared so that service() reads the intent started by the next click and not an older
		// one.
		shadowOf(app).clearStartedServices();
		String mac = "00:11:22:33:44:55";
		prefs.edit().putString("direccion_dispositivo_bluetooth", mac).commit();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// The saved address must be among the adapter's bonded devices for the click to start the
		// provider.
		shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(adapter.getRemoteDevice(mac)));
		gps.performClick();
		assertEquals(BluetoothGpsProviderService.class.getName() + " com.Prisalin.gps.intent.START_GPS_PROVIDER", service());
		assertEquals(R.drawable.boton44, icon(gps));
		// With ServicioGPS set, the same button sends STOP instead and switches to the boton4
		// icon.
		prefs.edit().putBoolean("ServicioGPS", true).commit();
		gps.performClick();
		assertEquals(BluetoothGpsProviderService.class.getName() + " com.Prisalin.gps.intent.STOP_GPS_PROVIDER", service());
		assertEquals(R.drawable.boton4, icon(gps));
	}

	@Test
	public void aStoredPurchaseIsReplayedAndKeptWhileTheServerRefusesIt() {
		// A stored purchase request that Menu sends to market.php after login.
		db().execSQL("Insert into Peticiones (Peticion) values ('1||||clave||||2||||GPA.1||||com_prisalin_user_profesional')");
		Menu menu = logIn(startAtInicio(), "piloto", "vuelta1", false);
		assertEquals(menu.getString(R.string.opciones_error_procesar_pago_texto), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		String error = menu.getString(R.string.Titulo_Inicio_Error_Grave);
		Wait.until(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(1, server.received("market.php").size());
		// The server refuses the purchase, so the request row is kept for the next try and no user
		// type or version is granted.
		assertEquals("1", row("SELECT count(*) FROM Peticiones")[0]);
		assertEquals("0", row("SELECT count(*) FROM TiposUser")[0]);
		assertEquals(0, Globales.getVERSION());
	}

	@Test
	public void pendingSessionsAreUploaded() throws Exception {
		// Session 7 has Estado 0 and one lap in its tandas JSON; together with its lap archive
		// below, this is what Menu offers to upload after login.
		db().execSQL("INSERT INTO Sesiones (Id, Vueltas, Estado, Fecha, IdCir, veh, vehTipo, setup, sesion_sesion, user, Sesion, tandas) VALUES"
				+ " (7, 1, 0, '01/02/2023', 3, 2, 1, 0, 5, 1, '01022023100000', '[{\"vuelta\":1,\"estado\":\"false\",\"fecha\":\"01022023100130\",\"UT\":90000,\"S1\":30000,\"S2\":60000,\"VMAX\":\"150.0\",\"fix\":1.5}]')");
		File zip = new File(Environment.getExternalStorageDirectory(), "Laps/7/7-1.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("1.txt"));
			out.write("1;2;3\n".getBytes());
		}
		Menu menu = logIn(startAtInicio(), "piloto", "vuelta1", false);
		assertEquals(menu.getString(R.string.Menu_inicio_vueltas_pendientes_texto), shadowOf(dialog()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		String ok = menu.getString(R.string.subida_correcta);
		Wait.until(() -> ok.equals(ShadowToast.getTextOfLatestToast()), 20000);
		List<Map<String, String>> sent = server.received("sesout.php");
		// The upload sends make 3 first and then make 4 to sesout.php, in that order.
		assertEquals("3", sent.get(0).get("make"));
		assertEquals("4", sent.get(1).get("make"));
		// A successful upload marks the session with Estado 1 and stores the server's id in IdWeb.
		assertEquals("1", row("SELECT Estado FROM Sesiones WHERE Id=7")[0]);
		assertTrue(Integer.parseInt(row("SELECT IdWeb FROM Sesiones WHERE Id=7")[0]) > 0);
	}

	/** The login reply is id||||version: the id is stored for the user, the version decides the banner. */
	@Test
	public void theLoginReplySetsTheUserIdAndVersion() throws Exception {
		server.close();
		// Restarts the server on a copy of its data with user 9 appended; the leading newline puts
		// the row on a line of its own even if the file lacks a final newline.
		server = StandInServer.start(ServerData.withRows("users.txt", "\n9|pro|pro@mail.example|clave9|2\n"));
		Menu menu = logIn(startAtInicio(), "pro", "clave9", false);
		assertEquals(9, Globales.getId_Usuario());
		assertEquals(2, Globales.getVERSION());
		assertEquals("9", row("SELECT id_usuario FROM Usuario WHERE id=1")[0]);
		// Version 2 from the reply hides the banner that version 0 shows.
		assertEquals(View.GONE, menu.findViewById(R.id.Anuncio).getVisibility());
		assertFalse(Globales.isContinuo());
	}

	/** A login as another user than the remembered one forgets the last circuit and vehicle and empties the vehicle tables. */
	@Test
	public void switchingUserClearsTheVehicleTables() {
		// Registering bea and logging off leaves a different user to be replaced by piloto's
		// login, which is remembered.
		Menu menu = logIn(logOff(register(startAtInicio(), "bea", "bea@example.com", "clave3")), "piloto", "vuelta1", true);
		String[] tables = { "Coches", "Motos", "Karts", "Setups", "Unidades" };
		for (String t : tables)
			db().execSQL("INSERT INTO " + t + " (id, name) VALUES (1, 'x')");
		// The last circuit and vehicle choices, which a switch of user must forget.
		prefs.edit().putInt("UltimoCir", 4).putInt("UltimoCar", 1).putInt("UltimoCarTipe", 1).commit();
		// the same user (in any case) keeps them
		menu = logIn(logOff(menu), "PILOTO", "vuelta1", true);
		assertEquals("1", row("SELECT count(*) FROM Coches")[0]);
		assertEquals(4, prefs.getInt("UltimoCir", 0));
		// Logging in as bea, a different user from the remembered piloto, empties every table and
		// resets the choices.
		logIn(logOff(menu), "bea", "clave3", true);
		for (String t : tables)
			assertEquals(t, "0", row("SELECT count(*) FROM " + t)[0]);
		// Each key defaults to -1 when absent, so a removed key lowers the sum; the test expects
		// all three to add up to 0.
		assertEquals(0, prefs.getInt("UltimoCir", -1) + prefs.getInt("UltimoCar", -1) + prefs.getInt("UltimoCarTipe", -1));
	}

	@Test
	public void createUserChecksEachField() {
		Inicio inicio = startAtInicio();
		inicio.findViewById(R.id.textView1).performClick();
		CreateUser c = next(inicio, CreateUser.class);
		for (String ok : new String[] { "user@example.com", "john.doe@example.com", "user@sub.domain.org", "name@uni.edu.es", "jo@a1.io",
				"jean-luc@example.com", "jo@x.io" })
			assertTrue(ok, c.isEmail(ok));
		for (String bad : new String[] { "jo@example,com", "jo@examplexcom", "jo@example", "@example.com", "jo@example.c" })
			assertFalse(bad, c.isEmail(bad));
		assertTrue(c.isNick("a_9"));
		// Rejected nicks: a single character, a hyphen and a non-ASCII letter.
		assertFalse(c.isNick("a") || c.isNick("a-b") || c.isNick("ñu"));
		// each field is checked when it loses focus
		fillCreateUser(c, "a", "jo@example,com", "abc", "abd");
		// Focus loss is fired by calling each field's listener directly with false, since setText
		// moves no focus.
		for (int id : new int[] { R.id.editText1, R.id.EditText01, R.id.editText2, R.id.EditText02 })
			c.findViewById(id).getOnFocusChangeListener().onFocusChange(c.findViewById(id), false);
		assertEquals(c.getString(R.string.CreateUser_Error_1), error(c, R.id.editText1));
		assertEquals(c.getString(R.string.CreateUser_Error_2), error(c, R.id.EditText01));
		assertEquals(c.getString(R.string.CreateUser_Error_3), error(c, R.id.editText2));
		assertEquals(c.getString(R.string.CreateUser_Error_4), error(c, R.id.EditText02));
		// With errors still on the fields, the button only toasts and sends nothing.
		c.findViewById(R.id.button1).performClick();
		assertEquals(c.getString(R.string.CreateUser_Error_Boton), ShadowToast.getTextOfLatestToast());
		// right fields but the terms not accepted
		fillCreateUser(c, "ana_2", "ana@example.com", "clave", "clave");
		((CheckBox) c.findViewById(R.id.CheckBox1)).setChecked(false);
		c.findViewById(R.id.button1).performClick();
		assertEquals(c.getString(R.string.CreateUser_Error_Terminos), ShadowToast.getTextOfLatestToast());
		// Neither attempt reached newpinpin.php, the registration request.
		assertEquals(0, server.received("newpinpin.php").size());
		click(c, R.id.textView5);
		// The terms page URL ends with the current language number from Globales.getIdioma.
		assertEquals("https://www.trackapp.example/terms/" + Globales.getIdioma(), started(c).getDataString());
	}

	// The app's way from one screen to the next ------------------------------------------------------

	private PreInicio launch() {
		// Each call builds a fresh PreInicio, the way a new start from the launcher would.
		return Robolectric.buildActivity(PreInicio.class).setup().get();
	}

	private Inicio startAtInicio() {
		// Setting bienvenido to 1 makes PreInicio skip the welcome.
		prefs.edit().putInt("bienvenido", 1).commit();
		return next(launch(), Inicio.class);
	}

	private Menu logIn(Inicio inicio, String user, String password, boolean remember) {
		type(inicio, R.id.editText1, user);
		type(inicio, R.id.editText2, password);
		((CheckBox) inicio.findViewById(R.id.checkBox1)).setChecked(remember);
		inicio.findViewById(R.id.button1).performClick();
		// The login's outcome arrives after the server replies, so next waits for Menu to be
		// started.
		return next(inicio, Menu.class);
	}

	private static Inicio logOff(Menu menu) {
		menu.findViewById(R.id.logOff).performClick();
		// Fails unless log off starts Inicio.
		return next(menu, Inicio.class);
	}

	private Menu register(Inicio inicio, String nick, String mail, String password) {
		inicio.findViewById(R.id.textView1).performClick();
		CreateUser c = fillCreateUser(next(inicio, CreateUser.class), nick, mail, password);
		c.findViewById(R.id.button1).performClick();
		return next(c, Menu.class);
	}

	private CreateUser fillCreateUser(CreateUser c, String nick, String mail, String password) {
		fillCreateUser(c, nick, mail, password, password);
		((CheckBox) c.findViewById(R.id.CheckBox1)).setChecked(true);
		return c;
	}

	private CreateUser fillCreateUser(CreateUser c, String nick, String mail, String password, String again) {
		type(c, R.id.editText1, nick);
		type(c, R.id.EditText01, mail);
		type(c, R.id.editText2, password);
		type(c, R.id.EditText02, again);
		return c;
	}

	/** Waits for the activity that from starts, then starts it as Android would. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Some screens start the next activity only after a server reply, hence the wait; peek
		// leaves the intent queued so that the get below consumes it.
		Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null, 15000);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// Building from the started intent hands its extras and data to the next screen.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static Intent started(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails the test when the screen started nothing.
		assertNotNull(intent);
		return intent;
	}

	private String service() {
		// Consumes the oldest started service intent, so successive calls read the services in the
		// order they were started.
		Intent i = shadowOf(app).getNextStartedService();
		return i.getComponent().getClassName() + " " + i.getAction();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String error(Activity a, int id) {
		CharSequence e = ((EditText) a.findViewById(id)).getError();
		// Null when the field shows no error.
		return e == null ? null : e.toString();
	}

	private static int icon(ImageButton b) {
		// The resource id the button's current drawable was created from, so icons compare as
		// R.drawable ids.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	private static void press(int button) {
		dialog().getButton(button).performClick();
		// Idling the main looper runs the work that the button posts, such as starting the next
		// activity or dismissing the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// Waits for a dialog that is showing, since some dialogs appear only after background work
		// finishes.
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static MyDb db() {
		return ApplicationController.getInstance().getDatabase();
	}

	private static String[] row(String sql) {
		Cursor c = db().rawQuery(sql);
		// Only the first row is read, and the query must return at least one row.
		assertTrue(sql, c.moveToFirst());
		String[] r = new String[c.getColumnCount()];
		for (int i = 0; i < r.length; i++)
			r[i] = c.getString(i);
		c.close();
		return r;
	}
}
