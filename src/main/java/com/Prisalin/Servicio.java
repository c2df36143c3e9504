/*
 * Times laps from GPS fixes as an Android foreground service, then logs, stores and uploads each
 * lap. onCreate resets the shared static state, registers motion sensors, opens a Sesiones row
 * through CrearSesion and starts GPSManager, whose onGPSUpdate queues each fix, paired with the
 * previous one, into Cola. HiloVueltas drains Cola and asks Cruce whether each step crossed the
 * finish line or a sector line. It then interpolates the crossing time, appends pipe-separated
 * rows to the current lap's writer in Archivos and posts live-timing data. On each finish crossing
 * it records the closed lap in FicheroCreados, HiloFicheros zips and uploads pending laps,
 * RespuestaVuelta marks the confirmed ones and saveData writes the summary row. Most state is
 * static and shared between these threads, with Servicio.class as the lock around FicheroCreados.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.Prisalin.util.CardanLinearAcceleration;
import com.Prisalin.util.LPFWikipedia;
import com.Prisalin.util.LowPassFilter;
import com.Prisalin.util.MeanFilter;
import com.Prisalin.util.mLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ResponseHandler;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.BasicResponseHandler;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.BasicHttpParams;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.params.HttpProtocolParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The service keeps nearly all of its state in static fields, so onCreate and onDestroy both call
 * inicioVariables to reset it. Only myManager and the sector times _s1 and _s2 belong to the
 * instance.
 */
@SuppressWarnings("JavaDoc")
@SuppressLint({ "UseValueOf", "SimpleDateFormat" })
public class Servicio extends Service implements GPSCallback {

	// Listener for timing events raised by HiloVueltas, CrearSesion and LanzoSession; every call
	// site checks SCambioTiempos for null first.
	@SuppressWarnings("SameReturnValue")
	interface ServicioCambioTiempos {
		/**
		 * Receives 1 after sector one, 2 after sector two and 3 after a counted finish crossing,
		 * the same value just passed to Globales.setComprobante.
		 */
		void onCambioTiempos(int posicion);

		/**
		 * Raised after a new reference time and its label were loaded, either from the database in
		 * CrearSesion or from the server reply in LanzoSession.
		 */
		void onCambioTiemposNick();

		/**
		 * Receives the lap counter after it was incremented, so 1 means the first timed lap has
		 * just started.
		 */
		void onCambioVuelta(int vuelta);

		/**
		 * Raised when a finish crossing after the first one is not counted, which happens only in
		 * official mode when less than 60% of the circuit length was driven since the last
		 * crossing.
		 */
		void avisoVueltaErronea();

	}

	// Called by the Recreate runnable once the vehicle has stayed slow for the reset delay after
	// at least one finish crossing.
	interface Recreate {
		void onRecreate();
	}

	// Loaded from "MisPreferencias" in inicioVariables and read for the live-position interval,
	// the envio10s switch, the last circuit and the Bluetooth device name.
	static SharedPreferences mPreferences;

	// Created in CrearSesion and used for every asynchronous post. HttpRespuesta handles lap
	// uploads; HttpRespuestaLive handles live timing, whose replies are only logged when they
	// finish.
	static AsyncHttpClient client;
	static AsyncHttpResponseHandler HttpRespuesta;
	static AsyncHttpResponseHandler HttpRespuestaLive;

	public static ServicioCambioTiempos SCambioTiempos = null;
	public static Recreate mRecreate = null;

	// Set first in onCreate because inicioVariables and HiloFicheros both need a Context.
	static Context cntx;
	// Milliseconds of fix gaps summed since the last periodic position post; HiloVueltas resets it
	// to zero once it reaches the tiempo_live interval.
	private static int timeSend;

	static final byte forzada = 0x0;

	// Shared database obtained from ApplicationController in onCreate and used by CrearSesion,
	// LanzoSession, saveData and onDestroy.
	static MyDb db;
	static HiloVueltas myProceso_Vueltas;
	static HiloFicheros myProceso_Ficheros;
	// Local Sesiones id, one above the largest existing id. It is also the folder name under Laps
	// for this session's zip files.
	static int SS_ID;

	// Previous GPS fix. Each queued ValoresVuelta pairs the new location with it, so HiloVueltas
	// can treat the two as one segment.
	static Location Ti = null;
	// Pending fixes. onGPSUpdate appends while holding the myProceso_Vueltas lock, and HiloVueltas
	// removes the head only after processing it.
	static ArrayList<ValoresVuelta> Cola;
	// Crossing times in milliseconds, counted from Globales.getTiempoRestaGPS: ultimoT for the
	// last finish crossing, S1 and S2 for the sector lines.
	static long ultimoT = 0, S1 = 0, S2 = 0;
	// Lap counter and index into Archivos. 0 is the run-up before the first finish crossing, and
	// each finish crossing closes file vuelta and opens file vuelta + 1.
	static int vuelta = 0;
	// GPS time of the last finish crossing; another finish crossing counts only when it comes more
	// than 5000 ms later. The first fix sets it 5001 ms before its own time, so the very first
	// crossing is not blocked.
	static long tControl = 0;
	// Metres driven since the last finish crossing, compared against 60% of the circuit length in
	// official mode.
	private static double mDistanciaVueltas;
	// Laps already stored for the same sesion_sesion group; SubirFicheros adds this to the lap
	// number to send total_lap.
	private static int MaxVueltas;
	// Run number taken from each upload reply and stored by saveData as id_Tanda.
	static int Tanda = 0;
	static boolean envio10s = true;
	// Start stamp in ddMMyyyyHHmmss form. It is stored in the Sesion column, where a later
	// CrearSesion reads it back to decide whether to join a group, and it is sent as tanda_local.
	static String FechaST;
	// Seven decimals with a dot separator and no grouping, set in onCreate, so crossing-point
	// coordinates in lap files do not depend on the device locale.
	private static DecimalFormat df;
	// One VueltasEstado per recorded lap. HiloFicheros zips those not yet compressed,
	// SubirFicheros posts those not yet confirmed, RespuestaVuelta confirms them and saveData
	// summarises them.
	static ArrayList<VueltasEstado> FicheroCreados;
	// Open writer per lap index, set to null once its file was zipped or discarded; list positions
	// follow the lap counter vuelta.
	static ArrayList<OutputStreamWriter> Archivos;
	static int Sesion_Sesion = 0;
	// Top speed of the current lap, converted with the first unit multiplier and reset at each
	// finish crossing.
	static double velocidadMAX = 0;

	private static GPSManager gpsManager = null;

	// Latest accelerometer and magnetometer vectors, overwritten in place by mySensorListener.
	private static float[] magnetic = new float[3];
	private static float[] acceleration = new float[3];

	// Built only by initFilters, which runs only when the device reports a compass.
	private static LowPassFilter lpfAcceleration;
	private static LowPassFilter lpfMagnetic;
	private static MeanFilter meanFilterAcceleration;
	private static MeanFilter meanFilterMagnetic;
	private static CardanLinearAcceleration cardanLinearAcceleration;

