/*
 * Runs as a foreground service that times laps from GPS fixes. onGPSUpdate queues each fix
 * together with the previous one and the latest acceleration, and HiloVueltas tests the segment
 * between them against the gate lines through Cruce, interpolates crossing times, writes per-lap
 * text files and posts live positions. Finished laps go into FicheroCreados; HiloFicheros zips
 * them and SubirFicheros uploads them once LanzoSession has obtained a web session id, and
 * RespuestaVuelta marks them acknowledged. CrearSesion creates the Sesiones row in onCreate, and
 * onDestroy either summarises it through saveData or deletes it. Nearly all state is static and
 * shared across these threads, while Globales holds the times that listeners read through
 * ServicioCambioTiempos.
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
 * The service is started, never bound, and keeps its working state in static fields so the inner
 * threads and anonymous listeners can reach it without an instance; inicioVariables returns that
 * state to idle.
 */
@SuppressLint({"UseValueOf", "SimpleDateFormat"})
public class ServicioTramos extends Service implements GPSCallback {

	// Kept on the instance so onDestroy can unregister both sensor listeners from the same
	// SensorManager that registered them.
	private SensorManager myManager;

	final static byte forzada = 0;
	// Set first in onCreate; inicioVariables reads preferences through it and HiloFicheros uses it
	// for the network check.
	static Context cntx;

	// Primary key of this run's Sesiones row, computed as max(id)+1 in CrearSesion; it also names
	// the lap folder and every zip file under Laps.
	static int SS_ID;

	// Fixes waiting for HiloVueltas. The list is created on the first fix in onGPSUpdate, appended
	// under the thread object's lock and drained from index 0.
	static ArrayList<ValoresVuelta> Cola;
	// Writers for the per-lap text files, indexed by lap number. Index 0 holds a null placeholder
	// so that lap n sits at index n; HiloFicheros closes a writer and nulls its slot once the lap
	// is zipped.
	static ArrayList<OutputStreamWriter> Archivos;
	static SharedPreferences mPreferences;

	static HiloVueltas myProceso_Vueltas;
	static HiloFicheros myProceso_Ficheros;
	// Finished laps waiting to be zipped and uploaded, with their times. Flags on each entry
	// record compression and server acknowledgement, and saveData turns the list into the session
	// row's summary.
	static ArrayList<VueltasEstado> FicheroCreados;

