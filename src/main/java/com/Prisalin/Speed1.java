/*
 * Runs an Android lap-timing screen that shows speed, a lap chronometer, the last and best lap
 * times, sector differences against the best, and GPS precision. onCreate picks one of several
 * layouts from Globales.getO_Solo() and the stored "Orientacion" preference, sets the time
 * formats, colours and wake lock, and registers the callback object SCT on Servicio or
 * ServicioTramos, chosen by Globales.getTipo_cir(). Service callbacks move onto the UI thread.
 * Timer_Tick copies Globales.getComprobante() into the static Accion and has Cambiar_Tiempos or
 * Cambiar_Tiempos2 posted to mHandler2; these write the times and show the difference in Tdif
 * until Ejecucion hides it after TiempoVision ms. Apart from that, Cambio_Timmer reposts itself
 * every 40 ms until Pausado is set, refreshing speed, the running chronometer, the animations and
 * precision. Most view references and formats are static, so the static runnables write to
 * whatever views the last onCreate bound.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.util.AutoScaleTextView;
import com.Prisalin.util.AutoScaleTextViewCrono;
import com.Prisalin.util.ParpadearImagen;
import com.Prisalin.util.mLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.acra.ACRA;

@SuppressLint("DefaultLocale") public class Speed1 extends Activity {
	/**
	 * Speed readout that Cambio_Timmer writes as three zero-padded digits; bound to info_message,
	 * or to label_speed in layout 3.
	 */
	public TextView mTextoVelocidad;
	TextView Precicion_Decimal;
	TextView Precision_Entero;
	/**
	 * Best and last lap time views, held as Object because their class depends on the layout; text
	 * and typeface reach them only through the reflected mSetText and mSetTypeface.
	 */
	static Object Tmej, Tult;
	static Object tv2;
	/**
	 * Resolved on userClass in onCreate and used only there to apply the font to the Object-typed
	 * time views.
	 */
	Method mSetTypeface;
	/**
	 * Static so the static runnables can use it; if the lookup in onCreate fails it stays null.
	 */
	static Method mSetText;
	/**
	 * TextView.class unless layout 2 switches it to AutoScaleTextView; it must be set before the
	 * getMethod lookups, which resolve against it.
	 */
	Class<?> userClass;

	static TextView Tdif, gps, sector;
	public static TextView tNombreTio;
	protected PowerManager.WakeLock wakelock;
	public ImageView Aguja, Punto;
	/**
	 * All three handlers are created when the class loads, so they use that thread's looper.
	 * mHandler2 runs the time-formatting runnables, mHandler delays Ejecucion, and mHandlerTimer
	 * drives the Cambio_Timmer loop.
	 */
	final static Handler mHandler2 = new Handler();
	final static Handler mHandler = new Handler();
	final static Handler mHandlerTimer = new Handler();
	public double lati = 0;
	public double longi = 0;
	public String speedString = "0";
	/**
	 * Copy of Globales.getComprobante() made by Timer_Tick; the Cambiar_Tiempos runnables switch
	 * on it to choose sector 1, sector 2 or finish-line output.
	 */
	public static int Accion = 0;// Accion para el hilo
	/**
	 * Built in onCreate and posted on mHandler after TiempoVision ms to hide the difference;
	 * Timer_Tick and onPause remove any pending copy.
	 */
	static Runnable Ejecucion = null;
	/**
	 * textoFormatocrono and restoFormatoCrono work as a pair: the millisecond remainder is divided
	 * by restoFormatoCrono before formatting. By default 83456 ms gives "01:23.456" (remainder 456
	 * / 1); in layout 3 it gives "1:23.4" (456 / 100 = 4).
	 */
	private static String textoFormatocrono;
	private static String textoDiferencia;
	/**
	 * Pixels per unit of acceleration for the dot: a fifth of Punto's width, measured once the
	 * layout has run.
	 */
	static int Division;
	static int mColorPositivo, mColorNegativo;
	/**
	 * 1 keeps full milliseconds; layout 3 sets 100 to keep tenths.
	 */
	private static int restoFormatoCrono;

	/**
	 * onResume lowers it to 4000 when it re-shows a pending difference; both Cambiar_Tiempos
	 * runnables set it back to 8000 after use, so the shorter delay applies once.
	 */
	static int TiempoVision = 8000; // Tiempo para volver a mostrar el tiempo de
									// la asensión al semáforo

	static Boolean Pausado = false; // Bool que nos indica si la aplicación se
									// encuentra en pausa.
	public static Object ServicioAndroid;

	static int control = 0;
	public int ultimoT = 0;
	/**
	 * Lap number received from the service callbacks and read by CambiarVuelta.
	 */
	public int vuelta = 0;
	public double spe = 0;
	public byte boton = 0;
	public int dialogoMuestra = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationController.getInstance().setLeng();
		// "tema" (default true) picks the blue or white theme and colours; "Orientacion" is 0 when
		// never stored, 1 for landscape and 2 for portrait in the branches below.
		final SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		// The theme is set before super.onCreate so that it applies to the window being created;
		// only layout 3 has the two themes.
		if (Globales.getO_Solo() == 3) {
			if (prefs.getBoolean("tema", true))
				setTheme(R.style.azul);
			else
				setTheme(R.style.blanco);
		}
		super.onCreate(savedInstanceState);
		control = 0;
		vuelta = 0;
		// Kept static so the static mAviso_Vuelta_Erronea can build its Toast.
		mContext = this;

		// Must come before setContentView, which every layout branch below calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// desactiva el titulo de
														// la ventana
		Globales.setComprobante(0);// las diferencias
		textoFormatocrono = "%02d:%02d.%03d";
		restoFormatoCrono = 1;
		textoDiferencia = "%02d.%03d";
		userClass = TextView.class;
		// Layouts 0 and 1 are always landscape; 2 and 3 follow the stored orientation; any other
		// value falls back to carrerasimple3 in landscape.
		if (Globales.getO_Solo() == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.carrerasimple);
			Globales.Orientacion = 1;
		} else if (Globales.getO_Solo() == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.carrerasimple2);
			Globales.Orientacion = 1;
		} else if (Globales.getO_Solo() == 2) {
			// On the first run the stored value 0 is replaced by 1 (landscape), so the rotate
			// button later only has to toggle between 1 and 2.
			Globales.Orientacion = prefs.getInt("Orientacion", 0);
			if (Globales.Orientacion == 0) {
				Editor editor = prefs.edit();
				editor.putInt("Orientacion", 1);
				editor.commit();
				Globales.Orientacion = 1;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.carrerasimple3);
			} else if (Globales.Orientacion == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.carrerasimple3);
			} else if (Globales.Orientacion == 2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.carrerasimple4);
			}
			// Layout 2 uses auto-scaling views, so the reflected setTypeface and setText must be
			// looked up on that class.
			userClass = AutoScaleTextView.class;
			((ImageView) findViewById(R.id.imageView1))
					.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.imageView1))
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Flips the stored orientation (2 becomes 1, anything else becomes 2)
							// and commits synchronously. It then stops everything and relaunches
							// this activity, so the new onCreate reads the other value and
							// inflates the other layout.
							Globales.Orientacion = prefs.getInt("Orientacion", 0);
							Editor editor = prefs.edit();
							if (Globales.Orientacion == 2)
								editor.putInt("Orientacion", 1);
							else
								editor.putInt("Orientacion", 2);
							editor.commit();

							try {
								mLog.SendLog("Servicio",
										"Servicio Normal Rellamado");
								// Destruirtodo stops the timer and the service and sets the
								// arranco flag, so the relaunched instance starts the service
								// again in its onCreate.
								Destruirtodo();
								finish();
								Intent myIntent = new Intent(
										Speed1.this, Speed1.class);
								startActivity(myIntent);
							} catch (Exception e) {
								ACRA.getErrorReporter().handleSilentException(
										e);
							}
						}
					});
		} else if (Globales.getO_Solo() == 3) {
			// Layout 3 shows tenths, and minutes without padding, for both the chronometer and the
			// difference.
			textoFormatocrono = "%d:%02d.%d";
			restoFormatoCrono = 100;
			textoDiferencia = "%d.%d";
			Globales.Orientacion = prefs.getInt("Orientacion", 0);
			if (Globales.Orientacion == 0) {
				Editor editor = prefs.edit();
				editor.putInt("Orientacion", 1);
				editor.commit();
				Globales.Orientacion = 1;
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.carrerasimple55);
			} else if (Globales.Orientacion == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.carrerasimple55);
			} else if (Globales.Orientacion == 2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.carrerasimple5);
			}

			((ImageButton) findViewById(R.id.button_rotate_layout))
					.setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.button_rotate_layout))
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Same toggle and relaunch as the layout 2 rotate control, bound to
							// the layout 3 button.
							Globales.Orientacion = prefs.getInt("Orientacion", 0);
							Editor editor = prefs.edit();
							if (Globales.Orientacion == 2)
								editor.putInt("Orientacion", 1);
							else
								editor.putInt("Orientacion", 2);
							editor.commit();

							try {
								mLog.SendLog("Servicio",
										"Servicio Normal Rellamado");
								Destruirtodo();
								finish();
								Intent myIntent = new Intent(
										Speed1.this, Speed1.class);
								startActivity(myIntent);
							} catch (Exception e) {
								ACRA.getErrorReporter().handleSilentException(
										e);
							}
						}
					});
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(R.layout.carrerasimple3);
		}

		// The colours for slower (positive) and faster (negative) differences follow the layout 3
		// theme; other layouts use one fixed pair.
		if (Globales.getO_Solo() == 3) {
			if (prefs.getBoolean("tema", true)) {
				mColorNegativo = getResources().getColor(
						R.color.cifranegativa_azul);
				mColorPositivo = getResources().getColor(
						R.color.cifrapositiva_azul);
			} else {
				mColorNegativo = getResources().getColor(
						R.color.cifranegativa_blanco);
				mColorPositivo = getResources().getColor(
						R.color.cifrapositiva_blanco);
			}
		} else {
			mColorNegativo = getResources().getColor(R.color.cifranegativa);
			mColorPositivo = getResources().getColor(R.color.cifrapositiva);
		}
		// The calibration icon is only usable on devices with a compass sensor; otherwise it is
		// hidden.
		final boolean mag = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_SENSOR_COMPASS);
		if (mag) {
			((ImageView) findViewById(R.id.calibro))
					.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							// Tapping switches the shared linear-acceleration object into
							// calibration and stops the icon blinking through the static mPImagen,
							// which is assigned just below, before any tap can occur.
							Globales.getmCardanLinearAcceleration()
									.setCalibration(true);
							Toast.makeText(Speed1.this,
									getString(R.string.mensaje_calibracion),
									Toast.LENGTH_LONG).show();
							mPImagen.StopAll();
						}
					});
			mPImagen = new ParpadearImagen(this,
					(ImageView) findViewById(R.id.calibro));
			// Only the white theme of layout 3 swaps in the acc_n icon; every other case keeps the
			// layout's own drawable.
			if (Globales.getO_Solo() != 3 || prefs.getBoolean("tema", true)) {
			}else{
				((ImageView) findViewById(R.id.calibro))
				.setImageDrawable(getResources().getDrawable(R.drawable.acc_n));
			}
		} else {
			((ImageView) findViewById(R.id.calibro))
					.setVisibility(View.INVISIBLE);
		}

		try {
			// If either method is missing, the exception is only printed and the field stays null.
			mSetTypeface = userClass.getMethod("setTypeface", Typeface.class);
			mSetText = userClass.getMethod("setText", CharSequence.class);
		} catch (NoSuchMethodException ex) {
			ex.printStackTrace();
		}

		// Decimal and grouping separators are fixed to '.' and ',' whatever the device locale.
		otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		otherSymbols.setDecimalSeparator('.');
		otherSymbols.setGroupingSeparator(',');
		myFormatter = new DecimalFormat("##0", otherSymbols);
		// O_Bloqueo 1 takes a partial lock (CPU only); otherwise O_Brillo 1 keeps a dimmed screen;
		// otherwise the screen stays fully bright.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);// Obtiene
																					// el
																					// servicio
																					// Asignado
																					// al
																					// Power
																					// Manager
		if (Globales.getO_Bloqueo() == 1) {
			wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Speed1");
		} else if (Globales.getO_Brillo() == 1) {
			wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Speed1");
		} else {
			wakelock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Speed1");
		}
		// Wake locks count references by default. This acquire plus the one in the first onResume
		// are matched by the release in onPause and the one in onDestroy.
		wakelock.acquire(); // Cada vez que se inicia esta actividad obligamos a
							// que se mantenga el wakelock
		if (Globales.getO_Solo() != 3) {
			// Layouts 0 to 2 share these view ids and the ariblk font loaded from assets.
			Typeface font = Typeface.createFromAsset(getAssets(), "ariblk.ttf");
			mTextoVelocidad = (TextView) findViewById(R.id.info_message);
			mTextoVelocidad.setTypeface(font);

			((TextView) findViewById(R.id.textView1)).setTypeface(font);// km/h
			((TextView) findViewById(R.id.textView9))// Titulo Ultima vuelta
			.setTypeface(font);
			((TextView) findViewById(R.id.textView5)).setTypeface(font);// Numero
																		// de
																		// vuelta
			((TextView) findViewById(R.id.textView4)).setTypeface(font);// Texto
																		// N°
																		// vuelta
			tNombreTio = (TextView) findViewById(R.id.textView333);// Texto una
																	// posición
																	// Por debajo
																	// del
																	// T.Mejor
																	// vuelta
			tNombreTio.setTypeface(font);
			tNombreTio.setSelected(true);// autoscroll
			// Fetched as plain views and styled by reflection, because their concrete class
			// differs between layouts.
			Tmej = findViewById(R.id.textView8);// Mejor tiempo de
												// una vuelta
			Tult = findViewById(R.id.textView2); // último tiempo de
												// una vuelta o
												// entrenamiento
			tv2 = findViewById(R.id.Tiempo);// Crono de una vuelta o
											// entrenamiento
			try {
				mSetTypeface.invoke(Tmej, font);
				mSetTypeface.invoke(Tult, font);
				mSetTypeface.invoke(tv2, font);
				mSetText.invoke(tv2, "00:00.000");
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			// Tipo_Vuelta_Tiempo values above 2 hide the line under the best time that shows the
			// name.
			if (Globales.getTipo_Vuelta_Tiempo() > 2) {
				tNombreTio.setVisibility(View.INVISIBLE);
			}
			// Layouts 1 and 2 add the speed title, precision and unit views. TextView05 may be
			// either auto-scale class, so a failed cast falls back to the other one.
			if (Globales.getO_Solo() > 0) {
				((TextView) findViewById(R.id.TextView02)).setTypeface(font);// "Velocidad:"
				try {
					((AutoScaleTextViewCrono) findViewById(R.id.TextView05)).setTypeface(font);// Cronometro
				} catch (Exception ex) {
					((AutoScaleTextView) findViewById(R.id.TextView05)).setTypeface(font);// Cronometro
				}
				try {
					mSetTypeface.invoke(findViewById(R.id.textView11), font);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				((TextView) findViewById(R.id.textView7)).setTypeface(font);
				Precicion_Decimal = ((TextView) findViewById(R.id.textView10));// Texto
																				// de
																				// la
																				// Precisión
																				// del
																				// GPS
																				// decimal
				Precicion_Decimal.setTypeface(font);
				Precision_Entero = (TextView) findViewById(R.id.TextView04);// Texto
																			// de
																			// la
																			// Precisión
																			// del
																			// GPS
																			// entero
				Precision_Entero.setTypeface(font);
			}
		}
		// Tdif starts hidden and empty in every layout; layout 3 binds label_sector_time here and
		// binds it again further down.
		if (Globales.getO_Solo() != 3) {
			Tdif = (TextView) findViewById(R.id.Diferencia); // Zona donde se
																// muestra el
																// tiempo de
																// la asensión
																// al
																// semáforo. EN
																// la parte
																// superior
			Tdif.setVisibility(View.INVISIBLE);
			setTextViewFontType(this, Tdif, "ariblk.ttf");
			Tdif.setText("");
		} else {
			Tdif = (TextView) findViewById(R.id.label_sector_time); // Zona donde
																	// se
																	// muestra el
																	// tiempo de
																	// la
																	// asensión
																	// al
																	// semáforo.
																	// EN la
																	// parte
																	// superior
			Tdif.setVisibility(View.INVISIBLE);
			setTextViewFontType(this, Tdif, "mangalb.ttf");
			Tdif.setText("");
		}
		
		// Sets Comprobante back to 0 so the running chronometer resumes, and hides the difference;
		// the sector label exists only in layout 3.
		Ejecucion = new Runnable() {// Tras un lapso de tiempo oculta la
									// diferencia
			public void run() {
				Globales.setComprobante(0);
				Tdif.setVisibility(View.INVISIBLE);
				if (Globales.getO_Solo() == 3)
					sector.setVisibility(View.INVISIBLE);
			}
		};
		dialogoMuestra = 0;

		// Tipo_cir 4 uses ServicioTramos, other values use Servicio. ServicioAndroid records the
		// class for startService and stopService, and SCT is cast to the matching listener
		// interface here and again in onResume.
		if (Globales.getTipo_cir() != 4) {
			ServicioAndroid = Servicio.class;
			SCT = new Servicio.ServicioCambioTiempos() {
				// Callbacks may arrive off the main thread, so each one forwards its work through
				// runOnUiThread.
				public void onCambioTiempos(int Compr) {
					runOnUiThread(Timer_Tick);
				}

				public void onCambioVuelta(int vuelt) {
					// vuelta is stored before CambiarVuelta is posted, because that runnable reads
					// it.
					vuelta = vuelt;

					runOnUiThread(CambiarVuelta);

				}

				public void onCambioTiemposNick() {
					runOnUiThread(RunableCambiarTiemposMejores);
				}

				@Override
				public void avisoVueltaErronea() {
					runOnUiThread(mAviso_Vuelta_Erronea);
					
				}

			};
			// Lets Servicio ask for the same stop, finish and relaunch that the rotate buttons
			// perform; only this branch registers it.
			Servicio.mRecreate = new Servicio.Recreate() {

				public void onRecreate() {
					try {
						mLog.SendLog("Servicio",
								"Servicio Normal Rellamado");
						Destruirtodo();
						finish();
						Intent myIntent = new Intent(
								Speed1.this, Speed1.class);
						startActivity(myIntent);
					} catch (Exception e) {
						ACRA.getErrorReporter().handleSilentException(
								e);
					}
				}
			};
			Servicio.SCambioTiempos = (Servicio.ServicioCambioTiempos) SCT;
			mLog.SendLog("Servicio","Servicio Normal");
		} else {
			ServicioAndroid = ServicioTramos.class;
			SCT = new ServicioTramos.ServicioCambioTiempos() {
				public void onCambioTiempos(int Compr) {
					runOnUiThread(Timer_Tick);
				}

				public void onCambioVuelta(int vuelt) {
					vuelta = vuelt;
					runOnUiThread(CambiarVuelta);
				}

				public void onCambioTiemposNick() {
					runOnUiThread(RunableCambiarTiemposMejores);
				}

				@Override
				public void avisoVueltaErronea() {
					runOnUiThread(mAviso_Vuelta_Erronea);
					
				}
			};
			ServicioTramos.SCambioTiempos = (ServicioTramos.ServicioCambioTiempos) SCT;
			mLog.SendLog("Servicio","Servicio Tramos");
		}

		// The flag is true only when a service must be started; clearing it means a re-created
		// activity does not start a second one until Destruirtodo sets it again.
		if (Globales.isArranco()) {
			Globales.setArranco(false); // Para evitar que se vuelva a llamar al
										// servicio Cuando haya rotacion de
										// pantalla.
			startService(new Intent(Speed1.this, (Class<?>) ServicioAndroid));
		}
		// Layout 0 starts the needle with a 1.5 s sweep from 0 to -109.5 degrees; its pivot is set
		// in the delayed runnable below.
		if (Globales.getO_Solo() == 0) {
			animationRotate = new MyRotateAnimation(0f, -109.5f);
			Aguja = (ImageView) findViewById(R.id.imageView6);
			animationRotate.setDuration(1500);
			animationRotate.setFillAfter(true);
		}
		// Layout 0 shows the unit as an image; the other layouts change the unit label's text.
		if (Globales.getO_Unidad() == 1 && Globales.getO_Solo() == 0) {
			((ImageView) findViewById(R.id.imageView3))
					.setImageResource(R.drawable.mph);
		} else if (Globales.getO_Unidad() == 1) {
			if (Globales.getO_Solo() != 3) {
				try {
					mSetText.invoke(findViewById(R.id.textView11), "Mph");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				((TextView) findViewById(R.id.label_km_title)).setText("Mph");
			}
		}
		// Delayed 100 ms so the views have been laid out and getWidth/getHeight return real sizes
		// for the needle pivot and Division. The 40 ms loop then starts 2 s later.
		Handler myHandler = new Handler();
		myHandler.postDelayed(new Runnable() {
			public void run() {
				if (Globales.getO_Solo() == 0) {
					animationRotate.DefinePivot(Aguja.getWidth() / 2,
							Aguja.getHeight() / 2);
					Aguja.startAnimation(animationRotate);
				}
				if (Globales.getO_Solo() != 2 && Globales.getO_Solo() != 3) {
					animationT = new MyTranslateAnimation();
					Punto = (ImageView) findViewById(R.id.imageView7);
					// Example: a 200 px wide Punto gives Division 40, so XYZ[1] = 0.5 moves the
					// dot 20 px right and XYZ[2] = 0.5 moves it 20 px up, because Y is negated.
					Division = Punto.getWidth() / 5;
					animationT.setDuration(40);
					animationT.setFillAfter(true);
					animationT.setToXY(
							(Globales.getXYZ()[1]) * Division,
							-1.0 * (Globales.getXYZ()[2]) * Division);
					Punto.startAnimation(animationT);
				}
				mHandlerTimer.postDelayed(Cambio_Timmer, 2000);
			}
		}, 100);
		// Layout 3 binds its own labels with the mangalb font and reassigns tv2, Tult and Tmej to
		// them.
		if (Globales.getO_Solo() == 3) {
			gps = (TextView) findViewById(R.id.label_gps_title);
			setTextViewFontType(this, gps, "mangalb.ttf");
			setTextViewFontType(this,
					(TextView) findViewById(R.id.label_km_title), "mangalb.ttf");
			mTextoVelocidad = (TextView) findViewById(R.id.label_speed);

			setTextViewFontType(this, mTextoVelocidad, "mangalb.ttf");
			tv2 = (TextView) findViewById(R.id.label_lap_crono);
			setTextViewFontType(this, (TextView) tv2, "mangalb.ttf");
			setTextViewFontType(this,
					(TextView) findViewById(R.id.label_lap_count), "mangalb.ttf");
			sector = (TextView) findViewById(R.id.label_sector);
			setTextViewFontType(this, sector, "mangalb.ttf");
			sector.setVisibility(View.INVISIBLE);
			Tdif = (TextView) findViewById(R.id.label_sector_time);
			setTextViewFontType(this, Tdif, "mangalb.ttf");
			setTextViewFontType(this,
					(TextView) findViewById(R.id.label_last), "mangalb.ttf");
			Tult = findViewById(R.id.label_last_lap_time);
			setTextViewFontType(this, (TextView) Tult, "mangalb.ttf");
			setTextViewFontType(this,
					(TextView) findViewById(R.id.label_best), "mangalb.ttf");
			Tmej = findViewById(R.id.label_best_lap_time);
			setTextViewFontType(this, (TextView) Tmej, "mangalb.ttf");

			// Five GPS colours, indexed by Cambio_Timmer from the integer part of the precision.
			mColors = new int[5];
			mColors[0] = getResources().getColor(R.color.gps1);
			mColors[1] = getResources().getColor(R.color.gps2);
			mColors[2] = getResources().getColor(R.color.gps3);
			mColors[3] = getResources().getColor(R.color.gps4);
			mColors[4] = getResources().getColor(R.color.gps5);
			if (prefs.getBoolean("tema", true)) {
				((RelativeLayout) findViewById(R.id.fondo))
						.setBackgroundColor(getResources().getColor(
								R.color.fondo_azul));
			} else {
				((RelativeLayout) findViewById(R.id.fondo))
						.setBackgroundColor(getResources().getColor(
								R.color.fondo_blanco));
			}

		}

		// Cleared so Cambio_Timmer keeps reposting itself once started.
		Pausado = false;
	}

	/**
	 * Splits milliseconds into minutes, seconds and fraction. Example: 125678 ms gives 125 s, so 2
	 * min and 5 s, fraction 678, shown as "02:05.678" (or "2:05.6" in layout 3). The name line is
	 * not bound in layout 3, so it is only written in the other layouts.
	 */
	public static void cambiarMejorT(long tiempo, String nombre) {
		int segundos = (int) (tiempo / 1000);
		int minutos = segundos / 60;
		segundos = segundos % 60;

		try {
			mSetText.invoke(Tmej, String.format(textoFormatocrono, minutos,
					segundos, Math.abs(tiempo % 1000 / restoFormatoCrono)));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		if (Globales.getO_Solo() != 3) {
			tNombreTio.setText(nombre);
		}
	}

	/**
	 * Posted by the onCambioTiemposNick callback to redraw the best time and name from Globales.
	 */
	final Runnable RunableCambiarTiemposMejores = new Runnable() {
		public void run() {
			cambiarMejorT(Globales.getMejorTiempo(), Globales.gettNombreTio());
		}
	};
	/**
	 * Once a lap number above 0 arrives, layout 2 removes its rotate control; the lap counter is
	 * updated in every layout.
	 */
	private final Runnable CambiarVuelta = new Runnable() {
		public void run() {
			if (vuelta > 0 && Globales.getO_Solo() == 2)
				((ImageView) Speed1.this.findViewById(R.id.imageView1))
						.setVisibility(View.GONE);
			setVuelta(vuelta);
		}
	};

	/**
	 * Variant used for Tipo_cir 4 through miHilo2. Accion 1 and -1 show sector 1 and sector 2, and
	 * 3 shows the finish; only the two sector cases schedule the hiding. Any exception is caught
	 * and dropped.
	 */
	@SuppressLint("DefaultLocale") private final static Runnable Cambiar_Tiempos2 = new Runnable() {
		public void run() {
			String Introduccion = "";
			try {
				switch (Accion) {
				case 1:
					if (Globales.getMejorS1() > 0) {
						int segundos = (int) (Globales.getTiempoS1() / 1000);
						int minutos = segundos / 60;
						segundos = segundos % 60;

						// Past 9 minutes, layout 3 drops the fraction: 654321 ms becomes "10:54".
						if (minutos > 9 && Globales.getO_Solo() == 3)
							mSetText.invoke(tv2, String.format("%d:%02d",
									minutos, segundos));
						else
							mSetText.invoke(tv2,
									String.format(textoFormatocrono, minutos,
											segundos, Math.abs(Globales
													.getTiempoS1() % 1000 / restoFormatoCrono)));

						// A difference is only computed once a best sector exists; otherwise it is
						// 0, which leads to the neutral branch below.
						Globales.setDiferenciaTiempo(Globales.getTiempoS1()
								- Globales.getMejorS1());
					} else
						Globales.setDiferenciaTiempo(0);
					Introduccion = "S1";
					break;
				case -1:
					if (Globales.getMejorS2() > 0) {
						int segundos = (int) (Globales.getTiempoS2() / 1000);
						int minutos = segundos / 60;
						segundos = segundos % 60;
						if (minutos > 9 && Globales.getO_Solo() == 3)
							mSetText.invoke(tv2, String.format("%d:%02d",
									minutos, segundos));
						else
							mSetText.invoke(tv2,
									String.format(textoFormatocrono, minutos,
											segundos, Math.abs(Globales
													.getTiempoS2() % 1000 / restoFormatoCrono)));

						Globales.setDiferenciaTiempo(Globales.getTiempoS2()
								- (Globales.getMejorS2()));
					} else
						Globales.setDiferenciaTiempo(0);
					Introduccion = "S2";
					break;

				case 3:

					int segundos = (int) (Globales.getUltimoTiempo() / 1000);
					int minutos = segundos / 60;
					segundos = segundos % 60;
					String tiempo;
					if (minutos > 9 && Globales.getO_Solo() == 3) {
						tiempo = String.format("%d:%02d", minutos, segundos);
					} else {
						tiempo = String.format(textoFormatocrono, minutos,
								segundos, Math.abs(Globales.getUltimoTiempo()
										% 1000 / restoFormatoCrono));
					}
					mSetText.invoke(Tult, tiempo);
					mSetText.invoke(tv2, tiempo);
					segundos = (int) (Globales.getMejorTiempo() / 1000);
					minutos = segundos / 60;
					segundos = segundos % 60;
					if (minutos > 9 && Globales.getO_Solo() == 3) {
						tiempo = String.format("%d:%02d", minutos,
								segundos);
					} else {
						tiempo = String.format(textoFormatocrono, minutos,
								segundos, Math.abs(Globales.getMejorTiempo()
										% 1000 / restoFormatoCrono));
					}
					mSetText.invoke(Tmej, tiempo);
					Introduccion = "M";
					break;
				}

				// While no reference time is defined, the difference is forced to 0 so only the
				// label is shown.
				if (!Globales.getTiempoDefinido()) {
					Globales.setDiferenciaTiempo(0);
				}
				// Positive means slower than the best. Example: 1234 ms gives 1 s and 234 ms, so
				// "S1  +01.234", or "+1.2" in layout 3.
				if (Globales.getDiferenciaTiempo() > 0) {

					int tiempodiferencia = (int) (Globales
							.getDiferenciaTiempo() / 1000);

					if (Globales.getO_Solo() != 3) {

						String tiempo = String.format(Introduccion
								+ "  +"
								+ textoDiferencia, Math.abs(tiempodiferencia),
								Math.abs(Globales.getDiferenciaTiempo()
										% 1000 / restoFormatoCrono));
						Tdif.setText(tiempo);
						Tdif.setTextColor(mColorPositivo);
					} else {
						String mas = "";
						// In layout 3, differences of 10 s or more show whole seconds only: 12345
						// ms becomes "+12".
						if (Math.abs(tiempodiferencia) >= 10) {
							mas = "+" + Math.abs(tiempodiferencia);
						} else {
							mas = String.format("+" + textoDiferencia,
									Math.abs(tiempodiferencia),
									Math.abs(Globales.getDiferenciaTiempo()
											% 1000 / restoFormatoCrono));
						}
						Tdif.setText(mas);
						Tdif.setTextColor(mColorPositivo);
						sector.setText(Introduccion);
						sector.setTextColor(mColorPositivo);
						sector.setVisibility(View.VISIBLE);
					}
				} else if (Globales.getDiferenciaTiempo() < 0) {
					// Integer division truncates toward zero: -1234 / 1000 = -1, times -1 gives 1;
					// the fraction is |-1234 % 1000| = 234, so "-01.234".
					int tiempo = (int) (Globales.getDiferenciaTiempo() / 1000 * -1);
					String tiempotxt;
					if (Globales.getO_Solo() != 3) {
						tiempotxt = String.format(Introduccion + "  -"
								+ textoDiferencia, Math.abs(tiempo),
								Math.abs(Globales.getDiferenciaTiempo() % 1000
										/ restoFormatoCrono));
						Tdif.setText(tiempotxt);
						Tdif.setTextColor(mColorNegativo);
					} else {
						if (Math.abs(tiempo) >= 10)
							tiempotxt = "-" + Math.abs(tiempo);
						else
							tiempotxt = String.format("-" + textoDiferencia,
									Math.abs(tiempo),
									Math.abs(Globales.getDiferenciaTiempo()
											% 1000 / restoFormatoCrono));
						Tdif.setText(tiempotxt);
						Tdif.setTextColor(mColorNegativo);
						sector.setText(Introduccion);
						sector.setTextColor(mColorNegativo);
						sector.setVisibility(View.VISIBLE);
					}
				} else {
					// With no difference, only the sector or finish label is shown.
					if (Globales.getO_Solo() == 3) {
						sector.setText(Introduccion + "");
						sector.setVisibility(View.VISIBLE);
					} else
						Tdif.setText(Introduccion + "");
				}

				Tdif.setVisibility(View.VISIBLE);
				// At the finish (Accion 3) the difference stays on screen until the next
				// Timer_Tick.
				if (Accion == 1 || Accion == -1)
					mHandler.postDelayed(Ejecucion, TiempoVision);
				TiempoVision = 8000; // restablecemos el tiempo de vision de la
										// diferencia después de su uso.

			} catch (Exception e) {
			}
		}
	};
	/**
	 * Variant used for circuits other than Tipo_cir 4 through miHilo: Accion 1 is sector 1, 2 is
	 * sector 2, and 3 is the finish line.
	 */
	static final Runnable Cambiar_Tiempos = new Runnable() {
		@SuppressLint("DefaultLocale") public void run() {
			String Introduccion = "";
			try {
				switch (Accion) {
				case 1:
					if (Globales.getMejorS1() > 0) {
						int segundos = (int) (Globales.getTiempoS1() / 1000);
						int minutos = segundos / 60;
						segundos = segundos % 60;

						if (minutos > 9 && Globales.getO_Solo() == 3)
							mSetText.invoke(tv2, String.format("%d:%02d",
									minutos, segundos));
						else
							mSetText.invoke(tv2,
									String.format(textoFormatocrono, minutos,
											segundos, Math.abs(Globales
													.getTiempoS1() % 1000 / restoFormatoCrono)));
						Globales.setDiferenciaTiempo(Globales.getTiempoS1()
								- Globales.getMejorS1());
					} else
						Globales.setDiferenciaTiempo(0);
					Introduccion = "S1";
					break;
				case 2:
					if (Globales.getMejorS2() > 0) {
						int segundos = (int) (Globales.getTiempoS2() / 1000);
						int minutos = segundos / 60;
						segundos = segundos % 60;
						if (minutos > 9 && Globales.getO_Solo() == 3)
							mSetText.invoke(tv2, String.format("%d:%02d",
									minutos, segundos));
						else
							mSetText.invoke(tv2,
									String.format(textoFormatocrono, minutos,
											segundos, Math.abs(Globales
													.getTiempoS2() % 1000 / restoFormatoCrono)));
						// (TiempoS2 - MejorS1) - (MejorS2 - MejorS1) reduces to TiempoS2 -
						// MejorS2. Example: 70000, 30000 and 68000 give 40000 - 38000 = 2000,
						// shown as "S2  +02.000".
						Globales.setDiferenciaTiempo((Globales.getTiempoS2() - Globales
								.getMejorS1()) - (Globales.getMejorS2() - Globales.getMejorS1()));
					} else
						Globales.setDiferenciaTiempo(0);
					Introduccion = "S2";
					break;
				case 3:
					int segundos = (int) (Globales.getUltimoTiempo() / 1000);
					int minutos = segundos / 60;
					segundos = segundos % 60;
					String tiempo;
					if (minutos > 9 && Globales.getO_Solo() == 3) {
						tiempo = String.format("%d:%02d", minutos, segundos);
					} else {
						tiempo = String.format(textoFormatocrono, minutos,
								segundos, Math.abs(Globales.getUltimoTiempo()
										% 1000 / restoFormatoCrono));
					}
					mSetText.invoke(Tult, tiempo);
					mSetText.invoke(tv2, tiempo);
					segundos = (int) (Globales.getMejorTiempo() / 1000);
					minutos = segundos / 60;
					segundos = segundos % 60;
					if (minutos > 9 && Globales.getO_Solo() == 3) {
						tiempo = String.format("%d:%02d", minutos,
								segundos);
					} else {
						tiempo = String.format(textoFormatocrono, minutos,
								segundos, Math.abs(Globales.getMejorTiempo()
										% 1000 / restoFormatoCrono));
					}
					mSetText.invoke(Tmej, tiempo);
					Introduccion = "M";
					break;
				}

				if (!Globales.getTiempoDefinido()) {
					Globales.setDiferenciaTiempo(0);
				}
				if (Globales.getDiferenciaTiempo() > 0) {

					int tiempodiferencia = (int) (Globales
							.getDiferenciaTiempo() / 1000);

					if (Globales.getO_Solo() != 3) {

						String tiempo = String.format(Introduccion
								+ "  +"
								+ textoDiferencia, Math.abs(tiempodiferencia),
								Math.abs(Globales.getDiferenciaTiempo()
										% 1000 / restoFormatoCrono));
						Tdif.setText(tiempo);
						Tdif.setTextColor(mColorPositivo);
					} else {
						String mas = "";
						if (Math.abs(tiempodiferencia) >= 10) {
							mas = "+" + Math.abs(tiempodiferencia);
						} else {
							mas = String.format("+" + textoDiferencia,
									Math.abs(tiempodiferencia),
									Math.abs(Globales.getDiferenciaTiempo()
											% 1000 / restoFormatoCrono));
						}
						Tdif.setText(mas);
						Tdif.setTextColor(mColorPositivo);
						sector.setText(Introduccion);
						sector.setTextColor(mColorPositivo);
						sector.setVisibility(View.VISIBLE);
					}
				} else if (Globales.getDiferenciaTiempo() < 0) {
					int tiempo = (int) (Globales.getDiferenciaTiempo() / 1000 * -1);
					String tiempotxt;
					if (Globales.getO_Solo() != 3) {
						tiempotxt = String.format(Introduccion + "  -"
								+ textoDiferencia, Math.abs(tiempo),
								Math.abs(Globales.getDiferenciaTiempo() % 1000
										/ restoFormatoCrono));
						Tdif.setText(tiempotxt);
						Tdif.setTextColor(mColorNegativo);
					} else {
						if (Math.abs(tiempo) >= 10)
							tiempotxt = "-" + Math.abs(tiempo);
						else
							tiempotxt = String.format("-" + textoDiferencia,
									Math.abs(tiempo),
									Math.abs(Globales.getDiferenciaTiempo()
											% 1000 / restoFormatoCrono));
						Tdif.setText(tiempotxt);
						Tdif.setTextColor(mColorNegativo);
						sector.setText(Introduccion);
						sector.setTextColor(mColorNegativo);
						sector.setVisibility(View.VISIBLE);
					}
				} else {
					if (Globales.getO_Solo() == 3) {
						sector.setText(Introduccion + "");
						sector.setVisibility(View.VISIBLE);
					} else
						Tdif.setText(Introduccion + "");
				}
				Tdif.setVisibility(View.VISIBLE);
				// Unlike Cambiar_Tiempos2, this one schedules the hiding after every Accion, the
				// finish included.
				mHandler.postDelayed(Ejecucion, TiempoVision);
				TiempoVision = 8000; // restablecemos el tiempo de vision de la
										// diferencia después de su uso.
			} catch (Exception e) {
			}
		}
	};

	double velocidadTemporal = 0;

	// From the screen's start, so that the first speed change is animated over the time since then
	// (from 0 its duration ran from the epoch and the needle stayed put until the next change).
	long TiempoEntreActualizaciones = System.currentTimeMillis();
	/**
	 * A 40 ms refresh loop; its finally block reposts it unless Pausado is set, even when the body
	 * threw.
	 */
	private Runnable Cambio_Timmer = new Runnable() {
		public void run() {
			try {
				// The text and needle are only touched when the speed has changed since the last
				// tick.
				if (velocidadTemporal != Globales.getVelocidad()) {
					mTextoVelocidad.setText(String.format("%03d",
							(int) Globales.getVelocidad()));
					velocidadTemporal = Globales.getVelocidad();
					if (Globales.getO_Solo() == 0) {
						// The sweep lasts as long as the time since the previous change, so the
						// needle moves continuously between readings.
						animationRotate
								.setDuration(Math
										.abs(System.currentTimeMillis()
												- TiempoEntreActualizaciones));
						TiempoEntreActualizaciones = System
								.currentTimeMillis();
						// The target angle is speed minus 130 degrees: 100 gives -30 and 0 gives
						// -130.
						animationRotate
								.setmToDegrees((float) (velocidadTemporal - 130));
						// Cambiamos el valor final de la animación
						Aguja.startAnimation(animationRotate);
					}
				}
				// The running chronometer only updates while no difference is shown (Comprobante
				// 0) and Activo is 2; elapsed time is now minus TiempoResta.
				if(Globales.getComprobante()==0 && Globales.getActivo()==2){
					long Tiempo=(System.currentTimeMillis()-Globales.getTiempoResta());
					// A start time in the future is clamped to 0 so the display never shows a
					// negative value.
					if(Tiempo<0)Tiempo=0;
					int segundos = (int) (Tiempo / 1000);
					int minutos = (segundos / 60);
					segundos = segundos % 60;
					if (minutos > 9 && Globales.getO_Solo() == 3)
						mSetText.invoke(tv2, String.format("%d:%02d",
								minutos, segundos));
					else
						mSetText.invoke(tv2,
								String.format(textoFormatocrono, minutos,
										segundos, Math.abs(Tiempo % 1000 / restoFormatoCrono)));
				}
				// The acceleration dot exists only in layouts 0 and 1.
				if (Globales.getO_Solo() != 2 && Globales.getO_Solo() != 3) {
					animationT.setDuration(40);
					animationT.setToXY(
							Globales.getXYZ()[1] * Division,
							-1.0 * Globales.getXYZ()[2]
									* Division);
					Punto.startAnimation(animationT);
				}
				switch (Globales.getO_Solo()) {
				case 1:
				case 2:
					// The precision is split into whole and fractional parts: 7.384 gives "07" and
					// ".38", because 0.384 / 0.01 = 38.4 and the cast to int drops the rest.
					Precision_Entero.setText(String.format("%02d",
							(int) Globales.getPrecision()));

					Precicion_Decimal
							.setText(String.format(
									".%02d",
									(int) (Globales.getPrecision() % 1 / 0.01)));
					break;
				case 3:
					// Layout 3 colours the GPS label from the integer precision: 0–1 use
					// mColors[0], 2 uses [1], 3 uses [2], 4–5 use [3], and anything else,
					// negatives included, uses [4].
					switch ((int) Globales.getPrecision()) {
					case 0:
					case 1:
						gps.setTextColor(mColors[0]);
						break;
					case 2:
						gps.setTextColor(mColors[1]);
						break;
					case 3:
						gps.setTextColor(mColors[2]);
						break;
					case 4:
					case 5:
						gps.setTextColor(mColors[3]);
						break;
					default:
						gps.setTextColor(mColors[4]);
					}
					break;
				default:
				}
			} catch (Exception ex) {
				Log.v("errorDecima", ex.toString());
			} finally {
				// onPause sets Pausado and empties mHandlerTimer; this check stops a run already
				// in progress from queuing the loop again.
				synchronized (Pausado) {

					if (!Pausado)
						mHandlerTimer.postDelayed(Cambio_Timmer, 40);
				}
			}
		}
	};

	/**
	 * Uses the static mContext set in onCreate, so the Toast is built from the last created
	 * instance.
	 */
	private static Runnable mAviso_Vuelta_Erronea = new Runnable() {
		public void run() {
			Toast.makeText(mContext, mContext.getString(R.string.error_vuelta_longitud), Toast.LENGTH_LONG).show();
		}
	};

	static MyRotateAnimation animationRotate;
	static MyTranslateAnimation animationT;
	static ParpadearImagen mPImagen;
	static DecimalFormat myFormatter;
	static DecimalFormatSymbols otherSymbols;

	static Context mContext;

	/**
	 * Back-button dialog shown during training. The neutral button returns to the menu with Inicio
	 * set, the negative button just leaves, and the times button is only added once there is at
	 * least one lap's data to show.
	 */
	@SuppressLint("NewApi") public void Dialogo2() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		else
			dialog = new AlertDialog.Builder(this);
		
		dialog.setTitle(getString(R.string.Menu_atras_titulo))
				.setNeutralButton(R.string.Menu_atras_menu,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Globales.setInicio(true);
								Destruirtodo();
								finish();
							}
						})
				.setNegativeButton(R.string.Menu_atras_atras,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Destruirtodo();
								finish();
							}
						});
		dialog.setCancelable(true);
		// For ServicioTramos, the times button appears from lap 2 on, or on lap 1 once the finish
		// (Comprobante 3) has been reached; for Servicio it appears from lap 2 on.
		switch (Globales.getTipo_cir()) {
		case 4:
			if ((ServicioTramos.getVuelta() == 1 && Globales
					.getComprobante() == 3)
					|| ServicioTramos.getVuelta() > 1)
				dialog.setPositiveButton(R.string.Menu_atras_tiempos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								Destruirtodo();
								finish();
								Intent myIntent = new Intent(Speed1.this,
										TiemposVuelta.class);
								// TiemposVuelta receives the current session id and Carrera 1.
								myIntent.putExtra("Id", Globales.getSesion_Sesion());
								myIntent.putExtra("Carrera", 1);// para
																// dispongamos de
																// tiempos/Vuelta
																// de la Carrera
								startActivity(myIntent);
							}
						});
			break;
		default:
			if (Servicio.getVuelta() > 1)
				dialog.setPositiveButton(R.string.Menu_atras_tiempos,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Destruirtodo();
								finish();
								Intent myIntent = new Intent(Speed1.this,
										TiemposVuelta.class);
								myIntent.putExtra("Id", Globales.getSesion_Sesion());
								myIntent.putExtra("Carrera", 1);// para
																// dispongamos de
																// tiempos/Vuelta
																// de la Carrera
								startActivity(myIntent);
							}
						});
		}
		// The title view exists only after show(), so it is recoloured afterwards using the
		// framework's "alertTitle" id.
		AlertDialog alert = dialog.show();

		TextView txtView = (TextView) alert.findViewById(getResources()
				.getIdentifier("alertTitle", "id", "android")); // Título
		txtView.setTextColor(getResources().getColor(android.R.color.white));
	}

	/**
	 * Shows the lap as two digits ("03" for 3) or, in layout 3, as "L3".
	 */
	private void setVuelta(int mVuelta) {
		if (Globales.getO_Solo() != 3)
			((TextView) findViewById(R.id.textView5)).setText(String.format(
					"%02d", mVuelta));
		else
			((TextView) findViewById(R.id.label_lap_count)).setText(String
					.format("L%d", mVuelta));
	}

	/**
	 * Reverses onPause: takes the wake lock again, restarts the loop if it was paused, and
	 * registers SCT again on the active service.
	 */
	protected void onResume() {
		super.onResume();
		mLog.SendLog("Speed1","OnResume");
		wakelock.acquire(); // En caso de que la app se despause. Hay que volver
							// a coger el wakelock.
		if (Globales.getActivo() == 2) {
			cambiarMejorT(Globales.getMejorTiempo(), Globales.gettNombreTio());
			cambiarUltimoT(Globales.getUltimoTiempo());
			// A difference still pending from before the pause is shown again, this time for only
			// 4 s.
			if (Globales.getComprobante() > 0) {
				TiempoVision = 4000;
				runOnUiThread(Timer_Tick);
			}
		}
		if (Pausado) {
			Pausado = false;
			mHandlerTimer.postDelayed(Cambio_Timmer, 40);
		}

		// The lap number is read directly from the service, since callbacks were not delivered to
		// this activity while it was paused.
		if (Globales.getTipo_cir() != 4) {

			vuelta = Servicio.getVuelta();
			Servicio.SCambioTiempos = (Servicio.ServicioCambioTiempos) SCT;
		} else {

			ServicioTramos.SCambioTiempos = (ServicioTramos.ServicioCambioTiempos) SCT;
			vuelta = ServicioTramos.getVuelta();
		}
		// Once laps have started, the rotate control is removed in layout 2 and hidden in layout
		// 3.
		if (vuelta > 0) {
			if (Globales.getO_Solo() == 2) {
				findViewById(R.id.imageView1).setVisibility(View.GONE);
			} else if (Globales.getO_Solo() == 3) {
				findViewById(R.id.button_rotate_layout).setVisibility(
						View.INVISIBLE);
			}
		}
		setVuelta(vuelta);
	}

	/**
	 * Releases one wake-lock count, cancels the pending hide and clears both services' static
	 * listener fields.
	 */
	protected void onPause() {
		super.onPause();
		mLog.SendLog("Speed1","OnPause");
		wakelock.release(); // Liberamos el wakelock ya que estamos en pause
		if (mHandler != null)
			mHandler.removeCallbacks(Ejecucion);
		if (Servicio.SCambioTiempos != null)
			Servicio.SCambioTiempos = null;
		if (ServicioTramos.SCambioTiempos != null)
			ServicioTramos.SCambioTiempos = null;
		// Pausado is set before the queue is emptied, so a Cambio_Timmer run already executing
		// does not repost itself.
		try {
			Pausado = true;
			if (mHandlerTimer != null) {
				mHandlerTimer.removeCallbacksAndMessages(null);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			mLog.SendLog("Error controlado2","Finalizar pause");
		}

	}

	public void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Loads the font from assets on every call and applies it to the view.
	 */
	public static void setTextViewFontType(Context pContext, TextView pView,
			String pFontFileName) {
		Typeface _font = Typeface.createFromAsset(pContext.getAssets(),
				pFontFileName);
		pView.setTypeface(_font);
	}

	@Override
	@SuppressLint("Wakelock") protected void onDestroy() {
		// The null check and reset keep a later call from releasing this lock twice.
		if (wakelock != null) {
			wakelock.release(); // Liberamos el bloqueo al destruir la aplicación
			wakelock = null;
		}
		super.onDestroy(); // Llama al destroy principal
	}

	/**
	 * Stops the refresh loop and the running service, and marks that the next Speed1 onCreate must
	 * start the service again.
	 */
	void Destruirtodo() {
		mLog.SendLog("Instancia","destruida");
		try{
			if (mHandlerTimer != null)
			mHandlerTimer.removeCallbacksAndMessages(null);
			Globales.setArranco(true);// indica que se lance un nuevo servicio
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Stops whichever service class onCreate chose, Servicio or ServicioTramos.
		stopService(new Intent(this, (Class<?>) ServicioAndroid));
	}

	/**
	 * Same formatting as cambiarMejorT, but without layout 3's shortening past 9 minutes and
	 * without a name line.
	 */
	@SuppressLint("DefaultLocale") private void cambiarUltimoT(long tiempo) {

		int segundos = (int) (tiempo / 1000);
		int minutos = segundos / 60;
		segundos = segundos % 60;
		String tiempoimprimir = String.format(textoFormatocrono, minutos,
				segundos, Math.abs(tiempo % 1000 / restoFormatoCrono));
		try {
			mSetText.invoke(Tult, tiempoimprimir);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * While training (Activo 2) back asks through Dialogo2; otherwise it stops the service and
	 * closes.
	 */
	@Override
	public void onBackPressed() {
		if (Globales.getActivo() == 2)// Si estamos entrenando
			Dialogo2();
		else {
			Destruirtodo();
			finish();
		}
	}
	
	/**
	 * Static builder reused by Dialogo2, which replaces it each time the dialog opens.
	 */
	static AlertDialog.Builder dialog = null;

	/**
	 * The new thread only posts to mHandler2, so Cambiar_Tiempos itself runs on mHandler2's looper
	 * and not on this thread.
	 */
	protected static void miHilo() {
		Thread hilo = new Thread() {
			@Override
			public void run() {
				mHandler2.post(Cambiar_Tiempos);
			}
		};
		hilo.setPriority(Thread.MIN_PRIORITY);
		hilo.start();
	}

	/**
	 * Same as miHilo but posts Cambiar_Tiempos2, the Tipo_cir 4 variant.
	 */
	protected static void miHilo2() {
		Thread hilo = new Thread() {
			@Override
			public void run() {
				mHandler2.post(Cambiar_Tiempos2);
			}
		};
		hilo.setPriority(Thread.MIN_PRIORITY);
		hilo.start();
	}

	static int[] mColors;
	/**
	 * Listener instance of either service's callback interface, kept as Object so one field serves
	 * both; onResume casts it back.
	 */
	static Object SCT;

	/**
	 * Entry point for onCambioTiempos, run on the UI thread; it decides which formatter to run
	 * from Comprobante.
	 */
	private static final Runnable Timer_Tick = new Runnable() {
		public void run() {
			try {
				// A hide still pending from the previous difference is cancelled so it cannot cut
				// the new one short.
				mHandler.removeCallbacks(Ejecucion);
				if (Globales.getTipo_cir() == 4) {
					switch (Globales.getComprobante()) {
					// Finish (3) falls through to the sector cases, so all three go to
					// Cambiar_Tiempos2 with Accion set.
					case 3: // llegada a Meta

					case 1: // asencion a semaforo
					case -1: // asencion a semaforo (contrameta)
						Accion = Globales.getComprobante();
						miHilo2();
						break;
					// Comprobante 2 hides the difference at once and resets to 0 so the next one
					// can appear; other values do nothing.
					case 2:// Ocultamos el aviso del tiempo por asencion a
							// semaforo
						Tdif.setVisibility(View.INVISIBLE);
						Globales.setComprobante(0);
						// permitimos que aparezca otra diferencia
						break;
					}
				} else {
					// For other circuits every Comprobante value, 0 included, is passed on to
					// Cambiar_Tiempos.
					Accion = Globales.getComprobante();
					miHilo();
				}
				// Mueve los tiempos si estamos en una asencion o en
				// llegada a meta
				mLog.SendLog("Comprobante",Globales.getComprobante() + "");
			} catch (Exception e) {
				mLog.SendLog_e("Error Interface",e.toString());
				e.printStackTrace();
				ACRA.getErrorReporter().handleSilentException(e);
			}
		}
	};

}