	// Used when the device has a compass. Each event overwrites its own vector, then both vectors
	// go through cardanLinearAcceleration and the result is published with Globales.setXYZ, which
	// onGPSUpdate snapshots into each queued fix.
	private static final SensorEventListener mySensorListener = new SensorEventListener() {

		@Override
		public synchronized void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				System.arraycopy(event.values, 0, acceleration, 0,
						event.values.length);
			}
			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				System.arraycopy(event.values, 0, magnetic, 0, event.values.length);
			}
			Globales.setXYZ(cardanLinearAcceleration.addSamples(acceleration, magnetic));
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// Kept so that onDestroy can unregister the listeners registered in onCreate.
	private SensorManager myManager;

	// Fallback when there is no compass: raw accelerometer values in m/s² are divided by 9.81 to
	// give g. With Orientacion 1 the axes pass through unchanged. Otherwise x and y swap and the
	// new y is negated, so values (2, 9.81, 0) become about (1, -0.204, 0).
	private static final SensorEventListener mySensorListener2 = new SensorEventListener() {

		@Override
		public synchronized void onSensorChanged(SensorEvent event) {

			if (Globales.Orientacion == 1) {
				double[] xyz = {event.values[0] / 9.81,
						event.values[1] / 9.81, event.values[2] / 9.81};
				Globales.setXYZ(xyz);
			} else {

				double[] xyz = {event.values[1] / 9.81,
						(event.values[0] / 9.81) * -1, event.values[2] / 9.81};
				Globales.setXYZ(xyz);
			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

	};

	// Compresses finished lap files and then triggers the upload; one Thread object is reused for
	// the whole service.
	private static class HiloFicheros extends Thread {

		/**
		 * A Thread can only be started once. The first call starts it, and a call after it has
		 * ended runs its body directly on the caller's thread. A call while it is still running
		 * does nothing; the lap is handled by the next call, because run visits every uncompressed
		 * lap.
		 */
		public void Empezar() {
			if (getState() == Thread.State.NEW)
				super.start();
			else if (getState() == Thread.State.TERMINATED)
				run();
		}

		/**
		 * Compression happens under the Servicio.class lock, the same lock used when HiloVueltas
		 * appends to FicheroCreados and when RespuestaVuelta marks laps, so the list is not
		 * changed while it is iterated. The upload starts after that block ends, and only if
		 * Api.networkAvailable reports a network.
		 */
		public synchronized void run() {

			synchronized (Servicio.class) {
				// For lap N this turns /Laps/.tmp/N.txt into /Laps/<SS_ID>/<SS_ID>-N.zip holding
				// one entry named lap.txt, then nulls the lap's writer and deletes the text file.
				for (VueltasEstado V : FicheroCreados) {
					if (!V.isComprimido()) {
						mLog.SendLog("Hilo Ficheros", "proceso Vuelta" + V.getVuelta());
						String FicheroSalida = Environment
								.getExternalStorageDirectory().getPath() + "/Laps/"
								+ Servicio.SS_ID + "/" + Servicio.SS_ID + "-"
								+ V.getVuelta() + ".zip";

						try {
							// The writer must be closed first so that buffered rows, including the
							// FIN row, reach the text file before it is read.
							Servicio.Archivos.get(V.getVuelta()).close();
						} catch (IOException e1) {
							mLog.SendLog_e("Error Ficheros", e1.toString());
						}
						String inputFile = Environment.getExternalStorageDirectory()
								.getPath() + "/Laps/.tmp/" + V.getVuelta() + ".txt";
						try (FileInputStream in = new FileInputStream(inputFile);
								FileOutputStream out = new FileOutputStream(
										FicheroSalida)) {
							int len;
							byte[] b = new byte[512];

							ZipOutputStream zipOut = new ZipOutputStream(out);
							ZipEntry entry = new ZipEntry("lap.txt");

							zipOut.putNextEntry(entry);
							while ((len = in.read(b)) != -1) {
								zipOut.write(b, 0, len);
							}

							zipOut.closeEntry();
							zipOut.close();
							out.close();
							Servicio.Archivos.set(V.getVuelta(), null);

							new File(Environment.getExternalStorageDirectory()
									.getPath()
									+ "/Laps/.tmp/"
									+ V.getVuelta()
									+ ".txt").delete();
						} catch (Exception e1) {
							mLog.SendLog_e("Error Ficheros", e1.toString());
						}

						// Marked compressed even when zipping threw, so later runs do not try to
						// zip that lap again.
						V.SetComprimido(true);
					}
				}
			}

			if (Api.networkAvailable(cntx)) {
				SubirFicheros();

				mLog.SendLog("Sube", "La red esta conectada");
			}
		}
	}

	// Rewrites the Sesiones row SS_ID from FicheroCreados. The best lap is the smallest lap time,
	// kept with its own sector times, and Estado is 1 only when every counted lap is confirmed;
	// all counted laps go into tandas as a JSON array. For laps of 65000 and 63000 ms, one of them
	// unconfirmed, it writes MejorT 63000, Vueltas 2 and Estado 0. Errors are only printed.
	private static synchronized void saveData() {
		try {

			byte paso = 0;

			String VueltasString = "[";
			byte EstadoSub = 1;
			int TempVuelta = 0;
			long MjT = 0, MjS1 = 0, MjS2 = 0;

			for (VueltasEstado V : FicheroCreados) {
				// getUlTimpo is the lap time in ms; laps of 5000 ms or less are left out of the
				// array, the best time and the count.
				if (V.getUlTimpo() > 5000) {

					// paso turns on after the first object is written, so each later object is
					// preceded by a comma.
					if (paso == 1) {
						VueltasString = VueltasString + ",";
					}

					if (V.getEstado() == false)
						EstadoSub = 0;

					// estado and VMAX are written as JSON strings, the other fields as numbers.
					VueltasString = VueltasString + "{\"vuelta\":"
							+ V.getVuelta() + ",\"estado\":\""
							+ new Boolean(V.getEstado()).toString()
							+ "\",\"fecha\":\"" + V.getFecha() + "\","
							+ "\"UT\":" + V.getUlTimpo() + ",\"S1\":"
							+ V.getS1Tiempo() + ",\"S2\":" + V.getS2Tiempo()
							+ ",\"VMAX\":\"" + V.getvMAX() + "\",\"fix\":"
							+ V.getFix() + "}";

					// MjT 0 means no lap has been taken yet, so the first counted lap seeds the
					// best time before smaller ones replace it.
					if (MjT == 0) {
						MjT = V.getUlTimpo();
						MjS1 = V.getS1Tiempo();
						MjS2 = V.getS2Tiempo();
					} else if (V.getUlTimpo() < MjT) {
						MjT = V.getUlTimpo();
						MjS1 = V.getS1Tiempo();
						MjS2 = V.getS2Tiempo();
					}

					TempVuelta++;
					paso = 1;
				}

			}
			VueltasString = VueltasString + "]";
			// MejorT, S1, S2
			db.execSQL("UPDATE Sesiones SET MejorT=" + MjT + ", S1=" + MjS1
					+ ", S2=" + MjS2 + ", Vueltas=" + TempVuelta + ", Estado="
					+ EstadoSub + ", id_Tanda=" + Tanda + ", tandas='"
					+ VueltasString + "' WHERE Id=" + SS_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Converts a speed with the first unit multiplier, whatever unit is selected. Lap files, live
	// posts and velocidadMAX use this form.
	private static double convertSpeed(double speed) {
		return speed * Globales.HOUR_MULTIPLIER * Globales.UNIT_MULTIPLIERS[0];
	}

	// Same conversion, but with the multiplier picked by Globales.getO_Unidad; used only for the
	// on-screen speed set in onGPSUpdate.
	private static double convertSpeed2(float speed) {

		return speed * Globales.HOUR_MULTIPLIER * Globales.UNIT_MULTIPLIERS[Globales.getO_Unidad()];

	}

	// Re-posts every lap not yet confirmed each time it runs. Without a web session id, it asks
	// for one first. LanzoSession calls back here once it has one, if vuelta > 1.
	private static synchronized void SubirFicheros() {
		// Being static synchronized, it holds the Servicio.class lock for the whole loop. Each
		// post uses make=2 and goes to HttpRespuesta, whose replies reach RespuestaVuelta.
		// total_lap adds MaxVueltas, so lap 3 after 10 stored laps in the group is sent as 13.
		if (Globales.getSesion() > 0) {
			if (FicheroCreados.size() > 0) {
				mLog.SendLog("Ficheros creados Tamaño Actual==", ""
						+ FicheroCreados.size());

				for (VueltasEstado V : FicheroCreados) {
					if (V.getEstado() == false) {
						String Filein = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/Laps/"
								+ Servicio.SS_ID
								+ "/"
								+ Servicio.SS_ID
								+ "-"
								+ V.getVuelta()
								+ ".zip";
						RequestParams paramet = new RequestParams();
						File myFile = new File(Filein);

						try {
							// RequestParams.put with a File throws FileNotFoundException when the
							// zip is absent. That lap is then skipped for this round and reported
							// silently to ACRA, and the loop goes on.
							paramet.put("file", myFile);
							paramet.put("lap", "" + V.getVuelta());
							paramet.put("total_lap", ""
									+ (V.getVuelta() + MaxVueltas));
							paramet.put("session", "" + Globales.getSesion());
							paramet.put("make", "2");
							paramet.put("gmt", "" + Globales.getGmt());
							paramet.put("fecha", "" + V.getFecha());
							paramet.put("setup", "" + Globales.getSetup());
							paramet.put("tanda", "" + Tanda);
							paramet.put("tanda_local", FechaST);
							paramet.put("model", Build.MODEL);
							paramet.put("release", Build.VERSION.RELEASE);
							paramet.put("fix", "" + V.getFix());
							String devicename = "-";

							// The Bluetooth device name is sent only when the ServicioGPS
							// preference is on; otherwise the value is "-".
							if(mPreferences.getBoolean("ServicioGPS", false)){
								devicename = mPreferences.getString("nombre_dispositivo_bluetooth", "-");
							}
							paramet.put("bluetooth", devicename);
							client.post(Globales.getPhpSesion(), paramet,
									HttpRespuesta);
							// Pauses 100 ms between lap posts while still holding the class lock,
							// so RespuestaVuelta and HiloFicheros wait until all posts are queued.
							Thread.sleep(100);
						} catch (FileNotFoundException e) {
							mLog.SendLog("Error al crear envio de vuelta1", e.toString());
							e.printStackTrace();
							ACRA.getErrorReporter().handleSilentException(e);
						} catch (Exception e) {
							mLog.SendLog("Error al crear envio de vuelta2", e.toString());

							e.printStackTrace();
							ACRA.getErrorReporter().handleSilentException(e);

						}

					}

				}

			}

		} else {
			ObtenerIdWeb();
		}

	}

	// LanzoSession makes a blocking HTTP call, so it runs on a fresh thread each time.
	private static void ObtenerIdWeb() {
		new Thread(LanzoSession).start();
	}

	// Asks the server for a web session with make=1 plus user, vehicle, track, mode and device
	// data, then parses the JSON reply. Timeouts, error statuses and replies that are not JSON are
	// only logged, which leaves the session at 0 for the next SubirFicheros to request again.
	static final Runnable LanzoSession = new Runnable() {

		@Override
		public void run() {

			try {

				ResponseHandler<String> res = new BasicResponseHandler();
				HttpPost httppost = new HttpPost(Globales.getPhpSesion());
				HttpParams param = new BasicHttpParams();

				// The body charset and the connect and read timeouts are set here, the timeouts
				// from Globales.getTimeOut; Nagle's algorithm is turned off.
				HttpProtocolParams.setContentCharset(param, "UTF-8");

				// Timeouts de la connexión y socket
				HttpConnectionParams.setConnectionTimeout(param,
						Globales.getTimeOut());
				HttpConnectionParams.setSoTimeout(param, Globales.getTimeOut());
				HttpConnectionParams.setTcpNoDelay(param, true);

				DefaultHttpClient httpclient = new DefaultHttpClient(param);
				// Añadimos parametros
				List<NameValuePair> nameValuePairs = new ArrayList<>();
				nameValuePairs.add(new BasicNameValuePair("make", "1"));
				nameValuePairs.add(new BasicNameValuePair("user", Globales
						.getId_Usuario() + ""));
				nameValuePairs.add(new BasicNameValuePair("veh", Globales
						.getId_Vehiculo() + ""));
				nameValuePairs.add(new BasicNameValuePair("track", mPreferences
						.getInt("UltimoCir", 0) + ""));
				nameValuePairs.add(new BasicNameValuePair("gmt", Globales
						.getGmt() + ""));
				nameValuePairs
						.add(new BasicNameValuePair("type", Globales
								.getId_Tipo_Veh()
								+ ""));
				nameValuePairs.add(new BasicNameValuePair("mode", Globales
						.getTipo_Vuelta_Tiempo() + ""));
				nameValuePairs.add(new BasicNameValuePair("class", Globales
						.getComparacion_Tiempos() + ""));
				nameValuePairs.add(new BasicNameValuePair("secret", Globales
						.getPrivacidad() + ""));
				nameValuePairs
						.add(new BasicNameValuePair("fecha", FechaST));
				nameValuePairs
						.add(new BasicNameValuePair("model", Build.MODEL.replace("'", "´")));
				nameValuePairs.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
				String devicename = "-";

				if(mPreferences.getBoolean("ServicioGPS", false)){
					devicename = mPreferences.getString("nombre_dispositivo_bluetooth", "-");
				}
				nameValuePairs.add(new BasicNameValuePair("bluetooth", devicename));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				// BasicResponseHandler returns the body as text and throws for status codes of 300
				// and above, which ends in the catch.
				String result = httpclient.execute(httppost, res);
				httpclient.getConnectionManager().shutdown();
				mLog.SendLog("resultado de simple", result);
				JSONObject jsonObj = new JSONObject(result);

				if (jsonObj.getInt("sesion") > 0) {

					// The database may already be closed when the reply arrives; then neither the
					// row nor Globales is updated.
					if (db.isOpen()) {
						// The IdWeb column and Globales take the id only while no web session is
						// set, so a later reply cannot replace the first one.
						if (Globales.getSesion() < 1)
							db.execSQL("UPDATE Sesiones SET IdWeb="
									+ jsonObj.getInt("sesion") + " WHERE id="
									+ Servicio.SS_ID);

						if (Globales.getSesion() < 1)
							Globales.setSesion(jsonObj.getInt("sesion"));

						// actualizacion de tiempos si hay vuelta lanzada
						if (jsonObj.getInt("vuelta") > 0) {

							// When the reply reports a lap in "vuelta", the first element of
							// "tiempos" becomes the reference. Its tiempo, s1 and s2 go to
							// setMejoresTodos, nick and veh form the label, and
							// setTiempoDefinido(true) lets HiloVueltas compare laps against it.
							jsonObj = jsonObj.getJSONArray("tiempos")
									.getJSONObject(0);

							Globales.setMejoresTodos(new long[]{
									jsonObj.getLong("tiempo"),
									jsonObj.getLong("s1"), jsonObj.getLong("s2")});
							Globales.settNombreTio(jsonObj.getString("nick")
									+ " - " + jsonObj.getString("veh"));

							if (SCambioTiempos != null)
								SCambioTiempos.onCambioTiemposNick();

							Globales.setTiempoDefinido(true);
						}
					}
				}

				// Only with a web id: without one SubirFicheros would ask for it again, endlessly.
				if (vuelta > 1 && Globales.getSesion() > 0)
					SubirFicheros();

			} catch (Exception e) {
				mLog.SendLog("Error crear sesion web", e.toString());

			}
		}
	};

	// Handles one lap-upload reply off the main thread, under the Servicio.class lock shared with
	// HiloFicheros and SubirFicheros. A positive "sesion", or one of the codes -6, -15 and -555,
	// confirms the lap named by "lap", so later SubirFicheros runs skip it; any other value leaves
	// it to be posted again. "tanda", when present, replaces Tanda, and its absence is ignored.
	private static class RespuestaVuelta extends
			AsyncTask<String, Float, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			synchronized (Servicio.class) {
				try {

					mLog.SendLog("Respuesta de Subida", params[0]);

					JSONObject jsonObj = new JSONObject(params[0]);

					if (jsonObj.getInt("sesion") > 0 ||
							jsonObj.getInt("sesion") == -6 ||
							jsonObj.getInt("sesion") == -15||
							jsonObj.getInt("sesion") == -555) {

						for (VueltasEstado V : FicheroCreados) {
							if (V.getVuelta() == jsonObj.getInt("lap")) {
								V.setEstado(true);
							}
						}

						try {
							Tanda = jsonObj.getInt("tanda");

						} catch (Exception e) {
						}

					}
				} catch (JSONException e) {
					mLog.SendLog("Error Decodificacion Json", e.toString());

					ACRA.getErrorReporter().handleSilentException(e);
				} catch (Exception e) {
					mLog.SendLog("Error al Procesar respuesta", e.toString());
					ACRA.getErrorReporter().handleSilentException(e);
				}
				return null;
			}
		}
	}

	// Non-static so it can use the instance fields _s1 and _s2. Its run drains Cola while holding
	// its own monitor, the same object onGPSUpdate locks when adding, so onGPSUpdate waits until a
	// drain ends.
	private class HiloVueltas extends Thread {

		public void run() {
			synchronized (this) {
				try {

					while (!Cola.isEmpty()) {

						// Items are read from the head and removed at the end of each pass. An
						// exception removes the head in the catch and ends this drain, leaving
						// later fixes for the next run.
						ValoresVuelta valores = Cola.get(0);
						double L2X1, L2X2, L2Y1, L2Y2, Tdirec, spe, acu = 0, Altitud = 0;
						// Location speeds are in m/s: speed belongs to the new fix and spe to the
						// previous one, and both are used to interpolate the speed at a line.
						double speed = valores.getL().getSpeed();
						double[] Aceleracion;
						L2X1 = valores.getLocalizacionOld().getLatitude();
						L2Y1 = valores.getLocalizacionOld().getLongitude();
						spe = valores.getLocalizacionOld().getSpeed();

						int Satelites;

						L2X2 = valores.getL().getLatitude();
						L2Y2 = valores.getL().getLongitude();

						String speedString = String
								.valueOf(convertSpeed(speed));
						acu = valores.getL().getAccuracy();

						// Heading of the step from the previous fix to the new one, which Cruce
						// checks against each line's direction.
						Tdirec = Globales.Angulo(L2X1, L2Y1, L2X2, L2Y2);

						Altitud = valores.getL().getAltitude();
						Satelites = valores.getL().getExtras().getInt("satellites");

						// T is getT minus getTA, the time span of this step in milliseconds. It is
						// used to interpolate crossing times and to advance timeSend.
						double T = valores.getT() - valores.getTA();
						double TiempoT = 0;
						Double v3;

						boolean controlPasado = false;

						Aceleracion = valores.getAcel();

						// A fix jittering back and forth across the finish line within 5000 ms of
						// the last crossing cannot start another lap.
						if (valores.getT() - tControl > 5000) {
							controlPasado = true;
						}

						// Step length. A NaN result is not added to the lap distance and counts as
						// 0.
						double dist2 = Globales.DistanciaEntre(L2X1, L2Y1, L2X2,
								L2Y2);

						if (!Double.isNaN(dist2))
							mDistanciaVueltas = mDistanciaVueltas + dist2;
						else
							dist2 = 0;

						// Cruce returns 1 for the finish line, 2 for sector one, 3 for sector two
						// and 0 otherwise, together with the crossing point.
						Resuelto QuePasa = Cruce(Tdirec, L2X1, L2Y1, L2X2, L2Y2);

						double dist = 0;
						if (QuePasa.getCruce() == 1 && controlPasado) {

							// es nueva vuelta
							mLog.SendLog("Cruza Meta", "");

							// At the first crossing, the previous fix time becomes the base
							// subtracted from every time written afterwards.
							if (vuelta == 0) {
								Globales.setTiempoRestaGPS(valores.getTA());
							}

							dist = Globales.DistanciaEntre(L2X1, L2Y1,
									QuePasa.getPuntoX(), QuePasa.getPuntoY());
							double dist3 = Globales.DistanciaEntre(QuePasa
									.getPuntoX(), QuePasa.getPuntoY(), L2X2, L2Y2);
							
							// The part of the step beyond the line is taken off this lap's
							// distance; mDistanciaVueltas is later reset to that part for the next
							// lap.
							if (!Double.isNaN(dist3))
								mDistanciaVueltas = mDistanciaVueltas - dist3;

							TiempoT = ((dist * T) / dist2);

							v3 = ((speed - spe) / dist2) * dist + spe;
							// Double.equals treats NaN as equal to NaN, so a NaN interpolation
							// falls back to the previous fix speed.
							if (v3.equals(Double.NaN))
								v3 = spe;

							tControl = valores.getT();

							// Crossing time relative to the base; when it is not positive, the
							// current fix time minus the base is used instead.
							ultimoT = (long) (valores.getTA() + TiempoT - Globales
									.getTiempoRestaGPS());

							if (ultimoT <= 0) {
								ultimoT = valores.getT() - Globales
										.getTiempoRestaGPS();
							}

							// The lap time is this crossing minus the previous one, so crossings
							// at 62000 and 125500 give 63500; the current crossing then becomes
							// the previous one.
							Globales.setUltimoTiempo(ultimoT
									- Globales.getAnteriorUT());
							Globales.setAnteriorUT(ultimoT);
							Globales.setTiempoResta(valores.getTI());

							/*
							 * En modo oficial la vuelta solo cuenta si se ha
							 * recorrido al menos el 60% de la longitud del
							 * circuito
							 */
							int comparacionDistancia = new Double(Globales.getLongCir() * 0.6).compareTo(mDistanciaVueltas);

							// The first crossing only starts lap 1 and is never counted. Later
							// crossings count unless official mode finds the distance too short.
							if (vuelta > 0
									&& ((comparacionDistancia <= 0 && Globales.isOficial()) || !Globales.isOficial())) {

								// primero controlo que haya una vuelta
								// definida, y logicamente mejor que la
								// Sesion
								if (Globales.getUltimoTiempo() >= Globales.getMejorTiempo()
										&& Globales.getTiempoDefinido()
										&& Globales.getMejorTiempo() != 0) {
									Globales
											.setDiferenciaTiempo(Globales
													.getUltimoTiempo()
													- Globales.getMejorTiempo());

									Globales.setComprobante(3);

									if (SCambioTiempos != null)
										SCambioTiempos.onCambioTiempos(3);

								} else {

									Globales.setTiempoDefinido(true);

									long MejorTT = Globales.getMejorTiempo();

									Globales
											.setMejoresTodos(new long[]{
													Globales.getUltimoTiempo(),
													_s1, _s2});

									if (MejorTT > 0)
										Globales
												.setDiferenciaTiempo(Globales
														.getUltimoTiempo()
														- MejorTT);
									else
										Globales.setDiferenciaTiempo(0);

									Globales.setComprobante(3);

									if (SCambioTiempos != null)
										SCambioTiempos.onCambioTiempos(3);

								}

							}else{
								if(vuelta > 0 && SCambioTiempos != null)
									SCambioTiempos.avisoVueltaErronea();
							}

							// A crossing writes one interpolated row twice: tagged FIN as the last
							// row of the closing lap, and tagged INICIO as the first row of the
							// new lap, followed by the current fix as a GPS row. Each row holds
							// time|lat|lon|speed|0|x|y|z|satellites|heading|accuracy|altitude|tag.
							try {
								// Primero cerramos la vuelta que esta saliendo
								Archivos.get(vuelta).write(
										ultimoT + "|" + df.format(
                                                QuePasa.getPuntoX()) + "|"
                                                + df.format(
                                                QuePasa.getPuntoY()) + "|"
												+ String.valueOf(convertSpeed
												(v3)) + "|0|"
										+ Aceleracion[0] + "|" + Aceleracion[1]
												+ "|" + Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec + "|"
												+ acu + "|" + Altitud
												+ "|FIN\r\n");

								Archivos.get(vuelta).flush();

								// ahora abrimos la siguiente vuelta
								Archivos
										.add(new OutputStreamWriter(
												new FileOutputStream(
														new File(
																Environment
																		.getExternalStorageDirectory()
																		.getPath()
																		+ "/Laps/.tmp/"
																		+ (vuelta + 1)
																		+ ".txt"))));

								Archivos.get(vuelta + 1).write(
										ultimoT
                                                + "|"
                                                + df.format(
                                                QuePasa.getPuntoX())
                                                + "|"
                                                + df.format(
                                                QuePasa.getPuntoY())
												+ "|"
												+ String.valueOf(convertSpeed
												(v3)) + "|0|"
										+ Aceleracion[0] + "|" + Aceleracion[1]
												+ "|" + Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec + "|"
												+ acu + "|" + Altitud
												+ "|INICIO\r\n");

								Archivos.get(vuelta + 1).write(
										(valores.getT() - Globales
												.getTiempoRestaGPS())
												+ "|"
												+ L2X2
												+ "|"
												+ L2Y2
												+ "|"
												+ speedString
												+ "|0|"
												+ Aceleracion[0]
												+ "|"
												+ Aceleracion[1]
												+ "|"
												+ Aceleracion[2]
												+ "|"
												+ Satelites
												+ "|"
												+ Tdirec
												+ "|"
												+ acu
												+ "|"
												+ Altitud
												+ "|GPS\r\n");
								Archivos.get(vuelta + 1).flush();

							} catch (IOException e1) {
								e1.printStackTrace();
							}

							// A counted lap is recorded for zipping and upload, with fix set to
							// the absolute GPS time of the crossing (ultimoT plus the base). The
							// append takes the Servicio.class lock because HiloFicheros and
							// SubirFicheros iterate this list.
							if (vuelta > 0
									&& (comparacionDistancia <= 0 && Globales
											.isOficial())) {
								synchronized (Servicio.class) {

									Date fechaActual = new Date();

									SimpleDateFormat formato = new SimpleDateFormat(
											"ddMMyyyyHHmmss");

									String fec = formato.format(fechaActual);

									try {
										FicheroCreados
												.add(new VueltasEstado(vuelta,
														false, fec, Globales
														.getUltimoTiempo(),
														Globales.getTiempoS1(),
														Globales.getTiempoS2(),
														velocidadMAX, false,
														ultimoT
																+ Globales
																.getTiempoRestaGPS()));
									} catch (Exception ex) {
										ACRA
												.getErrorReporter()
												.handleSilentException(
														ex);
									}

								}
							} else if (vuelta > 0 && !Globales.isOficial()) {

								// Outside official mode, every lap after the first crossing is
								// recorded the same way, with no distance check.
								synchronized (Servicio.class) {
									Date fechaActual = new Date();
									SimpleDateFormat formato = new SimpleDateFormat(
											"ddMMyyyyHHmmss");
									String fec = formato
											.format(fechaActual);
									try {

										FicheroCreados
												.add(new VueltasEstado(vuelta,
														false, fec,
														Globales
																.getUltimoTiempo(),
														Globales.getTiempoS1(),
														Globales.getTiempoS2(),
														velocidadMAX, false,
														ultimoT
                                                                +
                                                                Globales
																		.getTiempoRestaGPS
																				()));

										mLog.SendLog("cuanto es aqui", ""
												+ FicheroCreados.size()
												+ "---");
									} catch (Exception e) {
										e.printStackTrace();
										ACRA.getErrorReporter()
												.handleSilentException(e);
									}
								}
							} else {
								// The run-up lap and official laps that were too short are closed
								// and renamed to descar_<millis>.txt in .tmp; they never enter
								// FicheroCreados, so they are neither zipped nor uploaded.
								Archivos.get(vuelta).close();
								Archivos.set(vuelta, null);

								new File(Environment
										.getExternalStorageDirectory()
										.getPath()
										+ "/Laps/.tmp/" + vuelta + ".txt")
										.renameTo(new File(
                                                Environment
                                                        .getExternalStorageDirectory
                                                                ()
                                                        .getPath()
                                                        + "/Laps"
                                                        + "/.tmp/descar_"
														+ System
														.currentTimeMillis()
														+ ".txt"));

							}

							// le lanzamos el LIVE TIMING
							try {
								// Live timing for the finish line. fix is the absolute crossing
								// time in seconds with three decimals, so 1234567 ms becomes
								// "1234.567"; the comma swap covers locales in which String.format
								// writes a decimal comma.
								RequestParams paramet = new RequestParams();
								paramet.put("lap", vuelta + "");
								paramet.put("api", Globales.getApi() + "");
								paramet.put("session", Globales.getSesion()
										+ "");
								paramet.put("time", Globales.getUltimoTiempo()
										+ "");
								paramet.put("time1", _s1 + "");
								paramet.put("time2", _s2 + "");
								paramet.put("sector", "0");
								paramet.put("speed", velocidadMAX);
								paramet.put("userid", Globales.getId_Usuario()
										+ "");
								paramet.put("lat", L2X2 + "");
								paramet.put("long", L2Y2 + "");
								paramet.put("dist", mDistanciaVueltas + "");
								paramet.put("tanda_local", FechaST);
								paramet.put("fix", String.format(
										"%.3f",
										(((double) (ultimoT + Globales
												.getTiempoRestaGPS())) / 1000))
										.replace(",", "."));
								client.post(Globales.getPhptempVuelta(),
										paramet, HttpRespuestaLive);

							} catch (Exception e) {
								e.printStackTrace();
							}

							// The new lap starts with the part of the step beyond the line, or
							// with 0 when that distance is NaN.
							mDistanciaVueltas = Globales.DistanciaEntre(L2X1,
									L2Y1, L2X2, L2Y2) - dist;

							if (Double.isNaN(mDistanciaVueltas))
								mDistanciaVueltas = 0;

							velocidadMAX = 0;

							// Clearing the sector times re-arms both sector branches for the new
							// lap.
							_s1 = 0;
							_s2 = 0;
							Globales.setTiempoS1(0);
							Globales.setTiempoS2(0);

							// Runs on every finish crossing, compressing any uncompressed laps and
							// attempting uploads, on this thread if the worker has already ended.
							myProceso_Ficheros.Empezar();

							// The summary row is rewritten only after a timed lap has closed.
							// vuelta is incremented afterwards, so the callback receives the new
							// lap's number.
							if (vuelta > 0)
								saveData();

							vuelta++;

							if (SCambioTiempos != null)
								SCambioTiempos.onCambioVuelta(vuelta);

						} else if (QuePasa.getCruce() == 2 && _s1 == 0) {

							// Cruza el sector 1
							Globales.setTiempoS1(0);

							// Sector one counts only once per lap, while _s1 is still 0, and uses
							// the same interpolation as the finish line.
							dist = Globales.DistanciaEntre(L2X1, L2Y1,
									QuePasa.getPuntoX(), QuePasa.getPuntoY());

							TiempoT = ((dist * T) / dist2);

							v3 = ((speed - spe) / dist2) * dist + spe;
							if (v3.equals(Double.NaN))
								v3 = spe;

							S1 = (long) (valores.getTA() + TiempoT - Globales
									.getTiempoRestaGPS());

							if (S1 <= 0) {
								S1 = valores.getT() - Globales.getTiempoRestaGPS();
							}

							// The sector time is measured from the lap's start crossing: a lap
							// started at 62000 with the line crossed at 84300 gives 22300.
							Globales.setTiempoS1(S1 - Globales.getAnteriorUT());
							_s1 = Globales.getTiempoS1();

							// Screen callbacks fire only during timed laps that have a defined
							// reference.
							if (vuelta > 0 && Globales.getTiempoDefinido()) {

								Globales.setComprobante(1);

								if (SCambioTiempos != null)
									SCambioTiempos.onCambioTiempos(1);

							}

							mLog.SendLog("Cruza Sector1", "vuelta=" + vuelta
									+ "||" + (TiempoT - Globales
									.getTiempoRestaGPS()));

							try {
								Archivos.get(vuelta).write(
										S1 + "|" + df.format(QuePasa.getPuntoX())
												+ "|"
												+ df.format(QuePasa.getPuntoY())
												+ "|" + String.valueOf
										(convertSpeed(v3))
												+ "|0|" + Aceleracion[0]
												+ "|" + Aceleracion[1]
												+ "|" + Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec + "|"
												+ acu + "|" + Altitud + "|S1\r\n");

								Archivos.get(vuelta).write(
										(valores.getT() - Globales.getTiempoRestaGPS())
												+ "|" + L2X2 + "|" + L2Y2 + "|"
												+ speedString + "|0|" + Aceleracion[0]
												+ "|" + Aceleracion[1]
												+ "|" + Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec + "|"
												+ acu + "|" + Altitud + "|GPS\r\n");
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							// The sector post sends time 0, sector 1 and the interpolated speed;
							// any error is ignored.
							try {
								RequestParams paramet = new RequestParams();
								paramet.put("lap", vuelta + "");
								paramet.put("api", Globales.getApi() + "");
								paramet.put("session", Globales.getSesion()
										+ "");
								paramet.put("time", "0");
								paramet.put("time1", _s1 + "");
								paramet.put("time2", _s2 + "");
								paramet.put("sector", "1");
								paramet.put("speed", String.valueOf(convertSpeed(v3)));
								paramet.put("userid", Globales.getId_Usuario());
								paramet.put("lat", L2X2 + "");
								paramet.put("long", L2Y2 + "");
								paramet.put("dist", mDistanciaVueltas + "");
								paramet.put("tanda_local", FechaST);
								paramet.put("fix", String.format(
										"%.3f",
										(((double) (S1 + Globales
												.getTiempoRestaGPS())) / 1000))
										.replace(",", "."));
								client.post(Globales.getPhptempVuelta(),
										paramet, HttpRespuestaLive);

							} catch (Exception e) {
							}

						} else if (QuePasa.getCruce() == 3 && _s2 == 0) {

							// Cruza el sector 2
							Globales.setTiempoS2(0);

							// Sector two works like sector one: it counts once per lap while _s2
							// is 0, and its time is also measured from the lap start.
							dist = Globales.DistanciaEntre(L2X1, L2Y1,
									QuePasa.getPuntoX(), QuePasa.getPuntoY());
							TiempoT = ((dist * T) / dist2);

							v3 = ((speed - spe) / dist2) * dist + spe;
							if (v3.equals(Double.NaN))
								v3 = spe;

							S2 = (long) (valores.getTA() + TiempoT - Globales
									.getTiempoRestaGPS());

							if (S2 <= 0) {
								S2 = valores.getT() - Globales.getTiempoRestaGPS();
							}

							Globales.setTiempoS2(S2 - Globales.getAnteriorUT());

							_s2 = Globales.getTiempoS2();

							if (vuelta > 0 && Globales.getTiempoDefinido()) {

								Globales.setComprobante(2);

								if (SCambioTiempos != null)
									SCambioTiempos.onCambioTiempos(2);

							}

							mLog.SendLog("Cruza Sector2", "vuelta=" + vuelta
									+ "||" + (TiempoT - Globales
									.getTiempoRestaGPS()));
							try {
								Archivos.get(vuelta).write(
										S2 + "|" + df.format(QuePasa.getPuntoX())
                                                + "|"
												+ df.format(QuePasa.getPuntoY())
												+ "|" + String.valueOf
										(convertSpeed(v3))
												+ "|0|" + Aceleracion[0]
												+ "|" + Aceleracion[1]
												+ "|" + Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec + "|"
												+ acu + "|" + Altitud + "|S2\r\n");

								Archivos.get(vuelta).write(
										(valores.getT() - Globales.getTiempoRestaGPS())
												+ "|" + L2X2 + "|" + L2Y2 + "|"
												+ speedString + "|0|"+ // siempre USA
										// 0
										Aceleracion[0] + "|"
												+ Aceleracion[1] + "|"
												+ Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec + "|"
												+ acu + "|" + Altitud
												+ "|GPS\r\n");
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								RequestParams paramet = new RequestParams();
								paramet.put("lap", vuelta + "");
								paramet.put("api", Globales.getApi() + "");
								paramet.put("session", Globales.getSesion()
										+ "");
								paramet.put("time", "0");
								paramet.put("time1", _s1 + "");
								paramet.put("time2", _s2 + "");
								paramet.put("sector", "2");
								paramet.put("speed", String.valueOf(convertSpeed(v3)));
								paramet.put("userid", Globales.getId_Usuario()
										+ "");
								paramet.put("lat", L2X2 + "");
								paramet.put("long", L2Y2 + "");
								paramet.put("dist", mDistanciaVueltas + "");
								paramet.put("tanda_local", FechaST);
								paramet.put("fix", String.format(
										"%.3f",
										(((double) (S2 + Globales
												.getTiempoRestaGPS())) / 1000))
										.replace(",", "."));
								client.post(Globales.getPhptempVuelta(),
										paramet, HttpRespuestaLive);

							} catch (Exception e) {
							}

						} else {
							// solamente realizamos el trabajo del LIVE TIMING,
							// es decir una copia de lo que se envia a
							// publicacion de vuelta
							try {
								// A fix that crosses no line, or crosses a sector already passed
								// in this lap, only adds a GPS row to the current lap file.
								Archivos.get(vuelta).write(
										(valores.getT() - Globales
												.getTiempoRestaGPS())
												+ "|"
												+ L2X2
												+ "|"
												+ L2Y2
												+ "|"
												+ speedString
												+ "|0|"
												+
										Aceleracion[0] + "|" + Aceleracion[1] + "|"
												+ Aceleracion[2] + "|" + Satelites
												+ "|" + Tdirec + "|" + acu + "|"
												+ Altitud + "|GPS\r\n");

								Archivos.get(vuelta).flush();
							} catch (IOException e) {
								mLog.SendLog("Error Ficheros", e.toString());
							}

							// Periodic position posts start once a lap or sector one has begun.
							// timeSend sums the step gaps, and the post goes out on the first step
							// after the sum reaches tiempo_live seconds (default 10). With 1000 ms
							// steps, ten steps add up to 10000, and the eleventh step posts and
							// resets the sum.
							if (envio10s && (vuelta > 0 || S1 > 0)) {
								if (timeSend >= (mPreferences.getInt("tiempo_live", 10) * 1000)) // mandamos
								// UBICACION
								// cada
								// NUM
								// segundos
								{
									timeSend = 0;

									try {
										RequestParams paramet = new RequestParams();
										paramet.put("userid", Globales.getId_Usuario()
												+ "");
										paramet.put("lap", vuelta + "");
										paramet.put("api", Globales.getApi() + "");
										paramet.put("session1", Globales.getSesion()
												+ "");
										paramet.put("speed1", String.valueOf(convertSpeed(speed)));
										paramet.put("lat", L2X2 + "");
										paramet.put("long", L2Y2 + "");
										paramet.put("dist", mDistanciaVueltas + "");
										paramet.put("tanda_local", FechaST);

										client.post(
												Globales.getPhpubicacionvuelta(),
												paramet, HttpRespuestaLive);

									} catch (Exception e) {
									}

								} else {
									timeSend += (int) T;
								}

							}

						}
						Cola.remove(0);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Cola.remove(0);
				}
			}
		}

	}

	// Tests the step from (L2X1, L2Y1) to (L2X2, L2Y2) against the finish, sector one and sector
	// two lines in that order. It returns the first match with its code 1 to 3 and the
	// intersection point, or code 0. Each line comes as x1, y1, x2, y2 and a direction angle; a
	// first value of 0 marks a line that is not set. Coordinates are treated as plane x/y values.
	public static final Resuelto Cruce(double tdirec1, double L2X1,
			double L2Y1, double L2X2, double L2Y2) {
		Resuelto Res = new Resuelto(0, 0, 0);
		double TolerancioAngulo = 60;
		double[] parametro = null;

		for (int i = 0; i < 3; i++) {

			switch (i) {
				case 0:
					parametro = Globales.getMeta();
					break;
				case 1:
					parametro = Globales.getSector1();
					break;
				case 2:
					parametro = Globales.getSector2();
					break;
			}

			if (parametro[0] != 0) {
				double L1X1 = parametro[0];
				double L1Y1 = parametro[1];
				double L1X2 = parametro[2];
				double L1Y2 = parametro[3];
				double Direccion = parametro[4];

				// The intersection of the two infinite lines comes from the determinant d. A fix
				// that did not move, or a line parallel to the step, gives no crossing. When
				// either segment is vertical or horizontal, its exact coordinate replaces the
				// formula.
				double d = (L1X1 - L1X2) * (L2Y1 - L2Y2) - (L1Y1 - L1Y2)
						* (L2X1 - L2X2);
				double xi, yi;
				if (!((L2X1 == L2X2) && (L2Y1 == L2Y2)) && (d != 0)) {

					if (L2X1 == L2X2)
						xi = L2X1;
					else if (L1X1 == L1X2)
						xi = L1X1;
					else
						xi = ((L2X1 - L2X2) * (L1X1 * L1Y2 - L1Y1 * L1X2) - (L1X1 - L1X2)
								* (L2X1 * L2Y2 - L2Y1 * L2X2))
								/ d;
					if (L2Y1 == L2Y2)
						yi = L2Y1;
					else if (L1Y1 == L1Y2)
						yi = L1Y1;
					else
						yi = ((L2Y1 - L2Y2) * (L1X1 * L1Y2 - L1Y1 * L1X2) - (L1Y1 - L1Y2)
								* (L2X1 * L2Y2 - L2Y1 * L2X2))
								/ d;

					// The point must lie within the bounding boxes of both segments, which puts it
					// on both of them.
					if (!(xi < Math.min(L1X1, L1X2))
							&& !(xi > Math.max(L1X1, L1X2))
							&& !(xi < Math.min(L2X1, L2X2))
							&& !(xi > Math.max(L2X1, L2X2))
							&& !(yi < Math.min(L1Y1, L1Y2))
							&& !(yi > Math.max(L1Y1, L1Y2))
							&& !(yi < Math.min(L2Y1, L2Y2))
							&& !(yi > Math.max(L2Y1, L2Y2)))
					{
						// Direction check with a 60-degree tolerance and wrap-around. Heading 350
						// against line direction 10 gives t1 = 10 and 10 + 10 = 20, a match;
						// heading 5 against 355 gives t1 = 365 and a gap of 10, also a match. A
						// step crossing the line the other way matches nothing for that line.
						if (Math.abs(tdirec1 - Direccion) <= TolerancioAngulo) {

							Res.setResul(i + 1, xi, yi);
							return Res;
						} else if (Math.abs(tdirec1 - Direccion) >= 180) {
							if (tdirec1 >= 180) {
								double t1 = Math.abs(tdirec1 - 360);
								if (Math.abs(t1 + Direccion) <= TolerancioAngulo) {

									Res.setResul(i + 1, xi, yi);
									return Res;
								}
							} else {
								double t1 = tdirec1 + 360;
								if (Math.abs(t1 - Direccion) <= TolerancioAngulo) {
									Res.setResul(i + 1, xi, yi);
									return Res;
								}
							}
						}

					}
				}
			}

		}
		return Res;

	}

	// Sector times of the current lap, 0 until that sector is crossed. That zero gates the sector
	// branches in HiloVueltas, and both are reset at each finish crossing and on the first fix.
	long _s1 = 0, _s2 = 0;

	// Called from onCreate and onDestroy to clear the static timing state and the matching
	// Globales values. cntx must already be set because this reloads the preferences; mLlamo is
	// re-armed so the slow-vehicle timer can be scheduled again.
	private static void inicioVariables() {

		FicheroCreados = new ArrayList<>();
		MaxVueltas = 0;
		ultimoT = 0;
		S1 = 0;
		S2 = 0;
		vuelta = 0;
		Tanda = 0;
		Sesion_Sesion = 0;
		velocidadMAX = 0;
		tControl = 0;
		mLlamo = true;

		Globales.setTiempoDefinido(false);
		Globales.setAnteriorUT(0);
		Globales.setMejoresTodos(new long[]{0, 0, 0});
		Globales.setVelocidad(0);
		Globales.setPrecision(0);
		Globales.setSesion(0);
		Globales.setSesion_Sesion(0);
		Globales.setActivo(0);
		Globales.setTiempoResta(0);
		Globales.setUltimoTiempo(0);
		mDistanciaVueltas = 0;

		mPreferences = cntx.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

		envio10s = mPreferences.getBoolean("envio10s", true);

		timeSend = 0;
	}

	// Smooths acceleration with alpha 0.4 and the magnetic field with alpha 0.1, each followed by
	// a 10-sample mean, and shares the combined object through Globales.
	private static void initFilters() {

		lpfAcceleration = new LPFWikipedia();
		lpfAcceleration.setAlphaStatic(true);
		lpfAcceleration.setAlpha(0.4f);

		lpfMagnetic = new LPFWikipedia();
		lpfMagnetic.setAlphaStatic(true);
		lpfMagnetic.setAlpha(0.1f);

		meanFilterAcceleration = new MeanFilter();
		meanFilterAcceleration.setWindowSize(10);

		meanFilterMagnetic = new MeanFilter();
		meanFilterMagnetic.setWindowSize(10);

		cardanLinearAcceleration = new CardanLinearAcceleration(
				lpfAcceleration, lpfMagnetic, meanFilterAcceleration,
				meanFilterMagnetic);

		Globales.setCardanLinearAcceleration(cardanLinearAcceleration);
	}

	// Prepares the HTTP client and handlers, stamps FechaST and inserts this service's Sesiones
	// row. It needs db and mPreferences, so onCreate calls it after inicioVariables and after
	// fetching the database. It joins the newest group for the same vehicle, type, circuit and
	// user when 06:00 on that session's start day is at most 24 hours ago, and otherwise opens a
	// new group. Finally it counts the group's stored laps and asks for a web id.
	@SuppressLint("SimpleDateFormat")
	private void CrearSesion() {
		client = new AsyncHttpClient();
		// Up to 5 retries with 3000 ms between them; the socket timeout comes from
		// Globales.getTimeOut.
		client.setMaxRetriesAndTimeout(5, 3000);
		client.setTimeout(Globales.getTimeOut());

		HttpRespuesta = new AsyncHttpResponseHandler() {
			// si todo va bien
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					String response = new String(responseBody, "UTF-8");

					mLog.SendLog("Llego a lanzar la respuesta",
                            "");

					// A body of "0" is ignored; any other reply is parsed by RespuestaVuelta off
					// the main thread.
					if (response.equals("0")) {
					} else {

						new RespuestaVuelta().execute(response);

					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// salta cuando hay un error en la comunicación
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
			}

		};

		HttpRespuestaLive = new AsyncHttpResponseHandler() {

			// salta cuando hay un error en la comunicación
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void onFinish() {
				mLog.SendLog("Envio de Live Timing", "Fin");
			}

		};

		Date fechaActual = new Date();

		SimpleDateFormat formato = new SimpleDateFormat("ddMMyyyyHHmmss");

		FechaST = formato.format(fechaActual);

		boolean pasa = false;
		// Aqui controlamos si la ultima sesion lanzada no lleva 24H
		// inactiva
		Cursor c = db
				.rawQuery(
						"SELECT id, sesion_sesion, veh, vehTipo, IdCir, Sesion FROM Sesiones where id = (SELECT MAX(id) FROM Sesiones WHERE veh="
								+ Globales.getId_Vehiculo()
								+ " and vehTipo="
								+ Globales.getId_Tipo_Veh()
								+ " and IdCir="
								+ mPreferences.getInt("UltimoCir",
										0)
								+ " and user="
								+ Globales
										.getId_Usuario() + ")");

		if (c.moveToFirst()) {

			Sesion_Sesion = c.getInt(1);

			// The Sesion column holds a FechaST stamp. Characters 4–8 are the year, 2–4 the month
			// and 0–2 the day, rebuilt as that day at 06:00:00.
			String strFileDate = c.getString(5).substring(4, 8)
					+ "-" // FECHA CAPTURADA SESION
					+ c.getString(5).substring(2, 4) + "-"
					+ c.getString(5).substring(0, 2) + " 06:00:00";
			mLog.SendLog("Fecha Creacion Sesion", strFileDate);
			SimpleDateFormat formato2 = new SimpleDateFormat(
					"yyyy-MM-dd hh:mm:ss");

			Date date = null;
			try {
				date = formato2.parse(strFileDate);
			} catch (ParseException e) {
			}

			// Seconds since that 06:00; up to 86400 seconds, the new row joins the old group.
			long diff = (fechaActual.getTime() - date.getTime()) / 1000;

			if (diff <= 24 * 60 * 60) {
				pasa = true;
			}
			mLog.SendLog("Diferencia + Pasa",
					(date.toString() + " -- " + strFileDate + " -- " + fechaActual
							.toString())
							+ " -- " + pasa);

			// Mode 4 takes this user's best row in the same group as the reference, and mode 3 the
			// best row for this vehicle, type, circuit and user. Other modes have no reference
			// until a lap or LanzoSession sets one.
			if (Globales.getTipo_Vuelta_Tiempo() == 4) {

				// PARTIMOS DEL MEJOR TIEMPO DEL USUARIO EN LA SESION_SESION ACTUAL
				Cursor d = db
						.rawQuery(
								"SELECT MejorT, S1, S2 FROM Sesiones WHERE id =(select id from Sesiones WHERE sesion_sesion="
										+ Sesion_Sesion
										+ " and MejorT=(select min(MejorT) as MejorT from Sesiones where sesion_sesion="
										+ Sesion_Sesion
										+ " and user="
										+ Globales
										.getId_Usuario()
										+ ") LIMIT 1)");

				if (d.moveToFirst()) {

					Globales.setTiempoDefinido(true);

					Globales.setMejoresTodos(new long[]{d.getLong(0), d.getLong(1), d.getLong(2)});
					Globales.settNombreTio("-");

					if (SCambioTiempos != null)
						SCambioTiempos.onCambioTiemposNick();

				}
				d.close();
			} else if (Globales.getTipo_Vuelta_Tiempo() == 3) {
				// SI ES POR EL RECORD DEL TIO, PARTIMOS DEL RECORD DE SUS SESIONES PERO DE VEHICULOS DE LA MISMA CATEGORIA
				Cursor d = db
						.rawQuery(
								"SELECT MejorT, S1, S2 FROM Sesiones WHERE id =(select id from Sesiones WHERE MejorT=(select min(MejorT) as MejorT from Sesiones where veh="
										+ Globales.getId_Vehiculo()
										+ " and vehTipo="
										+ Globales.getId_Tipo_Veh()
										+ " and IdCir="
										+ mPreferences.getInt("UltimoCir",
										0)
										+ " and user="
										+ Globales
										.getId_Usuario()
										+ ") LIMIT 1)");

				if (d.moveToFirst()) {

					Globales.setTiempoDefinido(true);

					Globales.setMejoresTodos(new long[]{d.getLong(0), d.getLong(1), d.getLong(2)});
					Globales.settNombreTio("-");

					if (SCambioTiempos != null)
						SCambioTiempos.onCambioTiemposNick();

				}
				d.close();
			}

		}
		c.close();

		// Una marca para borrar despues al cerrar el form
		c = db
				.rawQuery("Select (CASE WHEN (max(id) + 1) is null THEN 1 ELSE (max(id) + 1) END) as id FROM Sesiones");
		if (c.moveToFirst()) {
			SS_ID = c.getInt(0);
		}
		c.close();

		File tempdir = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Laps/" + SS_ID + "/");
		if (!tempdir.exists())
			tempdir.mkdirs();

		try {
			Archivos = new ArrayList<>();

			// Lap 0, the run-up before the first finish crossing, is written to /Laps/.tmp/0.txt,
			// starting with an INICIO row whose fields are all 0.
			Archivos.add(new OutputStreamWriter(new FileOutputStream(new File(
					Environment.getExternalStorageDirectory().getPath()
							+ "/Laps/.tmp/" + 0 + ".txt"))));

			Archivos.get(0).write("0|0|0|0|0|0|0|0|0|0|0|0|INICIO\r\n");

		} catch (Exception e) {
			e.printStackTrace();
		}

		SimpleDateFormat formato2 = new SimpleDateFormat("dd/MM/yyyy");

		// Comillas escapadas para el literal SQL
		String nombreCircuito = String.valueOf(Globales.getName_Circuito())
				.replace("'", "''");

		// Joining a group reuses its largest IdWeb, so new laps go to the same web session, and
		// keeps its Sesion_Sesion.
		if (pasa) {

			c = db.rawQuery("SELECT Max(IdWeb) FROM Sesiones where sesion_sesion="
					+ Sesion_Sesion);
			if (c.moveToFirst())
				Globales.setSesion(c.getInt(0));

			c.close();

			db
					.execSQL(
							"INSERT INTO Sesiones (Id, Vueltas, Estado, MejorT, Fecha, Nombre, IdCir, veh, vehTipo, setup, sesion_sesion, user, Sesion, privacidad, IdWeb) VALUES ( "
									+ SS_ID
									+ ","
									+ vuelta
									+ ", "
									+ 0
									+ ",0"
									+ ", '"
									+ formato2.format(fechaActual)
									+ "', '"
									+ nombreCircuito
									+ "','"
									+ mPreferences.getInt("UltimoCir",
									0)
									+ "', "
									+ Globales.getId_Vehiculo()
									+ ", "
									+ Globales.getId_Tipo_Veh()
									+ ", "
									+ Globales.getSetup()
									+ ", "
									+ Sesion_Sesion
									+ ", "
									+ Globales.getId_Usuario()
									+ ", '"
									+ FechaST
									+ "', "
									+ Globales.getPrivacidad()
									+ ", "
									+ Globales.getSesion() + ")");

		} else {
			// A new group gets max(sesion_sesion) + 1 inside the insert, and the value is then
			// read back from the new row.
			db
					.execSQL(
							"INSERT INTO Sesiones (Id, Vueltas, Estado, MejorT, Fecha, Nombre, IdCir, veh, vehTipo, setup, sesion_sesion, user, Sesion, privacidad, IdWeb) VALUES ( "
									+ SS_ID
									+ ","
									+ vuelta
									+ ", "
									+ 0
									+ ",0"
									+ ", '"
									+ formato2.format(fechaActual)
									+ "', '"
									+ nombreCircuito
									+ "','"
									+ mPreferences.getInt("UltimoCir",
									0)
									+ "', "
									+ Globales.getId_Vehiculo()
									+ ", "
									+ Globales.getId_Tipo_Veh()
									+ ", "
									+ Globales.getSetup()
									+ ", ("
									+ "Select (CASE WHEN (max(sesion_sesion) + 1) is null THEN 1 ELSE (max(sesion_sesion) + 1) END) as sesion_sesion from sesiones"
									+ "), "
									+ Globales
									.getId_Usuario() + ", '" + FechaST + "', " + Globales
									.getPrivacidad() + ", " + 0 + ")");

			c = db
					.rawQuery("SELECT sesion_sesion FROM Sesiones where id="
							+ SS_ID);
			if (c.moveToFirst()) {
				Sesion_Sesion = c.getInt(0);
			}
			c.close();
		}

		Globales.setSesion_Sesion(Sesion_Sesion);

		// Calculamos el numero de vueltas de esta sesion lanzada el numero de sesion_sesion
		c = db
				.rawQuery("SELECT SUM(Vueltas) FROM Sesiones where sesion_sesion="
						+ Sesion_Sesion);
		if (c.moveToFirst()) {
			MaxVueltas = c.getInt(0);
		}
		c.close();

		mLog.SendLog("Sesion", Sesion_Sesion + "");

		// Called even when an IdWeb was reused; LanzoSession keeps an existing web id and then
		// only takes reference times from the reply.
		ObtenerIdWeb();

	}

	// Schedules and cancels Recreate; onDestroy clears it.
	private static Handler resetLayout = new Handler();

	public static synchronized int getVuelta() {
		return vuelta;
	}

	// While no listener is set, the displayed speed is 3 or more, or no finish line has been
	// crossed, it reschedules itself every 60 s and drops other queued callbacks. Otherwise it
	// calls onRecreate.
	public static final Runnable Recreate = new Runnable() {
		public void run() {
			if (mRecreate == null || Globales.getVelocidad() >= 3 || vuelta <= 0) {
				resetLayout.removeCallbacksAndMessages(null);
				resetLayout.postDelayed(Recreate, 60000);
			} else {
				mRecreate.onRecreate();
			}
		}
	};
	// Ten minutes of slow driving pass before Recreate first runs. mLlamo keeps only one such
	// schedule pending until the speed rises above 10.
	private static Integer TiempoReset = 10 * 60 * 1000;
	private static boolean mLlamo = true;

	// The first fix only arms timing: it swaps the notification, becomes the previous point Ti,
	// sets tControl and creates Cola, without being queued itself. Each later fix is queued with
	// the previous one, the worker is started or rerun, and the lap's top speed is updated.
	@Override
	public void onGPSUpdate(Location location) {
		if (Globales.getActivo() != 2) {

			mLog.SendLog("Tiempo inicio GPS", location.getTime() + "||"
					+ Globales.getTiempoRestaGPS());
			Intent i = new Intent(this, Speed1.class);
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(this)
							.setSmallIcon(R.drawable.noti_active)
							.setContentTitle(getString(R.string.app_name))
							.setContentText(getString(R.string.daleca))
							.setContentIntent(pi);

			Notification note2 = mBuilder.build();
			note2.flags |= Notification.FLAG_NO_CLEAR;
			// Uses the same notification id 1 as onStartCommand, so the waiting notification is
			// replaced.
			startForeground(1, note2);

			Globales.setActivo(2);
			Globales.setTiempoResta(System.currentTimeMillis());
			Ti = location;
			tControl = location.getTime() - 5001;
			Cola = new ArrayList<>();
			_s1 = 0;
			_s2 = 0;

		} else if (Globales.getActivo() == 2) {

			// Locks the worker object, so queuing waits while HiloVueltas is draining.
			synchronized (myProceso_Vueltas) {

				Globales.setVelocidad(convertSpeed2(location.getSpeed()));
				Globales.setPrecision(location.getAccuracy());

				Cola.add(new ValoresVuelta(location, location.getTime(), Ti
						.getTime(), System.currentTimeMillis(), Ti, Globales
						.getXYZ()));

				// getSpeed is in m/s. Below 3, after the first crossing, it schedules Recreate
				// once; above 10 it cancels the schedule and re-arms mLlamo; between 3 and 10
				// nothing changes.
				if (location.getSpeed() < 3 && vuelta != 0 && mLlamo) {
					resetLayout.postDelayed(Recreate, TiempoReset);
					mLlamo = false;

				} else if (location.getSpeed() > 10) {
					mLlamo = true;
					resetLayout.removeCallbacksAndMessages(null);
				}

			}

			Ti = location;

			// After the first start, a worker that has ended is rerun synchronously on this
			// callback's thread rather than restarted.
			if (myProceso_Vueltas.getState() == Thread.State.NEW)
				myProceso_Vueltas.start();
			else if (myProceso_Vueltas.getState() == Thread.State.TERMINATED)
				myProceso_Vueltas.run();

			if (velocidadMAX < convertSpeed(location.getSpeed())) {
				velocidadMAX = convertSpeed(location.getSpeed());
			}
		}
	}

	// With fewer than two crossings no timed lap exists, so the session row is deleted; otherwise
	// the summary is saved. It then closes all writers, stops GPS, unregisters the sensor
	// listeners and resets the static state. Any exception is only logged and skips the remaining
	// steps.
	@Override
	public synchronized void onDestroy() {

		super.onDestroy();

		try {
			if (vuelta < 2) {
				db.execSQL("DELETE FROM Sesiones WHERE Id=" + SS_ID);
			} else {
				saveData();
			}

			try {
				for (OutputStreamWriter mO : Archivos) {
					if (mO != null)
						mO.close();
				}
				Archivos.clear();

			} catch (IOException e) {
				e.printStackTrace();
			}

			gpsManager.stopListening();
			gpsManager.setGPSCallback(null);

			gpsManager = null;

			myManager.unregisterListener(mySensorListener);
			myManager.unregisterListener(mySensorListener2);

			inicioVariables();
			resetLayout.removeCallbacksAndMessages(null);
		} catch (Exception e3) {
			mLog.SendLog("Error onDestroy", e3.toString()
					+ "---No se ha podido cerrar la instancia bien");

		}
	}

	// The order matters: cntx is set before inicioVariables, the database is fetched before
	// CrearSesion, and GPS listening starts last, so onGPSUpdate only sees a prepared session and
	// a lap 0 writer.
	@Override
	public void onCreate() {
		cntx = this;
		myProceso_Vueltas = new HiloVueltas();
		myProceso_Vueltas.setPriority(Thread.MAX_PRIORITY);
		myProceso_Ficheros = new HiloFicheros();
		myProceso_Ficheros.setPriority(Thread.MIN_PRIORITY);
		inicioVariables();
		myManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// Compruebo si el dispositivo tiene brujula
		boolean mag = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_COMPASS);

		// With a compass, the accelerometer and magnetometer both feed the filtered listener;
		// without one, only the accelerometer feeds the simple listener.
		if (mag) {

			myManager.registerListener(mySensorListener, myManager
							.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_UI);
			myManager.registerListener(mySensorListener, myManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
			initFilters();
		} else {
			myManager.registerListener(mySensorListener2, myManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

		}

		db = ApplicationController.getInstance().getDatabase();

		File tempdir = new File(Environment.getExternalStorageDirectory()
				.getPath() + getString(R.string.Ruta_Laps));
		if (!tempdir.exists())
			tempdir.mkdirs();

		File tempdir1 = new File(Environment.getExternalStorageDirectory()
				.getPath() + getString(R.string.Ruta_Laps_tmp));
		if (!tempdir1.exists())
			tempdir1.mkdirs();

		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(); // para
		// parsear
		// el
		// decimal
		otherSymbols.setDecimalSeparator('.');
		df = new DecimalFormat("#0.0000000", otherSymbols);
		df.setGroupingUsed(false);

		CrearSesion();

		gpsManager = new GPSManager();
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);

	}

	// Shows the waiting-for-GPS notification and runs as a foreground service. START_STICKY asks
	// the system to recreate the service if it is killed.
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent i = new Intent(this, Speed1.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
				.setSmallIcon(R.drawable.noti)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.Esperando_gps))
				.setContentIntent(pi);

		Notification note = mBuilder.build();
		note.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1, note);
		
		return START_STICKY;
	}

	// Binding returns no interface; the service is used only by starting it.
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