	// Sum of Vueltas over the session group, read in CrearSesion; it is added to each lap number
	// to form total_lap in uploads.
	private static int MaxVueltas;
	// Used only when there is no compass. It converts raw accelerometer m/s² to g by dividing by
	// 9.81. Unless Globales.Orientacion is 1, it swaps x and y and negates the new y. Example:
	// values (0, 9.81, 0) become (1, -0, 0).
	private static final SensorEventListener mySensorListener2 = new SensorEventListener() {
		public synchronized void onSensorChanged(SensorEvent event) {
			if (Globales.Orientacion == 1) {
				double xyz[] = new double[] { event.values[0] / 9.81,
						event.values[1] / 9.81, event.values[2] / 9.81 };
				Globales.setXYZ(xyz);
			} else {
				double xyz[] = new double[] { event.values[1] / 9.81,
						(event.values[0] / 9.81) * -1, event.values[2] / 9.81 };
				Globales.setXYZ(xyz);
			}
		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// The single listener for timing events. It is public so a screen can set or clear it, and
	// every call site checks it for null.
	public static ServicioCambioTiempos SCambioTiempos = null;
	// The previous fix. onGPSUpdate pairs it with each new fix to form the segment, then replaces
	// it.
	static Location Ti = null;

	// Start or finish crossing time in ms, on the clock relative to Globales.getTiempoRestaGPS().
	// At a start it also becomes the lap reference through setAnteriorUT.
	static long ultimoT = 0;
	// Sector crossing times on the same relative clock as ultimoT. The displayed sector times are
	// these values minus AnteriorUT, so both are measured from the lap start, not from each other.
	static long S1 = 0;
	static long S2 = 0;
	// Number of laps started, and also the Archivos index of the lap being written. It stays 0
	// until the first start crossing.
	static int vuelta = 0;

	// A start crossing counts only when the fix time is more than 5000 ms past this value.
	// onGPSUpdate sets it 5001 ms before the first fix, so that fix already passes.
	static long tControl = 0;
	// The "tanda" value from the last upload reply. It is sent back with later uploads and stored
	// as id_Tanda by saveData.
	static int Tanda = 0;
	// Read from preferences in inicioVariables; it switches the periodic position posts in
	// HiloVueltas on or off.
	static boolean envio10s = true;
	// Group number shared by sessions on the same vehicle, type and circuit that start within a
	// day of each other; see CrearSesion.
	static int Sesion_Sesion = 0;
	// Highest speed of the current lap in the fixed unit of convertSpeed. It is stored with the
	// lap and sent as its speed at the finish.
	static double velocidadMAX = 0;

	// Sector times measured from the lap start. They are kept for the live posts of later gates
	// and of the finish, and zeroed after the finish post.
	static long _s1 = 0;
	static long _s2 = 0;

	// Start stamp in ddMMyyyyHHmmss. It is stored as the row's Sesion column and sent as
	// tanda_local, and a later CrearSesion parses its first eight digits back into a day.
	static String FechaST;

	// True from the first fix or a finish until the next start; a start crossing then opens a new
	// lap. False means the start was crossed again without a finish, so the current lap file is
	// restarted.
	static boolean incrementoVuelta = true;
	// Set at a start crossing and cleared at the finish. Sector crossings, finish crossings and
	// plain GPS rows are handled only while it is set.
	static boolean Salio = false;
	public static MyDb db;
	// Metres covered in the current lap. It is summed per fix and trimmed to the gate point at the
	// start and at the finish.
	private static double mDistanciaVueltas;

	// A single client shared by zip uploads and live posts. HttpRespuesta forwards upload replies
	// to RespuestaVuelta, and HttpRespuestaLive ignores the replies to live posts.
	static AsyncHttpClient client;
	static AsyncHttpResponseHandler HttpRespuesta;
	static AsyncHttpResponseHandler HttpRespuestaLive;

	// Milliseconds of fix gaps summed since the last periodic position post.
	private static int timeSend;

	private static GPSManager gpsManager = null;

	// Filter chain built in initFilters when a compass is present. Only cardanLinearAcceleration
	// is called directly; the other filters are handed to it.
	private static LowPassFilter lpfAcceleration;

	private static LowPassFilter lpfMagnetic;

	private static MeanFilter meanFilterAcceleration;

	private static MeanFilter meanFilterMagnetic;

	private static CardanLinearAcceleration cardanLinearAcceleration;

	// Latest magnetic and accelerometer readings. Both start as zeros, so until each sensor has
	// reported, its missing reading counts as zero.
	private static float[] magnetic = new float[3];

	private static float[] acceleration = new float[3];

	// Seven fixed decimals with a '.' separator whatever the locale, used for the interpolated
	// gate coordinates in lap files.
	private static DecimalFormat df;

	// An event from either sensor copies its values into the shared array, then feeds both latest
	// arrays to cardanLinearAcceleration. The result goes to Globales.setXYZ, which onGPSUpdate
	// reads for each queued fix. The method is synchronized because the arrays are shared between
	// calls.
	private static final SensorEventListener mySensorListener = new SensorEventListener() {
		public synchronized void onSensorChanged(SensorEvent event) {

			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
				System.arraycopy(event.values, 0, acceleration, 0,
						event.values.length);
			}

			if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
				System.arraycopy(event.values, 0, magnetic, 0,
						event.values.length);
			}

			Globales.setXYZ(cardanLinearAcceleration.addSamples(acceleration,
					magnetic));

		}

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	// Timing events for the screen. onCambioTiempos receives the code just stored with
	// setComprobante: 2 at a start, 1 and -1 at the two sector gates, and 3 at a finish.
	interface ServicioCambioTiempos {
		public void onCambioTiempos(int tipo);

		public void onCambioTiemposNick();

		public void onCambioVuelta(int VueltaNew);

		public void avisoVueltaErronea();
	}

	// Returning null means the service can only be started, never bound.
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// Locks on the class, the same lock as saveData and SubirFicheros.
	public synchronized static int getVuelta() {
		return vuelta;
	}

	// Starts a new thread on each call, because LanzoSession makes a blocking HTTP request.
	private static void ObtenerIdWeb() {
		new Thread(LanzoSession).start();// Lanzamos el simple
	}

	// Posts make=1 with the user, vehicle, circuit and device details, and expects JSON back. A
	// positive "sesion" is written to IdWeb and to Globales only while no web id is held. A
	// positive "vuelta" means the reply carries a reference lap, whose total and sector times and
	// nick become the best to beat.
	final static Runnable LanzoSession = new Runnable() {
		public void run() {
			try {
				ResponseHandler<String> res = new BasicResponseHandler();
				HttpPost httppost = new HttpPost(Globales.getPhpSesion());
				HttpParams param = new BasicHttpParams();
				HttpProtocolParams.setContentCharset(param, "UTF-8");
				// Both the connect and read timeouts come from Globales. TCP_NODELAY sends the
				// small form at once.
				HttpConnectionParams.setConnectionTimeout(param,
						Globales.getTimeOut());
				HttpConnectionParams.setSoTimeout(param, Globales.getTimeOut());
				HttpConnectionParams.setTcpNoDelay(param, true);
				DefaultHttpClient httpclient = new DefaultHttpClient(param);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

				nameValuePairs.add(new BasicNameValuePair("make", "1"));
				nameValuePairs.add(new BasicNameValuePair("user", Globales
						.getId_Usuario() + ""));
				nameValuePairs.add(new BasicNameValuePair("veh", Globales
						.getId_Vehiculo() + ""));
				nameValuePairs.add(new BasicNameValuePair("track", mPreferences
						.getInt("UltimoCir", 0) + ""));
				nameValuePairs
						.add(new BasicNameValuePair("gmt", Globales.getGmt()
								+ ""));
				nameValuePairs.add(new BasicNameValuePair("type", Globales
						.getId_Tipo_Veh() + ""));
				nameValuePairs.add(new BasicNameValuePair("mode", Globales
						.getTipo_Vuelta_Tiempo() + ""));
				nameValuePairs.add(new BasicNameValuePair("class", Globales
						.getComparacion_Tiempos() + ""));
				nameValuePairs.add(new BasicNameValuePair("secret", Globales
						.getPrivacidad() + ""));
				nameValuePairs.add(new BasicNameValuePair("fecha", FechaST));
				// Apostrophes in the model name are replaced by an acute accent, so the value
				// carries no single quote.
				nameValuePairs.add(new BasicNameValuePair("model", Build.MODEL
						.replace("'", "\u00b4")));
				nameValuePairs.add(new BasicNameValuePair("release",
						Build.VERSION.RELEASE));

				// The Bluetooth GPS name is reported only when the ServicioGPS preference is on;
				// otherwise "-" is sent.
				String devicename = "-";
				if (mPreferences.getBoolean("ServicioGPS", false))
					devicename = mPreferences.getString(
							"nombre_dispositivo_bluetooth", "-");

				nameValuePairs.add(new BasicNameValuePair("bluetooth",
						devicename));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				String resultado = httpclient.execute(httppost, res);
				// BasicResponseHandler has already read the body into resultado, so the connection
				// manager can be shut down before the JSON is parsed.
				httpclient.getConnectionManager().shutdown();
				mLog.SendLog("resultado de simple", resultado);

				JSONObject jsonObj = new JSONObject(resultado);
				if (jsonObj.getInt("sesion") > 0) {
					if (db.isOpen()) {
						if (Globales.getSesion() < 1) {
							db.execSQL("UPDATE Sesiones SET IdWeb="
									+ jsonObj.getInt("sesion") + " WHERE id="
									+ SS_ID);
							Globales.setSesion(jsonObj.getInt("sesion"));
						}

						if (jsonObj.getInt("vuelta") > 0) {
							// Only the first element of "tiempos" is used, and jsonObj is
							// reassigned to it.
							jsonObj = jsonObj.getJSONArray("tiempos")
									.getJSONObject(0);
							Globales.setMejoresTodos(new long[] {
									jsonObj.getLong("tiempo"),
									jsonObj.getLong("s1"),
									jsonObj.getLong("s2") });
							Globales.settNombreTio(jsonObj.getString("nick")
									+ " - " + jsonObj.getString("veh"));
							if (SCambioTiempos != null)
								SCambioTiempos.onCambioTiemposNick();
							Globales.setTiempoDefinido(true);
						}
					}
				}
				// Only with a web id: without one SubirFicheros would ask for it again, endlessly.
				if (vuelta > 1 && Globales.getSesion() > 0) {
					SubirFicheros();
				}
			} catch (Exception e) {
				// Any network, HTTP-status or JSON error ends the attempt. SubirFicheros calls
				// ObtenerIdWeb again the next time it runs without an id.
				e.printStackTrace();
				mLog.SendLog("Error crear sesion web", e.toString());

			}
		}
	};

	// Rebuilds the lap summary from FicheroCreados on every call and overwrites the session row.
	// Laps of 5000 ms or less are skipped. Estado is 1 only when every included lap has been
	// acknowledged. Example: included laps of 65000 and 63000 ms give MejorT 63000 with that lap's
	// S1 and S2, and Vueltas 2.
	private synchronized static void saveData() {
		try {
			String VueltasString, Actual;
			VueltasString = "[";
			byte paso = 0;
			byte EstadoSub = 1;
			int TempVuelta = 0;
			long MjT = 0;
			long MjS1 = 0;
			long MjS2 = 0;

			// paso makes the loop add a comma before every element after the first.
			for (VueltasEstado V : FicheroCreados) {
				if (V.getUlTimpo() > 5000) {
					if (paso == 1)
						VueltasString += ",";
					if (!V.getEstado())
						EstadoSub = 0;

					// The JSON element is built by hand; estado and VMAX are written as quoted
					// strings, while the times are written as numbers.
					Actual = "{\"vuelta\":" + V.getVuelta() + ",\"estado\":\""
							+ new Boolean(V.getEstado()).toString()
							+ "\",\"fecha\":\"" + V.getFecha() + "\","
							+ "\"UT\":" + V.getUlTimpo() + ",\"S1\":"
							+ V.getS1Tiempo() + ",\"S2\":" + V.getS2Tiempo()
							+ ",\"VMAX\":\"" + V.getvMAX() + "\",\"fix\":"
							+ V.getFix() + "}";

					// MjT 0 means no lap has been taken yet, so the first qualifying lap always
					// becomes the best.
					if (MjT == 0 || V.getUlTimpo() < MjT) {
						MjT = V.getUlTimpo();
						MjS1 = V.getS1Tiempo();
						MjS2 = V.getS2Tiempo();
					}

					VueltasString += Actual;
					paso = 1;
					TempVuelta++;
				}
			}
			VueltasString += "]";

			// tandas stores the JSON text inside a single-quoted SQL literal.
			db.execSQL("UPDATE Sesiones SET MejorT=" + MjT + ", S1=" + MjS1
					+ ", S2=" + MjS2 + ", Vueltas=" + TempVuelta + ", Estado="
					+ EstadoSub + ", id_Tanda=" + Tanda + ", tandas='"
					+ VueltasString + "' WHERE Id=" + SS_ID);
		} catch (Exception e) {
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	// Location speed is in m/s. HOUR_MULTIPLIER and unit multiplier index 0 give the fixed unit
	// used in lap files, velocidadMAX and uploads.
	private static double convertSpeed(double speed) {
		return (Globales.HOUR_MULTIPLIER * speed * Globales.UNIT_MULTIPLIERS[0]);
	}

	// The same conversion with the unit chosen by the user; it is used only for the displayed
	// speed.
	private static double convertSpeed2(float speed) {
		return (Globales.HOUR_MULTIPLIER * speed * Globales.UNIT_MULTIPLIERS[Globales.getO_Unidad()]);
	}

	// Uploads every lap zip the server has not yet acknowledged. Without a web session id, it
	// requests one instead, and LanzoSession comes back here once it has one and more than one
	// lap exists.
	private static synchronized void SubirFicheros() {
		// Iterates FicheroCreados under the class lock, the same lock RespuestaVuelta holds while
		// it marks entries acknowledged on another thread.
		if (Globales.getSesion() > 0) {
			if (FicheroCreados.size() > 0) {
				mLog.SendLog("Ficheros creados Tamaño Actual==",
						FicheroCreados.size() + "");
				for (VueltasEstado V : FicheroCreados) {
					if (!V.getEstado()) {
						// The same path HiloFicheros writes to: Laps/<SS_ID>/<SS_ID>-<lap>.zip on
						// external storage.
						String Filein = Environment.getExternalStorageDirectory()
								.getPath()
								+ "/Laps/"
								+ SS_ID
								+ "/"
								+ SS_ID
								+ "-" + V.getVuelta() + ".zip";
						RequestParams paramet = new RequestParams();
						File myFile = new File(Filein);
						try {
							paramet.put("file", myFile);
							paramet.put("lap", "" + V.getVuelta());
							// The lap number is offset by the laps already recorded in this
							// session group.
							paramet.put("total_lap",
									"" + (V.getVuelta() + MaxVueltas));
							paramet.put("session", "" + Globales.getSesion());
							paramet.put("make", "2");
							paramet.put("gmt", "" + Globales.getGmt());
							paramet.put("fecha", "" + V.getFecha());
							paramet.put("setup", "" + Globales.getSetup());
							paramet.put("tanda", "" + Tanda);
							paramet.put("tanda_local", FechaST);
							paramet.put("model", Build.MODEL);
							paramet.put("release", Build.VERSION.RELEASE);
							paramet.put("fix", V.getFix());

							// Envio Configuración Bluetooth
							String devicename = "-";
							if (mPreferences.getBoolean("ServicioGPS", false))
								devicename = mPreferences.getString(
										"nombre_dispositivo_bluetooth", "-");
							paramet.put("bluetooth", devicename);

							// The post is asynchronous; its reply reaches HttpRespuesta and then
							// RespuestaVuelta.
							client.post(Globales.getPhpSesion(), paramet,
									HttpRespuesta);
							// Spaces the asynchronous posts 100 ms apart. The sleep happens while
							// the class lock is held.
							Thread.sleep(100);
						} catch (FileNotFoundException e) {
							mLog.SendLog("Error al crear envio de vuelta1",
									e.toString());
							e.printStackTrace();
							ACRA.getErrorReporter().handleSilentException(e);
						} catch (Exception e) {
							mLog.SendLog("Error al crear envio de vuelta2",
									e.toString());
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

	// Parses an upload reply on a background thread. A positive "sesion", or one of the codes -6,
	// -15 or -555, marks every FicheroCreados entry whose lap equals "lap" as acknowledged, so
	// neither a later SubirFicheros nor saveData treats it as pending. Any other code leaves the
	// lap for another try.
	private static class RespuestaVuelta extends
			AsyncTask<String, Float, Integer> {
		protected Integer doInBackground(String... params) {
			// Takes the class lock so that marking entries cannot overlap SubirFicheros, saveData
			// or HiloFicheros iterating the same list.
			synchronized (ServicioTramos.class) {
				try {

					mLog.SendLog("Respuesta de Subida", params[0]);
					JSONObject jsonObj = new JSONObject(params[0]);
					if (jsonObj.getInt("sesion") > 0 || jsonObj.getInt("sesion") == -6
							|| jsonObj.getInt("sesion") == -15
							|| jsonObj.getInt("sesion") == -555) {
						for (VueltasEstado V : FicheroCreados) {
							if (V.getVuelta() == jsonObj.getInt("lap"))
								V.setEstado(true);
						}

						// "tanda" is optional; a reply without it keeps the previous Tanda.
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

			}
			return null;
		}
	}

	// Resets the counters and the Globales timing values to idle. setActivo(0) makes the next fix
	// go through the first-fix setup in onGPSUpdate again. It reads preferences through cntx, so
	// onCreate must set cntx before calling it.
	private static void inicioVariables() {
		MaxVueltas = 0;
		ultimoT = 0;
		S1 = 0;
		S2 = 0;
		vuelta = 0;
		Tanda = 0;
		Sesion_Sesion = 0;
		velocidadMAX = 0;
		Globales.setTiempoDefinido(false);
		Globales.setAnteriorUT(0);
		Globales.setMejoresTodos(new long[] { 0, 0, 0 });
		Globales.setVelocidad(0.0);
		Globales.setPrecision(0.0);
		Globales.setSesion(0);
		Globales.setSesion_Sesion(0);
		Globales.setActivo(0);
		Globales.setTiempoResta(0);
		Globales.setUltimoTiempo(0);
		Salio = false;
		mDistanciaVueltas = 0;
		mPreferences = cntx.getSharedPreferences("MisPreferencias",
				Context.MODE_PRIVATE);
		envio10s = mPreferences.getBoolean("envio10s", true);
		timeSend = 0;
	}

	public synchronized void onDestroy() {
		super.onDestroy();
		try {
			// The row is kept only when more than one lap was started, or when one lap was started
			// and the last timing code is 3; otherwise the row is deleted. Only saveData belongs
			// to the else, so the cleanup below runs in both cases.
			if (vuelta<=1 && !(vuelta == 1 && Globales.getComprobante() == 3))
				db.execSQL("DELETE FROM Sesiones WHERE Id=" + SS_ID);
			else 
				saveData();

				// Closes every lap writer still open; slots HiloFicheros already nulled are
				// skipped.
				try {
					for (OutputStreamWriter mO : Archivos) {
						if (mO != null) {
							mO.close();
						}
					}
					Archivos.clear();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// GPS is stopped and its callback detached before the state is reset, so no
				// further fix reaches onGPSUpdate.
				gpsManager.stopListening();
				gpsManager.setGPSCallback(null);
				gpsManager = null;
				myManager.unregisterListener(mySensorListener);
				myManager.unregisterListener(mySensorListener2);
				// Runs after both listeners are unregistered, so no callback sees the static state
				// while it goes back to zero.
				inicioVariables();

		} catch (Exception e5) {
			// Any exception above skips the cleanup steps that follow it.
			mLog.SendLog("Error onDestroy", e5.toString()
					+ "---No se ha podido cerrar la instancia bien");
		}

	}

	// Prepares a new run: the HTTP client and handlers, the start stamp, the Sesiones row and its
	// lap folder, and finally a request for a web id. The run joins the group of the latest row
	// for the same vehicle, type and circuit when that row's day is at most one day old, and then
	// reuses the group's highest IdWeb. Otherwise it opens group max(sesion_sesion)+1. In modes 4
	// and 3 the reference best lap is loaded from the group or from every session on that vehicle
	// and circuit.
	@SuppressLint("SimpleDateFormat")
	private void CrearSesion() {
		FicheroCreados = new ArrayList<VueltasEstado>();

		client = new AsyncHttpClient();
		client.setTimeout(Globales.getTimeOut());
		// Up to five retries, with 3000 ms between attempts.
		client.setMaxRetriesAndTimeout(5, 3000);
		HttpRespuesta = new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				mLog.SendLog("Envio de Fichero", "Fin");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					mLog.SendLog("Llego a lanzar la respuesta", "");
					String response = new String(responseBody, "UTF-8");
					// A body of exactly "0" is ignored; anything else is parsed by RespuestaVuelta
					// on an AsyncTask.
					if (!response.equals("0")) {
						new RespuestaVuelta().execute(response);
					}

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			}

			// A failed upload leaves the lap unacknowledged, so the next SubirFicheros call posts
			// it again.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

		};

		HttpRespuestaLive = new AsyncHttpResponseHandler() {
			@Override
			public void onFinish() {
				mLog.SendLog("Envio de Live", "Fin");
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}

		};

		Date fechaActual = new Date();
		FechaST = new SimpleDateFormat("ddMMyyyyHHmmss").format(fechaActual);
		boolean pasa = false;

		// Fetches the newest row, meaning the highest id, for this vehicle, vehicle type and
		// circuit.
		Cursor c = db.rawQuery("SELECT id, sesion_sesion, veh, vehTipo, IdCir, Sesion FROM Sesiones where id = (SELECT MAX(id) FROM Sesiones WHERE veh="
				+ Globales.getId_Vehiculo()
				+ " and vehTipo="
				+ Globales.getId_Tipo_Veh()
				+ " and IdCir="
				+ mPreferences.getInt("UltimoCir", 0) + ")");

		// Group 1 applies when no earlier row exists.
		Sesion_Sesion = 1;

		if (c.moveToFirst()) {
			Sesion_Sesion = c.getInt(1);
			// Sesion holds a ddMMyyyyHHmmss stamp. Characters 4-8, 2-4 and 0-2 are the year, month
			// and day, and they are reassembled as yyyy-MM-dd at 06:00:00.
			String strFileDate  = c.getString(5).substring(4, 8) + "-" + c.getString(5).substring(2, 4) + "-" + c.getString(5).substring(0, 2) + " 06:00:00";

			SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			Date date = null;
			try {
				date = formato.parse(strFileDate);
			} catch (ParseException e2) {
			}

			// The run joins the group when the gap from 06:00 of that day to now is at most 86400
			// seconds; a moment in the future gives a negative gap and passes as well.
			if (((fechaActual.getTime() - date.getTime()) / 1000) <= 86400)
				pasa = true;
			
			// Mode 4 takes its reference from the row whose MejorT equals the group minimum.
			if (Globales.getTipo_Vuelta_Tiempo() == 4) {
				Cursor d = db.rawQuery("SELECT MejorT, S1, S2 FROM Sesiones WHERE id =(select id from Sesiones WHERE sesion_sesion="
						+ Sesion_Sesion
						+ " and MejorT=(select min(MejorT) as MejorT from Sesiones where sesion_sesion="
						+ Sesion_Sesion + "))");

				if (d.moveToFirst()) {
					Globales.setTiempoDefinido(true);
					Globales.setMejoresTodos(new long[] { d.getLong(0),
							d.getLong(1), d.getLong(2) });
					Globales.settNombreTio("-");
					if (SCambioTiempos != null)
						SCambioTiempos.onCambioTiemposNick();
				}
				d.close();

			} else if (Globales.getTipo_Vuelta_Tiempo() == 3) {
				// Mode 3 takes its reference from the lowest MejorT across every row for this
				// vehicle, type and circuit, with LIMIT 1 choosing a single row on ties.
				Cursor d = db.rawQuery("SELECT MejorT, S1, S2 FROM Sesiones WHERE id =(select id from Sesiones WHERE MejorT=(select min(MejorT) as MejorT from Sesiones where veh="
						+ Globales.getId_Vehiculo()
						+ " and vehTipo="
						+ Globales.getId_Tipo_Veh()
						+ " and IdCir="
						+ mPreferences.getInt("UltimoCir", 0)
						+ ") LIMIT 1)");

				if (d.moveToFirst()) {
					Globales.setTiempoDefinido(true);
					Globales.setMejoresTodos(new long[] { d.getLong(0),
							d.getLong(1), d.getLong(2) });
					Globales.settNombreTio("-");
					if (SCambioTiempos != null)
						SCambioTiempos.onCambioTiemposNick();
				}
				d.close();
			}
		}
		c.close();

		// The new row id is max(id)+1, or 1 when the table is empty.
		c = db.rawQuery("Select (CASE WHEN (max(id) + 1) is null THEN 1 ELSE (max(id) + 1) END) as id FROM Sesiones");
		if (c.moveToFirst()) {
			SS_ID = c.getInt(0);
		}
		c.close();

		File tempdir = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/Laps/" + SS_ID + "/");
		if (!tempdir.exists()) {
			tempdir.mkdirs();
		}

		try {

			Archivos = new ArrayList<OutputStreamWriter>();
			// The placeholder at index 0 aligns lap numbers with list indices.
			Archivos.add(null);
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		SimpleDateFormat formato2 = new SimpleDateFormat("dd/MM/yyyy");
		Cursor r;
		if (pasa) {
			// Reusing the group's highest IdWeb lets laps of this run upload under the existing
			// web session without a new id.
			r = db.rawQuery("SELECT Max(IdWeb) FROM Sesiones where sesion_sesion="
					+ Sesion_Sesion);
			if (r.moveToFirst())
				Globales.setSesion(r.getInt(0));
			r.close();
			// Vueltas is vuelta, still 0 here. Single quotes in the circuit name are doubled so
			// the SQL literal stays closed.
			db.execSQL("INSERT INTO Sesiones (Id, Vueltas, Estado, MejorT, Fecha, Nombre, IdCir, veh, vehTipo, setup, sesion_sesion, user, Sesion, privacidad, IdWeb) VALUES ( "
					+ SS_ID
					+ ","
					+ vuelta
					+ ", "
					+ 0
					+ ", 0, '"
					+ formato2.format(fechaActual)
					+ "', '"
					+ String.valueOf(Globales.getName_Circuito()).replace("'", "''")
					+ "',"
					+ "'"
					+ mPreferences.getInt("UltimoCir", 0)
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
			// The group number is computed inside the INSERT as max(sesion_sesion)+1, or 1 for an
			// empty table, and IdWeb starts at 0.
			db.execSQL("INSERT INTO Sesiones (Id, Vueltas, Estado, MejorT, Fecha, Nombre, IdCir, veh, vehTipo, setup, sesion_sesion, user, Sesion, privacidad, IdWeb) VALUES ( "
					+ SS_ID
					+ ","
					+ vuelta
					+ ", "
					+ 0
					+ ", 0, '"
					+ formato2.format(fechaActual)
					+ "', '"
					+ String.valueOf(Globales.getName_Circuito()).replace("'", "''")
					+ "',"
					+ "'"
					+ mPreferences.getInt("UltimoCir", 0)
					+ "', "
					+ Globales.getId_Vehiculo()
					+ ", "
					+ Globales.getId_Tipo_Veh()
					+ ", "
					+ Globales.getSetup()
					+ ", (Select (CASE WHEN (max(sesion_sesion) + 1) is null THEN 1 ELSE (max(sesion_sesion) + 1) END) as sesion_sesion from sesiones"
					+ "), "
					+ Globales.getId_Usuario()
					+ ", '"
					+ FechaST
					+ "', "
					+ Globales.getPrivacidad() + ", 0)");

			
			// Reads back the group number that the subquery assigned.
			Cursor r1 = db.rawQuery("SELECT sesion_sesion FROM Sesiones where id="
					+ SS_ID);
			if (r1.moveToFirst())
				Sesion_Sesion = r1.getInt(0);
			r1.close();
		}
		Globales.setSesion_Sesion(Sesion_Sesion);
		// The new row still has Vueltas 0, so the sum counts only the laps of earlier runs in the
		// group.
		r = db.rawQuery("SELECT SUM(Vueltas) FROM Sesiones where sesion_sesion="
				+ Sesion_Sesion);
		if (r.moveToFirst())
			MaxVueltas = r.getInt(0);
		r.close();

		// LanzoSession still posts when an id was reused; its reply replaces the id only when none
		// is held.
		ObtenerIdWeb();

	}

	// Order matters: cntx comes before inicioVariables, which reads preferences through it; db
	// comes before CrearSesion; and CrearSesion runs before GPS listening starts, because fixes
	// drive HiloVueltas, which writes through Archivos and sends FechaST.
	public void onCreate() {

		cntx = this;
		// The lap thread gets the highest priority and the zip thread the lowest. Each is started
		// on first use, by onGPSUpdate and by Empezar respectively.
		myProceso_Vueltas = new HiloVueltas();
		myProceso_Vueltas.setPriority(Thread.MAX_PRIORITY);
		myProceso_Ficheros = new HiloFicheros();
		myProceso_Ficheros.setPriority(Thread.MIN_PRIORITY);
		inicioVariables();
		myManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		// comprobacion de que se puede usar la brujula
		boolean mag = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_COMPASS);

		// With a compass, both sensors feed the filtered linear acceleration; without one, only
		// the raw accelerometer is read, through mySensorListener2.
		if (mag) {
			myManager.registerListener(mySensorListener,
					myManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
					SensorManager.SENSOR_DELAY_UI);
			myManager.registerListener(mySensorListener,
					myManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);

			initFilters();

		} else {

			myManager.registerListener(mySensorListener2,
					myManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}

		db = ApplicationController.getInstance().getDatabase();

		// Creates the lap and temporary folders from resource paths if they are missing.
		File tempdir = new File(Environment.getExternalStorageDirectory()
				.getPath() + getString(R.string.Ruta_Laps));
		if (!tempdir.exists()) {
			tempdir.mkdirs();
		}

		tempdir = new File(Environment.getExternalStorageDirectory().getPath()
				+ getString(R.string.Ruta_Laps_tmp));
		if (!tempdir.exists()) {
			tempdir.mkdirs();
		}

		// Init decimal format symbols
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
		otherSymbols.setDecimalSeparator('.');

		// Init decimal format
		df = new DecimalFormat("#0.0000000", otherSymbols);
		df.setGroupingUsed(false);

		CrearSesion();

		// Listening starts last; the first fix only arms timing in onGPSUpdate and is not queued.
		gpsManager = new GPSManager();
		gpsManager.startListening(getApplicationContext());
		gpsManager.setGPSCallback(this);

	}

	// Fixed alphas of 0.4 for acceleration and 0.1 for the magnetic field, and means over 10
	// samples. The combined object is also published through Globales.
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

	// Drains the queue that onGPSUpdate fills under this thread's lock, so a fix that arrives
	// while it works is queued once the pass is done. The head entry is removed only after it has
	// been processed. Each fix is compared with the fix before it to find start, sector and finish
	// crossings and to add rows to the current lap's file.
	private static class HiloVueltas extends Thread {

		@Override
		public void run() {

			synchronized (this) {

				try {
					while (!Cola.isEmpty()) {

						ValoresVuelta valores = Cola.get(0);

						// speed belongs to the new fix and spe to the previous one, both in m/s.
						// (L2X1, L2Y1) is the previous position and (L2X2, L2Y2) the new one;
						// together they form the segment tested against the gates.
						double speed = valores.getL().getSpeed();
						double L2X1 = 0, L2Y1 = 0;

						L2X1 = valores.getLocalizacionOld().getLatitude();
						L2Y1 = valores.getLocalizacionOld().getLongitude();

						double spe = valores.getLocalizacionOld().getSpeed();

						double L2X2 = valores.getL().getLatitude();
						double L2Y2 = valores.getL().getLongitude();

						String speedString = String.valueOf(convertSpeed(speed));

						double acu = valores.getL().getAccuracy();
						// This heading of the segment is what Cruce compares with each gate's
						// direction.
						double Tdirec = Globales.Angulo(L2X1, L2Y1, L2X2, L2Y2);
						double Altitud = valores.getL().getAltitude();
						int Satelites = valores.getL().getExtras()
								.getInt("satellites");

						// T is getT() minus getTA(), the time span the segment covers, and it is
						// used to interpolate crossing times.
						double T = valores.getT() - valores.getTA();
						boolean controlPasado = false;
						if ((valores.getT() - tControl) > 5000) {
							controlPasado = true;
						}
						double[] Aceleracion = valores.getAcel();

						double dist2 = Globales.DistanciaEntre(L2X1, L2Y1, L2X2, L2Y2);
						// Si es nan no lo sumo al acumulado.
						if (!Double.isNaN(dist2))
							mDistanciaVueltas = mDistanciaVueltas + dist2;
						else
							dist2 = 0;

						Resuelto QuePasa = Cruce(Tdirec, L2X1, L2Y1, L2X2, L2Y2);

						// Start gate, code 1. At the first start, getTA() becomes the zero of the
						// relative clock, so every time in the lap files counts from there.
						if ((QuePasa.getCruce() == 1) && controlPasado) {

							mLog.SendLog("Salida", "Salida");
							Salio = true;
							if (vuelta == 0) {
								Globales.setTiempoRestaGPS(valores.getTA());
							}

							double dist = Globales.DistanciaEntre(L2X1, L2Y1,
									QuePasa.getPuntoX(), QuePasa.getPuntoY());
							// Linear interpolation along the segment. With T 1000 ms, a 20 m
							// segment and the gate 5 m from its first point, TiempoT = 5 * 1000 /
							// 20 = 250 ms after getTA().
							double TiempoT = dist * T / dist2;
							// Speed is interpolated the same way: spe 20, speed 30, dist 5 and
							// dist2 20 give 22.5. Double.equals treats NaN as equal to NaN, unlike
							// ==, so a zero-length segment falls back to spe.
							Double v3 = (((speed - spe) / dist2) * dist + spe);
							if (v3.equals(Double.NaN)) {
								v3 = spe;
							}

							ultimoT = (long) ((valores.getTA() + TiempoT) - Globales
									.getTiempoRestaGPS());

							// When interpolation gives zero or less, the new fix's own relative
							// time is used instead.
							if (ultimoT <= 0) {
								ultimoT = valores.getT()
										- Globales.getTiempoRestaGPS();
							}

							// The start time becomes the reference for this lap's sector and
							// finish times, and the displayed difference is cleared.
							Globales.setAnteriorUT(ultimoT);
							Globales.setTiempoResta(valores.getTI());
							Globales.setDiferenciaTiempo(0);
							Globales.setComprobante(2);
							if (SCambioTiempos != null) {
								SCambioTiempos.onCambioTiempos(2);
							}

							// Opens a new writer. Appending puts it at index vuelta+1 only because
							// the list then holds exactly vuelta+1 entries. Each crossing writes
							// an INICIO row at the interpolated point, then a GPS row for the
							// actual fix, then flushes.
							if (incrementoVuelta) {
								try {
									Archivos.add(new OutputStreamWriter(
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
													+ df.format(QuePasa
															.getPuntoX())
													+ "|"
													+ df.format(QuePasa
															.getPuntoY()) + "|"
													+ String.valueOf(convertSpeed(v3))
													+ "|0|" + Aceleracion[0]
													+ "|" + Aceleracion[1]
													+ "|" + Aceleracion[2]
													+ "|" + Satelites + "|"
													+ Tdirec + "|" + acu + "|"
													+ Altitud + "|INICIO\r\n");

									Archivos.get(vuelta + 1).write(
											(valores.getT() - (Globales.getTiempoRestaGPS())
													+ "|" + L2X2 + "|" + L2Y2
													+ "|" + speedString + "|0|"
													+ Aceleracion[0] + "|"
													+ Aceleracion[1] + "|"
													+ Aceleracion[2] + "|"
													+ Satelites + "|" + Tdirec
													+ "|" + acu + "|"
													+ Altitud + "|GPS\r\n"));
									Archivos.get(vuelta + 1).flush();
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {
								// Restarts the current lap: the writer is closed and the same file
								// reopened without append mode, which truncates it and drops the
								// rows of the aborted attempt.
								Archivos.get(vuelta).close();
								Archivos.set(
										vuelta,
										new OutputStreamWriter(
												new FileOutputStream(
														new File(
																Environment
																		.getExternalStorageDirectory()
																		.getPath()
																		+ "/Laps/.tmp/"
																		+ vuelta
																		+ ".txt"))));
								Archivos.get(vuelta).write(
										ultimoT
												+ "|"
												+ df.format(QuePasa.getPuntoX())
												+ "|"
												+ df.format(QuePasa.getPuntoY())
												+ "|" + String.valueOf(convertSpeed(v3))
												+ "|0|" + Aceleracion[0] + "|"
												+ Aceleracion[1] + "|"
												+ Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec
												+ "|" + acu + "|" + Altitud
												+ "|INICIO\r\n");
								Archivos.get(vuelta).write(
										(valores.getT() - Globales.getTiempoRestaGPS())
												+ "|" + L2X2 + "|" + L2Y2 + "|"
												+ speedString + "|0|"
												+ Aceleracion[0] + "|"
												+ Aceleracion[1] + "|"
												+ Aceleracion[2] + "|" + Satelites
												+ "|" + Tdirec + "|" + acu
												+ "|" + Altitud + "|GPS\r\n");
								Archivos.get(vuelta).flush();
							}

							// Triggers zipping of any finished laps not yet compressed.
							myProceso_Ficheros.Empezar();
							// vuelta also advances at the very first start, even when
							// incrementoVuelta is false.
							if (incrementoVuelta || vuelta == 0) {
								vuelta++;
								incrementoVuelta = false;
								if (SCambioTiempos != null)
									SCambioTiempos.onCambioVuelta(vuelta);
							}

							// Announces the start on the live endpoint with the time fields at
							// zero and sector 0. fix is the absolute fix time in seconds with
							// three decimals; a comma from the locale is replaced by a dot.
							// Example: 123456 ms gives "123.456".
							try {
								RequestParams paramet = new RequestParams();
								paramet.put("lap", "" + vuelta);
								paramet.put("api", "" + Globales.getApi());
								paramet.put("session",
										"" + Globales.getSesion());
								paramet.put("time", "0");
								paramet.put("time1", "0");
								paramet.put("time2", "0");
								paramet.put("sector", "0");
								paramet.put("speed", String.valueOf(convertSpeed(v3)));
								paramet.put("userid",
										"" + Globales.getId_Usuario());
								paramet.put("lat", "" + L2X2);
								paramet.put("long", "" + L2Y2);
								paramet.put("dist", "" + mDistanciaVueltas);
								paramet.put("tanda_local", FechaST);
								paramet.put(
										"fix",
										String.format("%.3f",
												((ultimoT + Globales.getTiempoRestaGPS()) / 1000.0))
												.replace(",", "."));
								client.post(Globales.getPhptempVuelta(),
										paramet, HttpRespuestaLive);
							} catch (Exception f) {
								f.printStackTrace();
							}

							// The new lap's distance starts with the part of the segment beyond
							// the gate; a NaN result resets it to 0.
							velocidadMAX = 0;
							mDistanciaVueltas = Globales.DistanciaEntre(L2X1, L2Y1,
									L2X2, L2Y2) - dist;
							if (Double.isNaN(mDistanciaVueltas))
								mDistanciaVueltas = 0;
						} else if ((Salio) && (QuePasa.getCruce() == 2)
								&& (vuelta > 0)) {

							double dist = Globales.DistanciaEntre(L2X1, L2Y1,
									QuePasa.getPuntoX(), QuePasa.getPuntoY());
							double TiempoT = dist * T / dist2;
							Double v3 = ((speed - spe) / dist2) * dist + spe;
							if (v3.equals(Double.NaN)) {
								v3 = spe;
							}
							S1 = (long) ((valores.getTA() + TiempoT) - Globales
									.getTiempoRestaGPS());

							if (S1 <= 0) {
								S1 = valores.getT() - Globales.getTiempoRestaGPS();
							}
							// Measured from the lap start through AnteriorUT, not from the start
							// of the session.
							Globales.setTiempoS1(S1 - Globales.getAnteriorUT());

							_s1 = Globales.getTiempoS1();

							// Code 1 is stored and announced only once a reference best exists to
							// compare against.
							if (vuelta > 0 && Globales.getTiempoDefinido()) {
								Globales.setComprobante(1);
								if (SCambioTiempos != null)
									SCambioTiempos.onCambioTiempos(1);
							}
							try {
								Archivos.get(vuelta).write(
										S1
												+ "|"
												+ df
														.format(QuePasa
																.getPuntoX())
												+ "|"
												+ df.format(QuePasa.getPuntoY())
												+ "|"
												+ String.valueOf(convertSpeed(v3))
												+ "|0|" + Aceleracion[0]
												+ "|" + Aceleracion[1] + "|"
												+ Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec
												+ "|" + acu + "|" + Altitud
												+ "|S1\r\n");
								Archivos.get(vuelta).write(
										(valores.getT() - Globales.getTiempoRestaGPS())
												+ "|" + L2X2 + "|" + L2Y2 + "|"
												+ speedString + "|0|"
												+ Aceleracion[0] + "|"
												+ Aceleracion[1] + "|"
												+ Aceleracion[2] + "|" + Satelites
												+ "|" + Tdirec + "|" + acu
												+ "|" + Altitud + "|GPS\r\n");
								Archivos.get(vuelta).flush();
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								RequestParams paramet = new RequestParams();
								paramet.put("lap", "" + vuelta);
								paramet.put("api", "" + Globales.getApi());
								paramet.put("session",
										"" + Globales.getSesion());
								paramet.put("time", "0");
								// _s2 is 0 here unless this lap has already crossed the second
								// sector gate.
								paramet.put("time1", "" + _s1);
								paramet.put("time2", "" + _s2);
								paramet.put("sector", "1");
								paramet.put("speed", String.valueOf(convertSpeed(v3)));
								paramet.put("userid",
										"" + Globales.getId_Usuario());
								paramet.put("lat", "" + L2X2);
								paramet.put("long", "" + L2Y2);
								paramet.put("dist", "" + mDistanciaVueltas);
								paramet.put("tanda_local", FechaST);
								paramet.put("fix", String.format("%.3f",
										((S1 + Globales.getTiempoRestaGPS()) / 1000.0))
										.replace(",", "."));
								client.post(Globales.getPhptempVuelta(),
										paramet, HttpRespuestaLive);

							} catch (Exception f) {
								f.printStackTrace();
							}

						} else if ((Salio) && (QuePasa.getCruce() == 3)
								&& (vuelta > 0)) {

							double dist = Globales.DistanciaEntre(L2X1, L2Y1,
									QuePasa.getPuntoX(), QuePasa.getPuntoY());
							double TiempoT = dist * T / dist2;
							Double v3 = ((speed - spe) / dist2) * dist + spe;
							if (v3.equals(Double.NaN)) {
								v3 = spe;
							}
							S2 = (long) ((valores.getTA() + TiempoT) - Globales
									.getTiempoRestaGPS());

							if (S2 <= 0) {
								S2 = valores.getT() - Globales.getTiempoRestaGPS();
							}

							// This is also measured from the lap start, so it includes the first
							// sector.
							Globales.setTiempoS2(S2 - Globales.getAnteriorUT());
							_s2 = Globales.getTiempoS2();

							if (vuelta > 0 && Globales.getTiempoDefinido()) {
								Globales.setComprobante(-1);
								if (SCambioTiempos != null)
									SCambioTiempos.onCambioTiempos(-1);
							}

							try {
								Archivos.get(vuelta).write(
										S2
												+ "|"
												+ df
														.format(QuePasa
																.getPuntoX())
												+ "|"
												+ df.format(QuePasa.getPuntoY())
												+ "|"
												+ String.valueOf(convertSpeed(v3))
												+ "|0|" + Aceleracion[0]
												+ "|" + Aceleracion[1] + "|"
												+ Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec
												+ "|" + acu + "|" + Altitud
												+ "|S2\r\n");
								Archivos.get(vuelta).write(
										(valores.getT() - Globales.getTiempoRestaGPS())
												+ "|" + L2X2 + "|" + L2Y2 + "|"
												+ speedString + "|0|"
												+ Aceleracion[0] + "|"
												+ Aceleracion[1] + "|"
												+ Aceleracion[2] + "|" + Satelites
												+ "|" + Tdirec + "|" + acu
												+ "|" + Altitud + "|GPS\r\n");
								Archivos.get(vuelta).flush();
							} catch (IOException e) {
								e.printStackTrace();
							}

							try {
								RequestParams paramet = new RequestParams();
								paramet.put("lap", "" + vuelta);
								paramet.put("api", "" + Globales.getApi());
								paramet.put("session",
										"" + Globales.getSesion());
								paramet.put("time", "0");
								paramet.put("time1", "" + _s1);
								paramet.put("time2", "" + _s2);
								paramet.put("sector", "2");
								paramet.put("speed", String.valueOf(convertSpeed(v3)));
								paramet.put("userid",
										"" + Globales.getId_Usuario());
								paramet.put("lat", "" + L2X2);
								paramet.put("long", "" + L2Y2);
								paramet.put("dist", "" + mDistanciaVueltas);
								paramet.put("tanda_local", FechaST);
								paramet.put("fix", String.format("%.3f",
										((S2 + Globales.getTiempoRestaGPS()) / 1000.0))
										.replace(",", "."));
								client.post(Globales.getPhptempVuelta(),
										paramet, HttpRespuestaLive);

							} catch (Exception f) {
								f.printStackTrace();
							}
						} else if ((Salio) && (QuePasa.getCruce() == 4)
								&& (vuelta > 0)) {

							// Finish gate, code 4. Salio and incrementoVuelta are flipped first,
							// so the next start opens a new lap file.
							mLog.SendLog("Meta", "Meta");
							Salio = false;
							incrementoVuelta = true;
							double dist = Globales.DistanciaEntre(L2X1, L2Y1,
									QuePasa.getPuntoX(), QuePasa.getPuntoY());
							// The part of the segment beyond the gate belongs to the next lap, so
							// it is taken off this lap's distance.
							double dist3 = Globales.DistanciaEntre(QuePasa.getPuntoX(),
									QuePasa.getPuntoY(), L2X2, L2Y2);
							if (!Double.isNaN(dist3))
								mDistanciaVueltas = mDistanciaVueltas - dist3;
							double TiempoT = dist * T / dist2;
							Double v3 = (((speed - spe) / dist2) * dist + spe);
							if (v3.equals(Double.NaN)) {
								v3 = spe;
							}
							ultimoT = (long) ((valores.getTA() + TiempoT) - Globales.getTiempoRestaGPS());

							if (ultimoT <= 0) {
								ultimoT = valores.getT() - Globales.getTiempoRestaGPS();
							}
							// The lap time is the finish time minus the lap's start time.
							Globales.setUltimoTiempo(ultimoT
									- Globales.getAnteriorUT());

							Globales.setTiempoResta(valores.getTI());

							// compareTo returns 0 or less when 60% of the circuit length is at
							// most the distance covered. Example: a 2000 m circuit gives 1200; a
							// lap of 1500 m yields -1 and counts.
							int comparacionDistancia = new Double(
									Globales.getLongCir() * 0.6)
									.compareTo(mDistanciaVueltas);

							if (((comparacionDistancia <= 0) && (Globales
									.isOficial())) || (!Globales.isOficial())) {
								// Vuelta oficial con al menos el 60% de la
								// longitud del circuito, o vuelta libre

								if ((Globales.getUltimoTiempo() >= Globales
										.getMejorTiempo())
										&& Globales.getTiempoDefinido()
										&& (Globales.getMejorTiempo() != 0)
										|| (vuelta <= 0)) {
									// The condition above groups as (not faster than a defined,
									// non-zero best) or vuelta <= 0, because && binds tighter than
									// ||. vuelta is at least 1 in this branch, so here the code
									// only shows the difference to the best.
									if (vuelta > 0) {
										Globales.setDiferenciaTiempo(Globales
												.getUltimoTiempo()
												- Globales.getMejorTiempo());

										Globales.setComprobante(3);
										if (SCambioTiempos != null)
											SCambioTiempos.onCambioTiempos(3);
									}
								} else {

									// Otherwise the lap becomes the new best: its total and sector
									// times replace the reference, and the difference is taken
									// against the old best when one existed. Example: old best
									// 63000 and lap 62500 give -500.
									Globales.setTiempoDefinido(true);
									long MejorTT = Globales.getMejorTiempo();
									Globales.setMejoresTodos(new long[] {
											Globales.getUltimoTiempo(),
											Globales.getTiempoS1(),
											Globales.getTiempoS2() });

									if (MejorTT > 0)
										Globales.setDiferenciaTiempo(Globales
												.getUltimoTiempo()
												- MejorTT);
									else
										Globales.setDiferenciaTiempo(0);
									Globales.setComprobante(3);
									if (SCambioTiempos != null)
										SCambioTiempos.onCambioTiempos(3);
								}
							} else {
								// An official lap shorter than 60% of the circuit is reported as
								// invalid; the difference and code are set only when a listener
								// exists.
								if (SCambioTiempos != null) {
									SCambioTiempos.avisoVueltaErronea();
									Globales.setDiferenciaTiempo(0);
									Globales.setComprobante(3);
								}

							}

							try {
								// The FIN row closes the lap file; no GPS row follows it.
								Archivos.get(vuelta).write(
										ultimoT
												+ "|"
												+ df.format(QuePasa.getPuntoX())
												+ "|"
												+ df.format(QuePasa.getPuntoY())
												+ "|" + String.valueOf(convertSpeed(v3))
												+ "|0|" + Aceleracion[0] + "|"
												+ Aceleracion[1] + "|"
												+ Aceleracion[2] + "|"
												+ Satelites + "|" + Tdirec
												+ "|" + acu + "|" + Altitud
												+ "|FIN\r\n");
								Archivos.get(vuelta).flush();
							} catch (IOException e) {
								e.printStackTrace();
							}

							// Only laps that passed the distance check, or any lap when not
							// official, are queued for zipping. The entry stores the absolute
							// finish fix time as its fix. The class lock is taken because
							// HiloFicheros and RespuestaVuelta iterate the list under it.
							if (vuelta > 0 && comparacionDistancia <= 0
									&& Globales.isOficial()) {

								synchronized (ServicioTramos.class) {
									Date fechaActual = new Date();
									SimpleDateFormat formato = new SimpleDateFormat(
											"ddMMyyyyHHmmss");
									String fec = formato.format(fechaActual);

									try {
										FicheroCreados
												.add(new VueltasEstado(vuelta,
														false, fec, Globales
																.getUltimoTiempo(),
														Globales
																.getTiempoS1(),
														Globales.getTiempoS2(),
														velocidadMAX, false,
														ultimoT
																+ Globales
																		.getTiempoRestaGPS()));

									} catch (Exception e3) {
										ACRA.getErrorReporter()
												.handleSilentException(e3);
									}

								}
							} else if (vuelta > 0 && !Globales.isOficial()) {
								synchronized (ServicioTramos.class) {
									Date fechaActual = new Date();
									SimpleDateFormat formato = new SimpleDateFormat(
											"ddMMyyyyHHmmss");
									String fec = formato.format(fechaActual);
									try {
										FicheroCreados
												.add(new VueltasEstado(vuelta,
														false, fec, Globales
																.getUltimoTiempo(),
														Globales
																.getTiempoS1(),
														Globales.getTiempoS2(),
														velocidadMAX, false,
														ultimoT
																+ Globales
																		.getTiempoRestaGPS()));

									} catch (Exception e3) {
										ACRA.getErrorReporter()
												.handleSilentException(e3);
									}

								}
							}

							try {
								// Sends the lap time, both sector times and the peak speed, then
								// clears _s1 and _s2 for the next lap; if the post throws first,
								// they stay set.
								RequestParams paramet = new RequestParams();
								paramet.put("lap", "" + vuelta);
								paramet.put("api", "" + Globales.getApi());
								paramet.put("session",
										"" + Globales.getSesion());
								paramet.put("time",
										"" + Globales.getUltimoTiempo());
								paramet.put("time1", "" + _s1);
								paramet.put("time2", "" + _s2);
								paramet.put("sector", "0");
								paramet.put("speed", velocidadMAX);

								paramet.put("userid",
										"" + Globales.getId_Usuario());
								paramet.put("lat", "" + L2X2);
								paramet.put("long", "" + L2Y2);
								paramet.put("dist", "" + mDistanciaVueltas);
								paramet.put("tanda_local", FechaST);
								paramet.put("fix",
									String.format("%.3f",
									(ultimoT+ Globales.getTiempoRestaGPS())/ 1000.0).replace(",", "."));

								client.post(Globales.getPhptempVuelta(),
										paramet, HttpRespuestaLive);

								_s1 = 0;
								_s2 = 0;
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Zips the lap just queued. After the first run, Empezar calls run()
							// directly, so this happens on this thread before the next queued fix
							// is handled.
							myProceso_Ficheros.Empezar();
							// The same rule onDestroy uses to decide whether the session row is
							// kept.
							if (vuelta > 1 || (vuelta == 1 && Globales.getComprobante() == 3)) {
								saveData();
							}
						} else {
							// Between gates, each fix is appended as a GPS row while a lap is
							// open; before the first start nothing is written.
							if (Salio) {
								
										try {
											Archivos.get(vuelta)
													.write(valores
															.getT()- Globales.getTiempoRestaGPS()
															+ "|"
															+ L2X2
															+ "|"
															+ L2Y2 + "|"+ speedString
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
											Archivos.get(vuelta).flush();
										} catch (IOException e) {
											mLog.SendLog_e("Error Ficheros",
													e.toString());
										}
				
									// Enviar cada X segundos
									if (envio10s && vuelta > 0) {
										// With fixes 1000 ms apart and the default of 10 s, ten
										// fixes raise timeSend to 10000 and the eleventh sends and
										// resets it. The sending fix's own gap is not counted.
										if (timeSend >= mPreferences.getInt(
												"tiempo_live", 10) * 1000) {
											timeSend = 0;
											try {
												RequestParams paramet = new RequestParams();
												paramet.put("lap", "" + vuelta);
												paramet.put("api",
														"" + Globales.getApi());
												paramet.put("session", ""
														+ Globales.getSesion());
												paramet.put("speed",String.valueOf(convertSpeed(speed)));
												paramet.put("userid",
														""
																+ Globales
																		.getId_Usuario());
												paramet.put("lat", "" + L2X2);
												paramet.put("long", "" + L2Y2);
												paramet.put("tanda_local",
														FechaST);
												paramet.put("dist", ""
														+ mDistanciaVueltas);
												client.post(
														Globales
																.getPhpubicacionvuelta(),
														paramet,
														HttpRespuestaLive);
											} catch (Exception fex) {
											}
										} else
											timeSend += T;
									}
								
							}
						}

						// The head entry is removed only after it has been handled, so onGPSUpdate
						// can keep appending behind it.
						Cola.remove(0);

					}
				} catch (Exception Error) {
					Error.printStackTrace();
					// The catch is outside the loop, so the failing head entry is dropped and the
					// pass ends, leaving later entries for the next run.
					Cola.remove(0);

				}

			}
		}
	}

	// Zips each finished lap not yet compressed, then uploads pending zips when a network is
	// available. Empezar starts the thread once; later calls run run() on the caller's thread,
	// because a terminated Thread cannot be started again.
	private static class HiloFicheros extends Thread {

		public void Empezar() {
			// A thread that is still alive is left alone, so laps finished in the meantime wait
			// for the next call.
			if (this.getState() == Thread.State.NEW)
				this.start(); // Empezamos
			else if (this.getState() == Thread.State.TERMINATED)
				this.run(); // Lanzamos solo el
							// run

		}

		@Override
		public synchronized void run() {
			// Holds the class lock while walking FicheroCreados, the same lock its writers and
			// RespuestaVuelta use.
			synchronized (ServicioTramos.class) {
				for (VueltasEstado V : FicheroCreados) {
					if (!V.isComprimido()) {
						mLog.SendLog("Hilo Ficheros", "proceso Vuelta"
								+ V.getVuelta());
						String FicheroSalida = Environment
								.getExternalStorageDirectory().getPath()
								+ "/Laps/"
								+ SS_ID
								+ "/"
								+ SS_ID
								+ "-"
								+ V.getVuelta() + ".zip";
						try {
							// Closing the writer first pushes any buffered text to disk before the
							// file is read.
							Archivos.get(V.getVuelta()).close();
						} catch (IOException e) {
							mLog.SendLog_e("Error Ficheros", e.toString());
						}
						// The finished lap's own file, as the writer closed above and the delete below.
						String inputFile = Environment
								.getExternalStorageDirectory().getPath()
								+ "/Laps/.tmp/" + V.getVuelta() + ".txt";
						// Copies the text in 512-byte chunks into a zip with a single entry named
						// lap.txt.
						try (FileInputStream in = new FileInputStream(inputFile);
								FileOutputStream out = new FileOutputStream(
										FicheroSalida)) {
							byte[] b = new byte[512];
							ZipOutputStream zipOut = new ZipOutputStream(out);
							ZipEntry entry = new ZipEntry("lap.txt");
							zipOut.putNextEntry(entry);
							int len;
							while ((len = in.read(b)) != -1) {
								zipOut.write(b, 0, len);
							}
							zipOut.closeEntry();
							zipOut.close();
							out.close();

							// The slot is nulled so onDestroy skips the closed writer, and then
							// the temporary text file is removed.
							Archivos.set(V.getVuelta(), null);
							new File(Environment
									.getExternalStorageDirectory().getPath()
									+ "/Laps/.tmp/" + V.getVuelta() + ".txt").delete();

						} catch (Exception e) {
							mLog.SendLog_e("Error Ficheros", e.toString());
						}

						// The lap is marked compressed even when zipping failed, so the same file
						// is not attempted again.
						V.SetComprimido(true);

					}
				}
			}

			// The upload runs outside the class lock; SubirFicheros takes that lock itself.
			if (Api.networkAvailable(cntx)) {
				SubirFicheros();
				mLog.SendLog("Sube", "La red esta conectada");

			}
		}
	}

	// Tests the movement segment from (L2X1, L2Y1) to (L2X2, L2Y2) against up to four gates, taken
	// in order from getMeta, getSector1, getSector2 and getSector3; each array holds two end
	// points and a direction in elements 0-4. It returns code i+1 with the intersection point for
	// the first gate crossed within 60 degrees of the heading, or code 0. A gate whose element 0
	// is 0 is skipped.
	public static final Resuelto Cruce(double tdirec1, double L2X1, double L2Y1,
			double L2X2, double L2Y2) {
		Resuelto Res = new Resuelto(0, 0.0, 0.0);
		double[] parametro = null;
		double L1X1;
		double L1Y1;
		double L1X2;
		double L1Y2;
		double Direccion;

		for (int i = 0; i < 4; i++) {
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
			case 3:
				parametro = Globales.getSector3();
				break;
			}
			double xi;
			double yi;

			if (!(parametro[0] == 0)) {

				L1X1 = parametro[0];
				L1Y1 = parametro[1];
				L1X2 = parametro[2];
				L1Y2 = parametro[3];
				Direccion = parametro[4];

				double Denominador;
				double DeterminanteLA;
				double DeterminanteL1M1;
				// Determinant form of the intersection of two lines; a zero denominator means they
				// are parallel.
				Denominador = (L1X1 - L1X2) * (L2Y1 - L2Y2) - (L1Y1 - L1Y2)
						* (L2X1 - L2X2);
				DeterminanteLA = L1X1 * L1Y2 - L1Y1 * L1X2;
				DeterminanteL1M1 = L2X1 * L2Y2 - L2Y1 * L2X2;

				// A fix pair at the same position is not a movement and cannot cross anything.
				if (!((L2X1 == L2X2) && (L2Y1 == L2Y2)) && Denominador != 0) {

					// When either segment is vertical or horizontal, the exact shared coordinate
					// is used instead of the division.
					if ((L2X1) == (L2X2))
						xi = L2X1;
					else if ((L1X1) == (L1X2))
						xi = L1X1;
					else
						xi = ((L2X1 - L2X2) * DeterminanteLA - (L1X1 - L1X2)
								* DeterminanteL1M1)
								/ Denominador;

					if ((L2Y1) == (L2Y2))
						yi = L2Y1;
					else if ((L1Y1) == (L1Y2))
						yi = L1Y1;
					else
						yi = ((L2Y1 - L2Y2) * DeterminanteLA - (L1Y1 - L1Y2)
								* DeterminanteL1M1)
								/ Denominador;

					// The point must lie inside the extent of both segments, so crossing the
					// extended line beyond the gate ends or outside the fix pair does not count.
					if ((xi < Math.min(L1X1, L1X2))
							|| (xi > Math.max(L1X1, L1X2))
							|| (xi < Math.min(L2X1, L2X2))
							|| (xi > Math.max(L2X1, L2X2))
							|| (yi < Math.min(L1Y1, L1Y2))
							|| (yi > Math.max(L1Y1, L1Y2))
							|| (yi < Math.min(L2Y1, L2Y2))
							|| (yi > Math.max(L2Y1, L2Y2))) {
						// No hay intersección
					}

					else {

						// The direction check allows for wraparound at 360. Example: heading 350
						// against gate 10 differs by 340, so t1 = |350 - 360| = 10 and |10 + 10| =
						// 20, which passes.
						if (Math.abs(tdirec1 - Direccion) <= 60) {

							Res.setResul(i + 1, xi, yi);
							return Res;

						} else if (Math.abs(tdirec1 - Direccion) >= 180) {

							if (tdirec1 >= 180) {

								double t1 = Math.abs(tdirec1 - 360);
								if (Math.abs(t1 + Direccion) <= 60) {

									Res.setResul(i + 1, xi, yi);
									return Res;
								}
							} else {

								// Example: heading 10 against gate 350 gives t1 = 370, and |370 -
								// 350| = 20, which passes.
								double t1 = 360 + tdirec1;
								if (Math.abs(t1 - Direccion) <= 60) {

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

	// With Activo 2 the fix is queued. Activo 3 passes the outer test but neither inner branch, so
	// those fixes are dropped. Any other value treats this as the first fix: the notification
	// switches to active, Activo becomes 2, and Ti, tControl and a fresh Cola are primed without
	// queueing the fix.
	@Override
	public void onGPSUpdate(Location location) {
		if (Globales.getActivo() == 2 || (Globales.getActivo() == 3)) {
			if (Globales.getActivo() == 2) {
				// The same lock HiloVueltas holds while draining, so the append waits for a
				// running pass to finish.
				synchronized (myProceso_Vueltas) {

					Globales.setVelocidad(convertSpeed2(location.getSpeed()));
					Globales.setPrecision(location.getAccuracy());
					// Arguments: the fix, its time, the previous fix's time, the wall clock, the
					// previous fix, and the current acceleration.
					Cola.add(new ValoresVuelta(location, location.getTime(),
							Ti.getTime(), System.currentTimeMillis(),
							Ti, Globales.getXYZ()));

				}
				
				Ti = location;
				// The first call starts the thread. Once it has terminated, run() executes
				// directly on this callback thread; while it is still running, its current pass
				// picks up the new entry.
				if (myProceso_Vueltas.getState() == Thread.State.NEW) {
					myProceso_Vueltas.start();
				} else if (myProceso_Vueltas.getState() == Thread.State.TERMINATED) {
					myProceso_Vueltas.run();
				}
				// velocidadMAX is in km/h and is reset at each start crossing.
				if (velocidadMAX < convertSpeed(location.getSpeed()))
					velocidadMAX = convertSpeed(location.getSpeed());
			}
		} else {
			Intent i = new Intent(this, Speed1.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setSmallIcon(R.drawable.noti_active)
					.setContentTitle(getString(R.string.app_name))
					.setContentText(getString(R.string.daleca))
					.setContentIntent(pi);
			Notification note = mBuilder.build();
			note.flags |= Notification.FLAG_NO_CLEAR;
			// Reuses notification id 1, replacing the waiting notification posted by
			// onStartCommand.
			startForeground(1, note);

			Globales.setActivo(2);
			incrementoVuelta = true;
			
			Globales.setTiempoResta(System.currentTimeMillis());
			Ti = location;
			// Placed 5001 ms before this fix so that the first start crossing passes the over-5000
			// check in HiloVueltas.
			tControl = location.getTime() - 5001;
			// A fresh queue is created on each first fix, so entries from an earlier run are
			// discarded.
			Cola = new ArrayList<ValoresVuelta>();
			
			}
	}

	// Goes foreground at once with a waiting-for-GPS notification; onGPSUpdate swaps it for the
	// active one on the first fix.
	public int onStartCommand(Intent intent, int flags, int startId) {
		Intent i = new Intent(this, Speed1.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setSmallIcon(R.drawable.noti)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.Esperando_gps))
				.setContentIntent(pi);
		Notification note = mBuilder.build();
		note.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1, note);
	
		
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
}
