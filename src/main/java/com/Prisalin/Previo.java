/*
 * Pre-session screen that gathers a circuit, a vehicle and session options, then starts timing in
 * Speed1. onResume rebuilds the screen each time from the SharedPreferences keys UltimoCir,
 * UltimoCar and UltimoCarTipe and from the local database. Picking a vehicle shows a loading
 * indicator and runs DataLoad on a background thread. DataLoad rewrites the vehicle tables from a
 * server reply and posts MuestraVehiculos, which lists the rows in a dialog and saves the pick.
 * Start copies the circuit geometry and spinner choices into Globales, and arranco runs the GPS
 * checks before startCarrera. Location permission is asked first, then storage; refusing either
 * finishes the activity.
 */
package com.Prisalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.gps.BluetoothGpsProviderService;
import com.Prisalin.util.AutoScaleTextView;
import com.Prisalin.util.ListaCoches;
import com.Prisalin.util.mLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class Previo extends Activity {
	/**
	 * Request code for the Bluetooth enable prompt sent by CheckBlueToothState; onActivityResult
	 * handles only this code.
	 */
	private static final int REQUEST_ENABLE_BT_SERVICE = 88554433;
	/**
	 * Built on the main thread in onCreate, so DataLoad can use it to post MuestraVehiculos back
	 * to the UI thread.
	 */
	static Handler mHandler;
	static SharedPreferences mPreferences;
	/**
	 * Set true by requestNewInterstitial; the ad listener shows the interstitial once it has
	 * loaded only while this is true.
	 */
	static boolean muestro;
	/**
	 * Privacy value of the latest session of the current tanda, set by onResume; the privacy
	 * listener compares the new choice against it.
	 */
	int PrivacidadTemporal;
	/**
	 * Number of the tanda that is about to start, recomputed in onResume; at 1, privacy changes
	 * are accepted without a warning.
	 */
	int NTanda = 1;
	/**
	 * Runs on the UI thread after each DataLoad, whether the download worked or not. It builds the
	 * vehicle dialog on first use and later only reloads the adapter from the database. The
	 * loading indicator is closed in finally even if showing fails.
	 */
	private final Runnable MuestraVehiculos = new Runnable() {
		public void run() {
			try {
				// dialogo is static, and onDestroy sets it back to null, so each activity instance
				// builds its own dialog the first time.
				if (dialogo == null) {
					dialogo = new Dialog(Previo.this);
					dialogo.setTitle(getString(R.string.Previo_select_car));
					dialogo.setContentView(R.layout.lista_coches);
					lstOpciones = (ListView) dialogo.findViewById(R.id.LstOpciones1);
					lstOpciones.setTextFilterEnabled(true);
					lstOpciones.setAdapter(adaptador);
					// notifyDataSetChanged is overridden to rerun mUpdate, so this reloads mDatos
					// from the tables DataLoad has just rewritten.
					adaptador.notifyDataSetChanged();
					lstOpciones.setOnItemClickListener(new OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
							Editor mEditor = mPreferences.edit();
							// Header rows report isEnabled false, so ListView delivers no clicks
							// for them, and position lands on a vehicle row of mDatos.
							mEditor.putInt("UltimoCar", (int) mDatos.get(position).getId());
							// Type 1 is a car, 2 a motorbike and 3 a kart, as set in mUpdate;
							// onResume picks the table to query from this value.
							mEditor.putInt("UltimoCarTipe", mDatos.get(position).getTipo());
							mEditor.commit();
							dialogo.dismiss();
							// Calling onResume directly reloads the vehicle labels and the setup
							// spinner for the vehicle just chosen.
							onResume();
						}
					});
				} else {
					adaptador.notifyDataSetChanged();
				}
				dialogo.show();
				// Cancelling the dialog also refreshes the screen, so it matches the stored
				// selection.
				dialogo.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dlg) {
						onResume();
						dlg.dismiss();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Closes whichever loading indicator the vehicle button opened, whatever the
				// outcome above.
				PararCarga();
			}
		}
	};
	static Thread th;
	/**
	 * Shared application database, fetched in onCreate and used by the adapter's static mUpdate as
	 * well.
	 */
	static MyDb db;
	/**
	 * Loading indicator used on Honeycomb and later; pd below is used on older versions, and
	 * PararCarga chooses between them with the same test.
	 */
	static Dialog dialog;
	static ImageView splash, splash2;
	static ProgressDialog pd;
	static int currentapiVersion = android.os.Build.VERSION.SDK_INT;
	// Coches:
	// ---------------------------------------------------------------------------------------
	static ArrayList<ListaCoches> mDatos;
	static AdaptadorVehiculos adaptador;
	static ListView lstOpciones;
	/**
	 * Cursor behind the setups spinner adapter. It has to stay open while the spinner uses it, so
	 * it is closed only just before onResume queries again and in onDestroy.
	 */
	static Cursor c;
	boolean Visto = false;
	// ----------------------------------------------------------------------------------------
	static Dialog dialogo;
	static Spinner Setups;
	static Spinner T_Vuelta_Rapida;
	static Spinner T_Privacidad;
	static Spinner Contra_Clase;
	static InterstitialAd mInterstitialAd;

	/**
	 * Exceptions are swallowed, so calling this when no indicator was shown, or it is already
	 * gone, does nothing.
	 */
	private static void PararCarga() {
		try {
			if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) pd.dismiss();
			else dialog.dismiss();
		} catch (Exception e) {
		}
	}

	public void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationController.getInstance().setLeng();
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		// An idioma value of -1 closes the screen before any layout or listener is set up.
		if (Globales.getIdioma() == -1) {
			finish();
		} else {
			setContentView(R.layout.menu_previo);
			mPreferences = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
			// Anuncio:
			// ------------------------------------------------------------------------------------------------------------------------
			mInterstitialAd = new InterstitialAd(this);
			// Ads load only when VERSION is 0 and the counter has passed 9. Otherwise the counter
			// goes up by one. Starting from 0, ten creations raise it to 10, and from then on
			// every creation loads an ad without counting further.
			if (Globales.getVERSION() == 0 && mPreferences.getInt("anuncios", 0) > 9) {
				mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
				mInterstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						if (muestro) mInterstitialAd.show();
					}
				});
				requestNewInterstitial();
			} else {
				Editor mEditor = mPreferences.edit();
				mEditor.putInt("anuncios", mPreferences.getInt("anuncios", 0) + 1);
				mEditor.commit();
			}
			// ------------------------------------------------------------------------------------------------------------------------
			// Base de datos:
			db = ApplicationController.getInstance().getDatabase();
			// Declaraciones:
			Setups = (Spinner) findViewById(R.id.spinner1);
			T_Vuelta_Rapida = (Spinner) findViewById(R.id.spinner2);
			T_Privacidad = (Spinner) findViewById(R.id.spinner3);
			((ArrayAdapter<?>) T_Privacidad.getAdapter()).setDropDownViewResource(R.layout.custom_spinner);
			((ArrayAdapter<?>) T_Vuelta_Rapida.getAdapter()).setDropDownViewResource(R.layout.custom_spinner);
			Contra_Clase = (Spinner) findViewById(R.id.spinner4);
			((ArrayAdapter<?>) Contra_Clase.getAdapter()).setDropDownViewResource(R.layout.custom_spinner);
			// Empezar Click!
			// ---------------------------------------------------------------------------------------------------------------------
			Button Empezar = (Button) findViewById(R.id.button1);
			Empezar.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 0 is the default stored for "nothing selected", so both a circuit and a
					// vehicle must have been chosen.
					if (mPreferences.getInt("UltimoCir", 0) != 0 && mPreferences.getInt("UltimoCar", 0) != 0) {
						// Column indices used below: 0-4 finish line, 5-9 sector 1, 10-14 sector
						// 2, 15 Name, 16 rollo, 17-21 sector 3, 22 Long, 23 extra1.
						Cursor d = db.rawQuery("SELECT MLat1, MLog1, MLat2, MLog2, Mdir,  S1Lat1, S1Log1, S1Lat2, S1Log2, S1dir,  S2Lat1, S2Log1, S2Lat2, S2Log2, S2dir,  Name, rollo,  S3Lat1, S3Log1, S3Lat2, S3Log2, S3dir, Long, extra1  FROM Circuitos WHERE Id=" + mPreferences.getInt("UltimoCir", 0));
						if (d.moveToFirst()) {
							// Meta:
							double[] meta = new double[]{d.getDouble(0), d.getDouble(1), d.getDouble(2), d.getDouble(3), d.getDouble(4)};
							// Sector 1:
							double[] s1 = new double[]{d.getDouble(5), d.getDouble(6), d.getDouble(7), d.getDouble(8), d.getDouble(9)};
							// Sector 2:
							double[] s2 = new double[]{d.getDouble(10), d.getDouble(11), d.getDouble(12), d.getDouble(13), d.getDouble(14)};
							Globales.setName_Circuito(d.getString(15));
							Globales.setMeta(meta);
							Globales.setSector1(s1);
							Globales.setSector2(s2);
							Globales.setTipo_cir(d.getInt(16));
							Globales.setLongCir(d.getDouble(22));
							// The circuit counts as official only when extra1 is "A" and the
							// stored length is above zero.
							if (d.getString(23).equals("A") && d.getDouble(22) > 0) Globales.setOficialCir(true);
							else Globales.setOficialCir(false);
							// Sector 3 is copied only when rollo equals 4; the sector 3 log line
							// below prints those columns for every circuit.
							if (d.getInt(16) == 4) // Sector 3:
							{
								double[] s3 = new double[]{d.getDouble(17), d.getDouble(18), d.getDouble(19), d.getDouble(20), d.getDouble(21)};
								Globales.setSector3(s3);
							}
							mLog.SendLog("Nombre", d.getString(15) + "||  Tipo Circuito  =  " + Globales.getTipo_cir());
							mLog.SendLog("Meta", d.getDouble(0) + "/" + d.getDouble(1) + "/" + d.getDouble(2) + "/" + d.getDouble(3) + "/" + d.getDouble(4));
							mLog.SendLog("Sector1", d.getDouble(5) + "/" + d.getDouble(6) + "/" + d.getDouble(7) + "/" + d.getDouble(8) + "/" + d.getDouble(9));
							mLog.SendLog("Sector2", d.getDouble(10) + "/" + d.getDouble(11) + "/" + d.getDouble(12) + "/" + d.getDouble(13) + "/" + d.getDouble(14));
							mLog.SendLog("Sector3", d.getDouble(17) + "/" + d.getDouble(18) + "/" + d.getDouble(19) + "/" + d.getDouble(20) + "/" + d.getDouble(21));
							d.close();
							// Setup:
							if (!Setups.isEnabled()) Globales.setSetup(0);
							else Globales.setSetup(Setups.getItemIdAtPosition(Setups.getSelectedItemPosition()));
							// Privacidad:
							Globales.setPrivacidad(getResources().getIntArray(R.array.privacidad_int)[T_Privacidad.getSelectedItemPosition()]);
							// Tipo Vuelta a usar:
							Globales.setTipo_Vuelta_Tiempo(getResources().getIntArray(R.array.comparacion_vuelta_int)[T_Vuelta_Rapida.getSelectedItemPosition()]);
							// Comparacion por clase:
							Globales.setComparacion_Tiempos(getResources().getIntArray(R.array.clase_int)[Contra_Clase.getSelectedItemPosition()]);
							mLog.SendLog("Valores:", Globales.getPrivacidad() + "--" + Globales.getTipo_Vuelta_Tiempo() + "--" + Globales.getComparacion_Tiempos());
							// arranco decides whether the GPS needs attention first or Speed1 can
							// start at once.
							arranco();
							// The Setups cursor stays open here: the spinner still reads it when Start
							// stops at a GPS dialog; onResume and onDestroy close it.
						} else {
							d.close();
							Toast.makeText(Previo.this, getString(R.string.seleccion_erronea), Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Previo.this, getString(R.string.seleccion_erronea), Toast.LENGTH_LONG).show();
					}
				}
			});
			// Empezar1 Click!(/)
			// ---------------------------------------------------------------------------------------------------------------------
			T_Vuelta_Rapida.setOnItemSelectedListener(new OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Comparison values 3 and 4 hide the class comparison spinner and its label.
					// Any other value shows them and scrolls to the bottom after 500 ms, so the
					// shown spinner comes into view.
					int valor = getResources().getIntArray(R.array.comparacion_vuelta_int)[T_Vuelta_Rapida.getSelectedItemPosition()];
					if (valor == 3 || valor == 4) {
						Contra_Clase.setVisibility(View.GONE);
						((TextView) findViewById(R.id.textView1)).setVisibility(View.GONE);
					} else {
						Contra_Clase.setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
						Handler handler2 = new Handler();
						handler2.postDelayed(new Runnable() {
							public void run() {
								((ScrollView) findViewById(R.id.scrollView1)).fullScroll(ScrollView.FOCUS_DOWN);
							}
						}, 500);
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// T_Privacidad/////////////////
			T_Privacidad.setOnItemSelectedListener(new OnItemSelectedListener() {
				@SuppressLint("NewApi")
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Falls back to 2 if the lookup fails, so a failed lookup still leads to a
					// value the switch below handles.
					int tempP = 2;
					try {
						tempP = getResources().getIntArray(R.array.privacidad_int)[T_Privacidad.getSelectedItemPosition()];
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Warns only when the choice differs from the previous session's privacy and
					// this is not the first tanda. For example, NTanda 3, PrivacidadTemporal 0 and
					// a new value of 2 show the private text; on tanda 1 nothing is shown.
					if (tempP != PrivacidadTemporal && NTanda > 1) {
						String TextoPrivacidad = "";
						switch (tempP) {
							case 0:
								TextoPrivacidad = getString(R.string.Previo_Privacidad_Texto_a_Publico);
								break;
							case 1:
								TextoPrivacidad = getString(R.string.Previo_Privacidad_Texto_a_semiprivado);
								break;
							case 2:
								TextoPrivacidad = getString(R.string.Previo_Privacidad_Texto_a_Privado);
								break;
						}
						Builder dialog;
						// The themed Builder constructor exists only from Honeycomb on; older
						// versions get the default theme.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) dialog = new AlertDialog.Builder(Previo.this, AlertDialog.THEME_HOLO_DARK);
						else dialog = new AlertDialog.Builder(Previo.this);
						dialog.setTitle(R.string.Previo_Privacidad_titulo).setMessage(TextoPrivacidad).setCancelable(true).setPositiveButton(R.string.Titulo_Inicio_Aceptar, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog_g, int whichButton) {
								dialog_g.dismiss();
							}
						});
						dialog.show();
					}
				}

				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
			// SELECCIONAR CIRCUITO:
			LinearLayout circuito = (LinearLayout) findViewById(R.id.select_cir);
			circuito.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// When this activity comes back to the front, onResume rereads UltimoCir to
					// show the circuit now stored.
					startActivity(new Intent(Previo.this, CircuitosTabs.class));
				}
			});
			// SELECCIONAR COCHE:
			LinearLayout coche = (LinearLayout) findViewById(R.id.select_car);
			coche.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Both indicators can be cancelled; cancelling drops the Volley requests
					// tagged VEHICULOS, which is the tag DataLoad uses.
					if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
						pd = ProgressDialog.show(Previo.this, "", getString(R.string.Version2_3), true, false);
						pd.setCancelable(true);
						pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								ApplicationController.getInstance().cancelPendingRequests("VEHICULOS");
								dialog.dismiss();
							}
						});
					} else {
						dialog = new Dialog(Previo.this, R.style.ThemeDialogCustom);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.carga);
						dialog.setCancelable(true);
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								ApplicationController.getInstance().cancelPendingRequests("VEHICULOS");
								dialog.dismiss();
							}
						});
						splash = (ImageView) dialog.findViewById(R.id.imageView2);
						splash2 = (ImageView) dialog.findViewById(R.id.imageView1);
						Animation anim = AnimationUtils.loadAnimation(Previo.this, R.anim.relog);
						Animation anim2 = AnimationUtils.loadAnimation(Previo.this, R.anim.contrariorelog);
						// A failure to show the dialog is swallowed so that the download below
						// still starts.
						try {
							dialog.show();
						} catch (Exception e) {
						}
						splash2.startAnimation(anim2);
						splash.startAnimation(anim);
					}
					// DataLoad blocks on a future while waiting for the network, so it runs off
					// the UI thread; its result comes back through mHandler.
					th = new Thread(new Runnable() {
						public void run() {
							DataLoad();
						}
					});
					th.setPriority(Thread.NORM_PRIORITY);
					th.start();
				}
			});
			// The adapter's getCount and getView read the static mDatos, not the list given to the
			// ArrayAdapter constructor. This is why replacing mDatos in mUpdate changes what the
			// list shows.
			mDatos = new ArrayList<>();
			adaptador = new AdaptadorVehiculos(this);
			adaptador.notifyDataSetChanged();
			mHandler = new Handler();
			/*LOCALIZACION*******************************************************/
			int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
			// Location comes first. Storage is checked in checkPS only once location is already
			// granted, or when the result for request code 10 grants it.
			if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					// When no rationale flag is set, a custom message is shown first, and the
					// permission is requested only from its OK button.
					Api.showMessageOKCancel(getString(R.string.need_location), this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(Previo.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
						}
					});
					return;
				}
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10);
			} else {
				checkPS();
			}
		}
	}
	/**
	 * Same pattern as the location check, for storage with request code 110; if storage is already
	 * granted nothing happens.
	 */
	private void checkPS(){
		/*STORAGE****************************************/
		int hasStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				Api.showMessageOKCancel(getString(R.string.need_storage), this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(Previo.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
					}
				});
				return;
			}
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 110);
		}
	}
	@Override  
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Refusing either permission, or an empty result, finishes the activity; granting storage
		// needs no further step.
		switch (requestCode) {
			/*LOCALIZACION*************************************************************************************************************************************************/
			case 10:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					checkPS();
				} else {
					finish();
				}
				break;
			/*STORAGE******************************************************************************************************************/
			case 110:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else {
					finish();
				}
				break;
		}
	}
	// Interstitial:
	// ------------------------------------------------------------------------------------------------------------------------
	private void requestNewInterstitial() {
		// Set before loadAd so the listener shows the ad as soon as it is ready.
		muestro = true;
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}
	// ------------------------------------------------------------------------------------------------------------------------
	// Carga los Vehiculos:
	private void DataLoad() {
		RequestFuture<String> future1 = RequestFuture.newFuture();
		StringRequest postRequest1 = new StringRequest(Request.Method.POST, "http://www.laptimer.example/ceo/api/vehs.php", future1, future1) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<>();
				params.put("lang", "" + Globales.getIdioma());
				params.put("api", "" + Globales.getApi());
				params.put("userid", "" + Globales.getId_Usuario());
				return params;
			}

			@Override
			public Priority getPriority() {
				return Priority.IMMEDIATE;
			}
		};
		// Volley retry settings: a 5000 ms first timeout, one retry and a backoff multiplier of 1.
		postRequest1.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
		ApplicationController.getInstance().addToRequestQueue(postRequest1, "VEHICULOS");
		try {
			// Waits at most Globales.getTimeOut() milliseconds; a timeout or request error throws
			// into the catch, which skips the database work.
			String mResult = future1.get(Globales.getTimeOut(), TimeUnit.MILLISECONDS);
			mResult = Api.decryptCompress(mResult);
			// arreglo de bytes
			String mResult1 = new String(mResult.getBytes(), "UTF-8");
			if (!mResult1.equals("0")) {
				String[] datos = mResult1.split("\\|\\|\\|\\|");
				db.beginTransaction();
				// All five tables are emptied first, so afterwards they hold only the rows the
				// server sent.
				db.execSQL("DELETE FROM Coches");
				db.execSQL("DELETE FROM Karts");
				db.execSQL("DELETE FROM Motos");
				db.execSQL("DELETE FROM Setups");
				db.execSQL("DELETE FROM Unidades");
				// datos[0] holds the number of SQL statements, which start at datos[2]
				for (int x = 2; x <= Integer.parseInt(datos[0]) + 1; x++) {
					db.execSQL(datos[x]);
				}
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			db.inTransaction();
			e.printStackTrace();
		} finally {
			// Posted in finally, so the vehicle dialog always opens, showing whatever rows the
			// tables hold, and the loading indicator closes.
			mHandler.post(MuestraVehiculos);
		}
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onResume() {
		mLog.SendLog("Previo", "Resume");
		super.onResume();
		// When Globales.getInicio() is true the screen closes instead of refreshing.
		if (Globales.getInicio()) {
			finish();
		} else {
			String SesionText = "";
			// The tanda state is reset here and recomputed below from the latest session.
			PrivacidadTemporal = 0;
			NTanda = 1;
			Globales.setSetup(0);
			// The privacy choice is shown only when VERSION is 2.
			if (Globales.getVERSION() != 2) {
				findViewById(R.id.tipo_carrera).setVisibility(View.GONE);
				T_Privacidad.setVisibility(View.GONE);
			}
			// Carga el ultimo circuito utilizado por el usuario:
			if (mPreferences.getInt("UltimoCir", 0) == 0) {
				findViewById(R.id.vista_cir).setVisibility(View.INVISIBLE);
				findViewById(R.id.no_cir_select).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.vista_cir).setVisibility(View.VISIBLE);
				findViewById(R.id.no_cir_select).setVisibility(View.GONE);
				// An empty Layout is replaced in the query by the localized placeholder text, so
				// the label is never blank.
				String sql = "SELECT Id, Name, (CASE WHEN Layout='' THEN '" + getString(R.string.layout_cir_null) + "' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country FROM Circuitos WHERE id=" + mPreferences.getInt("UltimoCir", 0);
				Cursor g = db.rawQuery(sql);
				if (g.moveToFirst()) {
					((TextView) findViewById(R.id.LblNombre)).setText(g.getString(1));
					((AutoScaleTextView) findViewById(R.id.LblPais)).setText(g.getString(2));
					((TextView) findViewById(R.id.Ciudad)).setText(g.getString(5));
					((AutoScaleTextView) findViewById(R.id.LblMetros)).setText(g.getString(3) + " m.");
					// A Clock value of 0 shows the right-hand arrow; any other value shows the
					// left-hand one.
					if (Byte.parseByte(g.getString(4)) == 0) ((ImageView) findViewById(R.id.imageView1)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fle_derecha));
					else ((ImageView) findViewById(R.id.imageView1)).setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fle_izq));
				} else {
					findViewById(R.id.vista_cir).setVisibility(View.INVISIBLE);
					findViewById(R.id.no_cir_select).setVisibility(View.VISIBLE);
				}
				g.close();
			}
			// Carga el ultimo coche utilizado por el usuario:
			try {
				// A type of 0 means no vehicle is chosen; types 1, 2 and 3 pick the Coches, Motos
				// or Karts table.
				if (mPreferences.getInt("UltimoCarTipe", 0) == 0) {
					findViewById(R.id.vista_car).setVisibility(View.INVISIBLE);
					findViewById(R.id.no_car_select).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.vista_car).setVisibility(View.VISIBLE);
					findViewById(R.id.no_car_select).setVisibility(View.GONE);
					// Id, name, clase, marca
					String mSql = null;
					if (mPreferences.getInt("UltimoCarTipe", 0) == 1) {
						mSql = "SELECT id, name, clase||rank, marca FROM Coches";
						Globales.setId_Tipo_Veh(1);
					} else if (mPreferences.getInt("UltimoCarTipe", 0) == 2) {
						mSql = "SELECT id, name, clase||rank, marca FROM Motos";
						Globales.setId_Tipo_Veh(2);
					} else if (mPreferences.getInt("UltimoCarTipe", 0) == 3) {
						mSql = "SELECT id, name, clase, marca FROM Karts";
						Globales.setId_Tipo_Veh(3);
					}
					Cursor c = db.rawQuery(mSql + " WHERE id=" + mPreferences.getInt("UltimoCar", 0));
					if (c.moveToFirst()) {
						Globales.setId_Vehiculo(c.getInt(0));
						Globales.setNombreVeh(c.getString(1));
						((TextView) findViewById(R.id.LblNombreCar)).setText(c.getString(1));
						((TextView) findViewById(R.id.LblMarcaCar)).setText(c.getString(3));
						((TextView) findViewById(R.id.LblRankCar)).setText(c.getString(2).substring(0, 1));
						((TextView) findViewById(R.id.LblRank1Car)).setText(c.getString(2).substring(1));
					} else {
						// The stored vehicle no longer exists, for example after DataLoad replaced
						// the tables, so the saved choice is cleared.
						findViewById(R.id.vista_car).setVisibility(View.INVISIBLE);
						findViewById(R.id.no_car_select).setVisibility(View.VISIBLE);
						Editor mEditor = mPreferences.edit();
						mEditor.putInt("UltimoCar", 0);
						mEditor.putInt("UltimoCarTipe", 0);
						mEditor.commit();
					}
					c.close();
					mLog.SendLog("Coche seleccionado==", "" + Globales.getId_Vehiculo());
				}
			} catch (Exception e) {
				// Any failure while loading the vehicle also clears the saved choice, so the
				// screen falls back to "no vehicle selected".
				e.printStackTrace();
				findViewById(R.id.vista_car).setVisibility(View.INVISIBLE);
				findViewById(R.id.no_car_select).setVisibility(View.VISIBLE);
				Editor mEditor = mPreferences.edit();
				mEditor.putInt("UltimoCar", 0);
				mEditor.putInt("UltimoCarTipe", 0);
				mEditor.commit();
			}
			////////////////////////////
			//Cuenta a ver cuantas vueltas ha dado"
			Cursor t = db.rawQuery("SELECT Fecha, privacidad, sesion_sesion, Sesion FROM Sesiones where id = (SELECT MAX(id) FROM Sesiones WHERE veh=" + Globales.getId_Vehiculo() + " and vehTipo=" + Globales.getId_Tipo_Veh() + " and IdCir=" + mPreferences.getInt("UltimoCir", 0) + " and Vueltas>0 and user=" + Globales.getId_Usuario() + ")");
			mLog.SendLog("Tandas", t.getCount() + " ");
			if (t.moveToFirst()) {
				// Sesion holds the day in characters 0-1, the month in 2-3 and the year in 4-7;
				// they are rearranged to year-month-day at 06:00.
				String strFileDate = t.getString(3).substring(4, 8) + "-" + t.getString(3).substring(2, 4) + "-" + t.getString(3).substring(0, 2) + " 06:00:00";
				mLog.SendLog("Fecha Creacion Sesion", strFileDate);
				SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				Date date = null;
				try {
					date = formato.parse(strFileDate);
				} catch (ParseException ex) {
				}
				// Sessions that began within 86400 seconds (24 hours) of 06:00 on that day belong
				// to the same tanda. If 2 sessions with laps share its sesion_sesion, the label
				// reads tanda 3 and NTanda becomes 3.
				if ((new Date().getTime() - date.getTime()) / 1000 <= 86400) {
					Cursor Cursor1 = db.rawQuery("SELECT count(*) FROM Sesiones where Vueltas > 0 and sesion_sesion = " + t.getInt(2));
					if (Cursor1.moveToFirst()) {
						SesionText = getString(R.string.Previo_tanda) + " " + (Cursor1.getInt(0) + 1);
						PrivacidadTemporal = t.getInt(1);
						NTanda = Cursor1.getInt(0) + 1;
					}
					Cursor1.close();
				} else {
					SesionText = getString(R.string.Previo_tanda) + " 1";
				}
			} else {
				SesionText = getString(R.string.Previo_tanda) + " 1";
			}
			t.close();
			((TextView) findViewById(R.id.textView2)).setText(SesionText + " - Live Timing:");
			TextView tvUrl = ((TextView) findViewById(R.id.textView22));
			tvUrl.setText("live.laptimer.example/" + getSharedPreferences("MisPreferencias", MODE_PRIVATE).getInt("UltimoCir", 0));
			tvUrl.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					Intent i = new Intent(Intent.ACTION_VIEW); 
					i.setData(Uri.parse("http://" + ((TextView) v).getText()));
					startActivity(i);
				}
			});
			// Selects the position equal to the stored privacy value, so the spinner starts at the
			// previous session's privacy.
			T_Privacidad.setSelection(PrivacidadTemporal);
			//Carga Setups:
			if (c != null && !c.isClosed()) c.close();
			// The id is aliased to _id because SimpleCursorAdapter needs a column with that name.
			c = db.rawQuery("SELECT id AS _id, name FROM Setups Where tipo=" + Globales.getId_Tipo_Veh());
			if (c.getCount() != 0) {
				SimpleCursorAdapter adapter2 = new SimpleCursorAdapter(this, android.R.layout.simple_spinner_item, c, new String[]{"name"}, new int[]{android.R.id.text1});
				adapter2.setDropDownViewResource(R.layout.custom_spinner);
				Setups.setAdapter(adapter2);
				((TextView) findViewById(R.id.setup)).setEnabled(true);
				((TextView) findViewById(R.id.setup)).setTextColor(getResources().getColor(android.R.color.white));
				Setups.setEnabled(true);
			} else {
				// With no setups the spinner is disabled, which makes Start store setup 0.
				Setups.setEnabled(false);
				((TextView) findViewById(R.id.setup)).setTextColor(getResources().getColor(R.color.gris_disable_trans));
				((TextView) findViewById(R.id.setup)).setEnabled(false);
			}
		}
	}
	/**
	 * External GPS is used only when GpsExterno is on and a Bluetooth address other than the
	 * default "-" is stored. If its service is already running the race starts; otherwise the user
	 * chooses internal or external GPS. In every other case, a true result from startListening
	 * opens the GPS settings prompt, and false starts the race. Listening stops once the choice
	 * has been made.
	 */
	private void arranco() {
		///////////////////////////////////
		GPSManager gpsManager = new GPSManager();
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		if (prefs.getBoolean("GpsExterno", false)) {
			if (!prefs.getString("direccion_dispositivo_bluetooth", "-").equals("-")) {
				if (prefs.getBoolean("ServicioGPS", false)) {
					//El servicio funciona
					startCarrera();
				} else {
					mensajeGpsIniciar();
				}
			} else {
				//no hay ninguno emparejado...
				if (gpsManager.startListening(getApplicationContext())) {
					checkGps();
				} else {
					startCarrera();
				}
			}
		} else {
			//gps interno
			if (gpsManager.startListening(getApplicationContext())) {
				checkGps();
			} else {
				startCarrera();
			}
		}
		gpsManager.stopListening();
		gpsManager.setGPSCallback(null);
	}
	private synchronized void startCarrera() {
		// Hands over to Speed1, which reads the circuit and session values Start stored in
		// Globales.
		Intent myIntent = new Intent(this, Speed1.class);
		startActivity(myIntent);
	}
	@SuppressLint("NewApi")
	private final void checkGps() {
		Builder dialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		else dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.Gps_Pregunta).setMessage(R.string.Gps_Pregunta_mensaje).setCancelable(false).setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_g, int whichButton) {
				dialog_g.dismiss();
			}
		}).setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_g, int whichButton) {
				dialog_g.dismiss();
				startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
			}
		}).show();
	}
	@SuppressLint("NewApi")
	public void mensajeGpsIniciar() {
		Builder dialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		else dialog = new AlertDialog.Builder(this);
		dialog.setTitle(R.string.Previo_dialogo_gpsexterno_titulo).setMessage(R.string.Previo_dialogo_mensaje).setCancelable(true).setNegativeButton(R.string.Previo_interno, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_g, int whichButton) {
				dialog_g.dismiss();
				GPSManager gpsManager = new GPSManager();
				if (gpsManager.startListening(getApplicationContext())) {
					checkGps();
				} else {
					startCarrera();
				}
				gpsManager.stopListening();
				gpsManager.setGPSCallback(null);
			}
		}).setPositiveButton(R.string.Previo_externo, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_g, int whichButton) {
				activarGPS(true);
			}
		}).show();
	}
	/**
	 * Needs GpsExterno, a stored address and mock locations enabled, or it shows a toast or
	 * Api.DialogoMock. If ServicioGPS is already true, the STOP action is sent. Otherwise START is
	 * sent only when Bluetooth is on and the device is paired; if not, CheckBlueToothState takes
	 * over.
	 */
	private final void activarGPS(boolean irPrevio) {
		SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		if (prefs.getBoolean("GpsExterno", false)) { //="configurado"
			if (!prefs.getString("direccion_dispositivo_bluetooth", "-").equals("-")) {
				// hay algunao configurado!
				if (Api.isMockSettingsON(this)) {
					if (prefs.getBoolean("ServicioGPS", false)) {
						//El servicio funciona
						Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
						mI.setAction("com.Prisalin.gps.intent.STOP_GPS_PROVIDER");
						startService(mI);
					} else {
						if (BluetoothAdapter.getDefaultAdapter().isEnabled() && Globales.isParied(BluetoothAdapter.getDefaultAdapter(), prefs.getString("direccion_dispositivo_bluetooth", "-"))) {
							Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
							mI.setAction("com.Prisalin.gps.intent.START_GPS_PROVIDER");
							startService(mI);
							if (irPrevio) startCarrera();
						} else {
							CheckBlueToothState();
						}
					}
				} else {
					Api.DialogoMock(this);
				}
			} else {
				Toast.makeText(this, getString(R.string.opcionesgps_bluetooth_0_seleccionados), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.opcionesgps_bluetooth_configuralo, Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * If Bluetooth is off, the system enable prompt is shown, and onActivityResult starts the
	 * service and the race on RESULT_OK. If Bluetooth is on but the device is not paired, only a
	 * toast is shown.
	 */
	private void CheckBlueToothState() {
		if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_SERVICE);
		} else {
			if (!Globales.isParied(BluetoothAdapter.getDefaultAdapter(), getSharedPreferences("MisPreferencias", MODE_PRIVATE).getString("direccion_dispositivo_bluetooth", "-"))) {
				Toast.makeText(this, "no vinculado", Toast.LENGTH_LONG).show();
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQUEST_ENABLE_BT_SERVICE:
				if (resultCode == Activity.RESULT_OK) {
					Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
					mI.setAction("com.Prisalin.gps.intent.START_GPS_PROVIDER");
					startService(mI);
					startCarrera();
				}
				break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// dialogo is static, so it is cleared here; otherwise the next instance would reuse a
			// dialog built on this destroyed activity.
			dialogo = null;
			if (c != null && !c.isClosed()) {
				c.close();
				c = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Lists the vehicles in three groups, each under a header row. Rows are read straight from the
	 * database on every notifyDataSetChanged and kept in the static mDatos.
	 */
	static final class AdaptadorVehiculos extends ArrayAdapter<ListaCoches> {
		static Activity context;
		LayoutInflater inflater;
		AdaptadorVehiculos(Activity cntxt) {
			super(cntxt, R.layout.coche_list, mDatos);
			context = cntxt;
			inflater = context.getLayoutInflater();
		}
		/**
		 * Adds a header row for a table only when that table has at least one row, then adds its
		 * vehicles with types 1, 2 and 3. A database with no vehicles leaves the list empty.
		 */
		private static void mUpdate() {
			ArrayList<ListaCoches> mDts = new ArrayList<ListaCoches>();
			//Coche:
			Cursor c = db.rawQuery("SELECT id, name, clase||rank, marca FROM Coches");
			if (c.moveToFirst()) {
				//Titulo:
				mDts.add(new ListaCoches(context.getString(R.string.tabcoches), true));
				//Datos:
				do {
					// Añadimos al adaptador
					mDts.add(new ListaCoches(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), 1, false));
				} while (c.moveToNext());
			} //if
			c.close();
			//Moto:
			c = db.rawQuery("SELECT id, name, clase||rank, marca FROM Motos");
			if (c.moveToFirst()) {
				//Titulo:
				mDts.add(new ListaCoches(context.getString(R.string.tabmotos), true));
				//Datos:
				do {
					// Añadimos al adaptador
					mDts.add(new ListaCoches(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), 2, false));
				} while (c.moveToNext());
			} //if
			c.close();
			//kart
			c = db.rawQuery("SELECT id, name, clase, marca FROM Karts");
			if (c.moveToFirst()) {
				//Titulo:
				mDts.add(new ListaCoches(context.getString(R.string.tabkarts), true));
				//Datos:
				do {
					// Añadimos al adaptador
					mDts.add(new ListaCoches(c.getLong(0), c.getString(1), c.getString(2), c.getString(3), 3, false));
				} while (c.moveToNext());
			} //if
			c.close();
			// The new list is copied into mDatos before mDts is cleared, so clearing the working
			// list does not empty the shown data.
			mDatos = (ArrayList<ListaCoches>) mDts.clone();
			mDts.clear();
		}
		@Override
		public void notifyDataSetChanged() {
			// Reloads from the database on the calling thread before the usual refresh; here every
			// call comes from the UI thread.
			mUpdate();
			super.notifyDataSetChanged();
		}
		@SuppressLint("InflateParams")
		//Queda mejor si inflamos a null
		public View getView(int position, View convertView, ViewGroup parent) {
			View item;
			// si es titulo..
			if (mDatos.get(position).isTitulo()) {
				// ..se infla cabecera
				item = inflater.inflate(R.layout.group_header, null);
				((TextView) item.findViewById(R.id.header)).setText(mDatos.get(position).getNombre());
			} else {
				item = inflater.inflate(R.layout.coche_list, null);
				((TextView) item.findViewById(R.id.LblNombre)).setText(mDatos.get(position).getNombre());
				((TextView) item.findViewById(R.id.LblMarca)).setText(mDatos.get(position).getMarca());
			}
			return item;
		}
		///Hagah el header no perciba los click:
		@Override
		public boolean isEnabled(int position) {
			// Header rows return false, so they cannot be clicked or selected.
			return !mDatos.get(position).isTitulo();
		}
		@Override
		public int getCount() {
			// Counts the static mDatos, the same list getView and the click listener index into.
			return mDatos.size();
		}
	}
}
