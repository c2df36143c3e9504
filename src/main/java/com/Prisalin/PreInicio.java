/*
 * Loads the remembered user, language, user version and basic options from the local database into
 * Globales, then posts the stored credentials to the login URL with a RequestFuture as both
 * listener and error listener. While that request runs, one of two paths continues: if the
 * "bienvenido" preference is 0, Bienvenido opens after 3 s without reading the response; otherwise
 * TimeOut waits on the future and opens Menu for a positive user id, or Inicio in every other
 * case. The Continua flag is cleared on back, and both paths check it before starting a screen.
 * The GPS provider and two services are also told to stop.
 */
package com.Prisalin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.widget.ImageView;

import com.Prisalin.gps.BluetoothGpsProviderService;
import com.Prisalin.util.mLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PreInicio extends Activity {

	/**
	 * Created when the class loads; only the delayed Bienvenido start is posted to it.
	 */
	final static Handler mHandler = new Handler();
	/**
	 * Filled from Usuario row id=1 when it is remembered; otherwise it stays "" and is still sent
	 * in the login request.
	 */
	static String usuario;
	static String contraseña;
	final static String LOG_TAG = "LOGIN";
	final static String Iconos = "iconos";
	static ProgressDialog pd;
	static MyDb db;
	static ImageView cargar, cargar1;
	static boolean check;
	static int error = 0;
	static boolean Recordado = false;
	/**
	 * Checked by the delayed runnable and by onPostExecute; once false, neither of them opens a
	 * screen.
	 */
	boolean Continua = true;
	/**
	 * Shared between the login request and TimeOut; it completes with the response body or with
	 * the Volley error.
	 */
	static RequestFuture<String> future;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationController.getInstance().setLeng();
		super.onCreate(savedInstanceState);
		// Starts at -1, so the TiposUser query below uses -1 unless a remembered row replaces it.
		Globales.setId_Usuario(-1);
		// requestWindowFeature must run before setContentView or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		setContentView(R.layout.preinicio);
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		// Bloqueo debug acra
		SharedPreferences.Editor editor = prefs.edit();
		// Writes back the stored value (false if absent), so the key always exists after this
		// point.
		editor.putBoolean("acra.enable", prefs.getBoolean("acra.enable", false));
		editor.commit();
		Globales.setDebug(prefs.getBoolean("acra.enable", false));

		db = ApplicationController.getInstance().getDatabase();
		Cursor c;

		usuario = "";
		contraseña = "";
		check = false;

		if (db.isOpen()) {
			// Carga el ultimo usuario
			c = db.rawQuery("SELECT nombre, contraseña, recordar, id_usuario FROM Usuario WHERE recordar=1 and id=1");
			if (c.moveToFirst()) {
				if (c.getInt(2) == 1) {
					usuario = c.getString(0);
					contraseña = c.getString(1);
					Recordado = true;
					check = true;
					Globales.setId_Usuario(c.getInt(3));
				}
			}
			c.close();

			// Comprobar idioma
			c = db.rawQuery("SELECT id FROM Idiomas WHERE Android='" + Locale.getDefault().getLanguage() + "'");
			if (c.moveToFirst()) {

				mLog.SendLog("idioma", Locale.getDefault().getLanguage() + "//" + c.getInt(0));

				Globales.setIdioma(c.getInt(0));

			} else {
				Globales.setIdioma(3);
			}
			c.close();
			// Usuario Normal o PRO
			c = db.rawQuery("SELECT Version FROM TiposUser WHERE User=" + Globales.getId_Usuario());
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					mLog.SendLog("User Version", c.getInt(0) + "");
					Globales.setVERSION(c.getInt(0));
				}
			}
			c.close();

			// Cargar datos de opciones basicas
			c = db.rawQuery("SELECT id, solo, online, unidades, bloqueo, brillo FROM Opciones WHERE id=1");
			if (c.moveToFirst()) {
				Globales.setO_Solo(c.getInt(1));
				Globales.setO_Online(c.getInt(2));
				Globales.setO_Unidad(c.getInt(3));
				Globales.setO_Bloqueo(c.getInt(4));
				Globales.setO_Brillo(c.getInt(5));
			}
			c.close();

			int currentapiVersion = Build.VERSION.SDK_INT;

			mLog.SendLog("Api ver android", "-" + currentapiVersion + "-");

			// Below API 11 this forces O_Solo to 2 and replaces the value just loaded from
			// Opciones.
			if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
				Globales.setO_Solo(2);
			}
		} // Fin Open BD

		Continua = true;

		Calendar cal = Calendar.getInstance();
		// Offset in minutes; e.g. ZONE_OFFSET 3600000 ms plus DST_OFFSET 3600000 ms gives 7200000
		// / 60000 = 120.
		int gmt = (cal.get(Calendar.DST_OFFSET) + cal.get(Calendar.ZONE_OFFSET)) / (1000 * 60);

		mLog.SendLog("GMT", gmt + "");

		Globales.setGmt(gmt);

		future = RequestFuture.newFuture();
		StringRequest postRequest = new StringRequest(Request.Method.POST, Globales.getPhpLogin(), future, future) {

			@Override
			protected Map<String, String> getParams() {

				// Volley calls getParams when it builds the body, so it reads the static
				// credentials set above; "||||" is the same separator TimeOut splits on.
				String credenciales = usuario + "||||" + contraseña;

				Map<String, String> params = new HashMap<String, String>();

				// Cifrado
				params.put("id", "" + Api.encrypt(credenciales));
				params.put("api", "" + Globales.getApi());
				// Cir
				SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				// Sends the last stored "UltimoCir", or 0 if none has been stored.
				params.put("id_cir", "" + prefs.getInt("UltimoCir", 0));
				params.put("lang", "" + Globales.getIdioma());
				return params;
			}

			@Override
			public Priority getPriority() {
				return Priority.IMMEDIATE;
			}

		};

		// Each attempt times out after 5000 ms; retries and backoff use Volley's defaults.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

		ApplicationController.getInstance().addToRequestQueue(postRequest, LOG_TAG);

		// On the welcome path the request is still queued, but its response is never read.
		if (prefs.getInt("bienvenido", 0) == 0) {

			mHandler.postDelayed(new Runnable() {
				public void run() {
					// not after the user has left with back
					if (!Continua)
						return;
					Intent myIntent = new Intent(getBaseContext(), Bienvenido.class);
					startActivity(myIntent);
					finish();
				}
			}, 3000);
		} else {
			new TimeOut().execute(0);
		}

		// Parar los posibles servicios iniciados
		try {
			// The GPS provider is stopped by sending it a STOP action through startService; any
			// exception from these calls is ignored.
			Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
			mI.setAction("com.Prisalin.gps.intent.STOP_GPS_PROVIDER");
			startService(mI);
			stopService(new Intent(this, Servicio.class));
			stopService(new Intent(this, ServicioTramos.class));
		} catch (Exception e) {

		}
	}

	/**
	 * finish() keeps back from returning to this screen.
	 */
	private void IraInicio() {

		Intent myIntent = new Intent(getBaseContext(), Inicio.class);
		startActivity(myIntent);
		finish();

	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	/**
	 * Waits 1 s, then up to getTimeOut() - 1000 ms for the response, so the total wait is about
	 * getTimeOut(). A timeout, network error or interruption yields null, which leads to Inicio
	 * unless the user has left with back.
	 */
	private class TimeOut extends AsyncTask<Integer, Integer, String> {

		protected String doInBackground(Integer... params) {
			String resultado = null;
			try {
				Thread.sleep(1000);
				resultado = future.get(Globales.getTimeOut() - 1000, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace();
				resultado = null;
			}
			return resultado;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result == null) {

				if (Continua)
					IraInicio();

			} else {

				try {
					// Bloqueo del back!

					if (Continua) {
						mLog.SendLog("Resultado Login11-->", result);

						// The decrypted text is split on a literal "||||", with each pipe escaped
						// for the regex; fields are [0] user id, [1] version, [2] a flag, [3]
						// dialog text.
						result = Api.decrypt(result);
						String[] datos = result.split("\\|\\|\\|\\|");
						mLog.SendLog("Resultado Login22-->", result);

						// A non-numeric field or a missing datos[1] throws, and the catch below
						// sends the user to Inicio.
						if (Integer.parseInt(datos[0]) > 0) {
							Globales.setUsuario(usuario);
							Globales.setContraseña(contraseña);

							Globales.setId_Usuario(Integer.parseInt(datos[0]));

							Globales.setVERSION(Integer.parseInt(datos[1]));
							// Stores the id the server returned into local row id=1.
							db.execSQL("UPDATE Usuario SET id_usuario=" + Integer.parseInt(datos[0]) + " WHERE id=1");

							// Dialogo
							if (datos.length > 3) {

								Globales.setDialigo(datos[3]);

								if (datos[2].equals("0")) {
									Globales.setContinuo(true);
								}

							}

							Intent myIntent = new Intent(getBaseContext(), Menu.class);
							startActivity(myIntent);
							finish();
						} else {

							IraInicio();
						}

					}
				} catch (Exception e) {

					IraInicio();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			// Clears Continua so a pending onPostExecute or the first run's delayed start does not
			// open another screen.
			synchronized (this) {
				Continua = false;
			}
			finish();

		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds the drawables under the root layout once the activity is gone.
		Api.unbindDrawables(findViewById(R.id.layoutrela));
		System.gc();

	}

}
