/*
 * Settings screen for an external Bluetooth GPS. It lets the user pick a bonded device, start or
 * stop BluetoothGpsProviderService, toggle the insecure-connection flag, edit a reconnect count
 * and re-pair the device. Each choice goes to the "MisPreferencias" SharedPreferences through one
 * shared editor, and the checkbox and text rows are updated to match. While the screen is in the
 * foreground, its CambioEstado callback sits in the service's static Cestado field, so a state
 * change from the service can reset the switch row. Re-pairing runs in ReemparejarD: a worker
 * thread removes and recreates the bond and waits on a shared lock, and the UI-thread receiver and
 * PIN dialog wake it through that lock and the Conected and Pausa flags.
 */
package com.Prisalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.gps.BluetoothGpsProviderService;
import com.Prisalin.util.mLog;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.acra.ACRA;

public class OpcionesBluetoothGps extends Activity {

	/**
	 * Request codes passed to startActivityForResult. onActivityResult uses them to tell the
	 * enable prompt raised on every resume from the one raised while starting the service.
	 */
	private static final int REQUEST_ENABLE_BT = 99887766;
	private static final int REQUEST_ENABLE_BT_SERVICE = 99554433;
	private static final String LOG_TAG = "BlueGPS";
	/**
	 * Static, so it is shared by every instance of the screen, and each onCreate reassigns it.
	 */
	private static SharedPreferences prefs;

	/**
	 * Single editor shared by all handlers. A value put on it reaches storage only at the next
	 * commit made on it.
	 */
	SharedPreferences.Editor editor;
	private BluetoothAdapter bluetoothAdapter = null;

	private ProgressDialog PD;

	/**
	 * Tracks whether mReceiver is currently registered. It is read and written only inside the
	 * synchronized register and unregister methods.
	 */
	boolean isRegistered = false;

	/**
	 * Set by the bond receiver when the device reports BOND_BONDED. The worker loop reads it to
	 * stop early, and onPostExecute reads it to pick its message.
	 */
	private boolean Conected = false;
	/**
	 * Monitor shared by the worker thread, which waits on it, and by the receiver, dialogs and
	 * onDestroy on the UI thread, which call notifyAll.
	 */
	private Object lock = new Object();
	/**
	 * True while a PIN dialog is open, and the worker waits with no timeout for as long as it
	 * stays true. onPreExecute resets it to false before each run.
	 */
	private boolean Pausa = true;
	/**
	 * A new receiver is built for each re-pair run in onPreExecute.
	 */
	private BroadcastReceiver mReceiver;

	/**
	 * Device being re-paired. Empiezo_Revinculacion sets it, and both the worker and the PIN
	 * dialog's setPin call use it.
	 */
	private BluetoothDevice pDevice;

	// Filtro Solo permite numero en los edittext
	static final InputFilter filter = new InputFilter() {
		// Checks each inserted character against the digit pattern. On the first non-digit it
		// returns "" and drops the whole inserted chunk, and if every character passes it returns
		// null, which keeps the input unchanged. For example, pasting "1a2" inserts nothing, while
		// "12" is accepted.
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			for (int i = start; i < end; i++) {
				if (!Pattern.compile("[1234567890]*")
						.matcher(String.valueOf(source.charAt(i))).matches()) {
					return "";
				}
			}
			return null;
		}
	};

	/**
	 * Callback handed to the service through the static Cestado field. It is set in onCreate and
	 * onResume and cleared in onPause and onDestroy.
	 */
	BluetoothGpsProviderService.CambioEstado CE;

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing Cestado keeps the service from updating views of a screen that is not in the
		// foreground. onResume puts it back.
		BluetoothGpsProviderService.Cestado = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ApplicationController.getInstance().setLeng();

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(R.anim.left_in, R.anim.left_out);

		setContentView(R.layout.opcionesgps);

		// Cabreado con Android no tiene interface - SE NOTIFICA
		CE = new BluetoothGpsProviderService.CambioEstado() {

			// The estado value is not read. Any state change resets the screen to "service off"
			// and unlocks Opcion1, Opcion3, Opcion4 and Opcion6.
			@Override
			public void onCambioEstado(boolean estado) {
				((CheckBox) findViewById(R.id.CheckBox1)).setChecked(false);
				((TextView) findViewById(R.id.TextView07))
						.setText(getString(R.string.opcionesgps_bluetooth_arranque_off));

				enableDisableView((LinearLayout) findViewById(R.id.Opcion1),
						true);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion3),
						true);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion4),
						true);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion6),
						true);

			}
		};

		// From here on, the service can reset the switch row through CE.
		BluetoothGpsProviderService.Cestado = CE;

		// Llamada al Bluetopth
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Every stored key below lives in this one private preferences file.
		prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
		editor = prefs.edit();

		// CheckBox1 --> Inicio automatico del servicio
		if (prefs.getBoolean("ServicioGPS", false)) {
			((CheckBox) findViewById(R.id.CheckBox1)).setChecked(true);
			((TextView) findViewById(R.id.TextView07))
					.setText(getString(R.string.opcionesgps_bluetooth_arranque_on));
			// A service that was left on locks the device, insecure, retry and re-pair rows so
			// they cannot change while it runs.
			enableDisableView((LinearLayout) findViewById(R.id.Opcion1), false);
			enableDisableView((LinearLayout) findViewById(R.id.Opcion3), false);
			enableDisableView((LinearLayout) findViewById(R.id.Opcion4), false);
			enableDisableView((LinearLayout) findViewById(R.id.Opcion6), false);
		}

		// CheckBox2 --> Conexion insegura
		if (prefs.getBoolean("ServicioGPSInsecure", true)) {
			((CheckBox) findViewById(R.id.CheckBox2)).setChecked(true);
			((TextView) findViewById(R.id.TextView08))
					.setText(getString(R.string.opcionesgps_bluetooth_insecure_on));
		}

		// Vinculador Automatico
		if (prefs.getBoolean("AutoPairing", false)) {
			((CheckBox) findViewById(R.id.CheckBox01)).setChecked(true);
		} else {
			((CheckBox) findViewById(R.id.CheckBox01)).setChecked(false);
		}

		// Reintentos reconexion
		((TextView) findViewById(R.id.TextView33)).setText(getString(R.string.opcionesgps_bluetooth_reconexion_n,prefs.getString("Reintentos", "20")));

		LinearLayout O1 = (LinearLayout) findViewById(R.id.Opcion1);
		O1.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			public void onClick(View v) {

				// With no adapter the set stays empty, so the dialog shows the no-device message
				// instead of a list.
				Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();

				if (bluetoothAdapter != null) {
					pairedDevices = bluetoothAdapter.getBondedDevices();
				}

				// Rellana los arrays de Datos mediante los parametros bondedDevices
				final String[] entryValues = new String[pairedDevices.size() + 1];
				String[] entries = new String[pairedDevices.size() + 1];
				int i=0;
				for (BluetoothDevice device : pairedDevices) {
					EnvioLog("device: " + device.getName() + " -- " + device.getAddress(), 1, null);
					entryValues[i] = device.getAddress();
					// A device with a null name is listed by its address instead.
					if (device.getName() == null) {
						entries[i] = device.getAddress();
					} else {
						entries[i] = device.getName();
					}
					i++;
				}

				// Añadimos el item ultimo de la lista :)
				entryValues[i] = "newdevice";
				entries[i] = getString(R.string.nueva_vinculacion);

				// Construimos el AlertDialog
				AlertDialog.Builder builder = null;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					builder = new AlertDialog.Builder(OpcionesBluetoothGps.this,AlertDialog.THEME_HOLO_DARK);
				} else {
					builder = new AlertDialog.Builder(OpcionesBluetoothGps.this);
				}

				// With no bonded devices, the only offer is to open the system Bluetooth settings.
				if (pairedDevices.size() > 0) {
					builder.setTitle(getString(R.string.opcionesgps_bluetooth_seleccion));
					builder.setItems(entries,new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int item) {
							dialog.dismiss();

							// The sentinel row opens the system Bluetooth settings instead of
							// saving an address.
							if (entryValues[item].equals("newdevice")) {
								Intent settingsIntent = new Intent(
										Settings.ACTION_BLUETOOTH_SETTINGS);
								startActivity(settingsIntent);
							} else {
								// Picking an address other than the stored one clears AutoPairing,
								// while picking the same address again keeps it. The default "-"
								// means no device has been stored yet.
								if (!prefs.getString(
										"direccion_dispositivo_bluetooth",
										"-").equals(
										entryValues[item])) {
									((CheckBox) findViewById(R.id.CheckBox01))
											.setChecked(false);
									editor.putBoolean(
											"AutoPairing", false);
								}
								editor.putString(
										"direccion_dispositivo_bluetooth",
										entryValues[item]);
								editor.commit();
								// Refreshes the TO1 label and the stored device name from the
								// address just committed.
								updateDevicePreferenceSummary();
							}
						}
					}).show();
				} else {
					builder.setTitle(getString(R.string.opcionesgps_bluetooth_seleccion));
					builder.setMessage(getString(R.string.opcionesgps_bluetooth_0_dispositivos));
					builder.setPositiveButton(getString(R.string.Aceptar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									Intent settingsIntent = new Intent(
											Settings.ACTION_BLUETOOTH_SETTINGS);
									startActivity(settingsIntent);
								}
							});
					builder.setNegativeButton(getString(R.string.Cancelar),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.show();
				}
			}
		});

		LinearLayout O2 = (LinearLayout) findViewById(R.id.Opcion2);
		O2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Obtenemos el GPS y miramos si esta publicando
				GPSManager gpsManager = new GPSManager();
				// When startListening returns true, checkGps asks the user about location settings
				// and the service is not toggled.
				if (gpsManager.startListening(getApplicationContext())) {
					// El GPS interno esta activo, se pregunta al usuario
					checkGps();
				} else {
					// "-" means no device was chosen, and in that case only a toast is shown.
					if (!prefs.getString("direccion_dispositivo_bluetooth", "-").equals("-")) {
						// A checked box means the service is running, so this branch turns it off,
						// unlocks the rows and sends the stop action.
						if (((CheckBox) findViewById(R.id.CheckBox1)).isChecked()) {
							((CheckBox) findViewById(R.id.CheckBox1)).setChecked(false);
							((TextView) findViewById(R.id.TextView07)).setText(getString(R.string.opcionesgps_bluetooth_arranque_off));
							editor.putBoolean("ServicioGPS", false);
							enableDisableView((LinearLayout) findViewById(R.id.Opcion1),true);
							enableDisableView((LinearLayout) findViewById(R.id.Opcion3),true);
							enableDisableView((LinearLayout) findViewById(R.id.Opcion4),true);
							enableDisableView((LinearLayout) findViewById(R.id.Opcion6),true);
							Intent mI = new Intent(getApplicationContext(),BluetoothGpsProviderService.class);
							mI.setAction("com.Prisalin.gps.intent.STOP_GPS_PROVIDER");
							startService(mI);
						} else {
							// Antes de hacer nada miramos si el BT esta
							// activado o no si no lo esta le preguntamos
							if (Api.isMockSettingsON(OpcionesBluetoothGps.this)) {
								if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
									((CheckBox) findViewById(R.id.CheckBox1)).setChecked(true);
									((TextView) findViewById(R.id.TextView07)).setText(getString(R.string.opcionesgps_bluetooth_arranque_on));
									editor.putBoolean("ServicioGPS", true);
									enableDisableView((LinearLayout) findViewById(R.id.Opcion1),false);
									enableDisableView((LinearLayout) findViewById(R.id.Opcion3),false);
									enableDisableView((LinearLayout) findViewById(R.id.Opcion4),false);
									enableDisableView((LinearLayout) findViewById(R.id.Opcion6),false);
									// arrancamos el servicio al mismo tiempo
									Intent mI = new Intent(getApplicationContext(),BluetoothGpsProviderService.class);
									mI.setAction("com.Prisalin.gps.intent.START_GPS_PROVIDER");
									startService(mI);
								} else {
									// Bluetooth is off, so enabling it is requested with
									// REQUEST_ENABLE_BT_SERVICE, and onActivityResult finishes the
									// start on RESULT_OK.
									CheckBlueToothState(REQUEST_ENABLE_BT_SERVICE);
								}
							} else {
								Api.DialogoMock(OpcionesBluetoothGps.this);
							}
						}
						// A single commit stores whichever ServicioGPS value the branch put.
						editor.commit();
					} else {
						Toast.makeText(OpcionesBluetoothGps.this,getString(R.string.opcionesgps_bluetooth_0_seleccionados),Toast.LENGTH_LONG).show();
					}
				}
				// The listener is stopped on every path, including the one that shows checkGps.
				gpsManager.stopListening();
				gpsManager.setGPSCallback(null);
			}
		});

		LinearLayout O3 = (LinearLayout) findViewById(R.id.Opcion3);
		O3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Flips the insecure flag and its label together and commits right away.
				if (((CheckBox) findViewById(R.id.CheckBox2)).isChecked()) {
					((CheckBox) findViewById(R.id.CheckBox2)).setChecked(false);
					((TextView) findViewById(R.id.TextView08))
							.setText(getString(R.string.opcionesgps_bluetooth_insecure_off));
					editor.putBoolean("ServicioGPSInsecure", false);
				} else {
					((CheckBox) findViewById(R.id.CheckBox2)).setChecked(true);
					((TextView) findViewById(R.id.TextView08))
							.setText(getString(R.string.opcionesgps_bluetooth_insecure_on));
					editor.putBoolean("ServicioGPSInsecure", true);
				}
				editor.commit();

			}
		});

		LinearLayout O4 = (LinearLayout) findViewById(R.id.Opcion4);
		O4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog opens prefilled with the stored count, or with "20" if none is
				// stored.
				DialogoCambiarReintentos(prefs.getString("Reintentos", "20"));

			}
		});

		LinearLayout O6 = (LinearLayout) findViewById(R.id.Opcion6);
		O6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Si no esta marcado empieza la revinculacion del dispositivo
				if (!((CheckBox) findViewById(R.id.CheckBox01)).isChecked()) {
					Empiezo_Revinculacion();
				} else {
					((CheckBox) findViewById(R.id.CheckBox01)).setChecked(false);
					editor.putBoolean("AutoPairing", false);
					editor.commit();
				}
			}
		});



		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// A launching intent may carry an "intent" extra holding the start or stop action, and
			// that action is forwarded to the service.
			if (extras.getString("intent").equals("com.Prisalin.gps.intent.START_GPS_PROVIDER") ||extras.getString("intent").equals("com.Prisalin.gps.intent.STOP_GPS_PROVIDER")) {
				
				Intent mI = new Intent(getApplicationContext(),BluetoothGpsProviderService.class);
				mI.setAction(extras.getString("intent"));
				startService(mI);	
			}
		}

		// The receiver starts unregistered. onPreExecute registers it later through
		// registerPairingReceiver.
		isRegistered = false;

		((TextView) findViewById(R.id.TO1)).setText(getString(R.string.opcionesgps_bluetooth_seleccion_nombre,"-"));
		
	    // Without fine-location permission, request code 10 is requested. When no rationale is
	    // due, a confirmation message is shown first and the request is made from its OK button.
	    int hasLocationPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION);
	    if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
	        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.ACCESS_FINE_LOCATION)) {
	            Api.showMessageOKCancel(getString(R.string.need_location),OpcionesBluetoothGps.this,new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            ActivityCompat.requestPermissions(OpcionesBluetoothGps.this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION},10);
	                        }
	                    });
	            return;
	        }
	        ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION},10);
	        return;
	    }
	}
	
	 @Override
	    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
	        switch (requestCode) {
	            case 10: {
	                // Granting leaves the screen open, and a denial or an empty result closes it.
	                if (grantResults.length > 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                 }
	                 else {
	                 finish();
	                 }
	                 return;
	            }
	        }
	    }

	/**
	 * Re-pairing needs a stored address. The saved PIN is reset to "-" so the PIN dialog opens
	 * empty, and any exception, such as an invalid address, is reported silently through ACRA
	 * instead of reaching the user.
	 */
	private void Empiezo_Revinculacion() {
		try {
			// Verificamos que tenemos un dispositivo previamente seleccionado
			if (!prefs.getString("direccion_dispositivo_bluetooth", "-").equals("-")) {
				pDevice = bluetoothAdapter.getRemoteDevice(prefs.getString("direccion_dispositivo_bluetooth", "-"));
			
				editor.putString("Bluetooth_Pin", "-");
				editor.commit();
				new ReemparejarD().execute(0);
			}
		} catch (Exception e) {
			ACRA.getErrorReporter().putCustomData("Aviso Equipo", "No ha pasado nada El usuario no lo ha visto y demas pero no se tendria que dar esta situación miralo otra vez");
			ACRA.getErrorReporter().handleSilentException(e);
		}
	}

	/**
	 * onPreExecute, onProgressUpdate and onPostExecute run on the UI thread, and doInBackground
	 * runs on a worker thread. They share state only through the outer fields Conected, Pausa,
	 * lock, PD and pDevice.
	 */
	private class ReemparejarD extends AsyncTask<Integer, Integer, String> {

		@Override
		protected void onPostExecute(String Result) {
			super.onPostExecute(Result);

			// The result string is ignored, and the outcome comes from the last bond event seen.
			if (Conected) {
				Toast.makeText(OpcionesBluetoothGps.this,getString(R.string.opcionesgps_bluetooth_repair_device_M_Ok),Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(OpcionesBluetoothGps.this,getString(R.string.opcionesgps_bluetooth_repair_device_M_Not),Toast.LENGTH_LONG).show();
				((CheckBox) findViewById(R.id.CheckBox01)).setChecked(false);
				editor.putBoolean("AutoPairing", false);
			}
			
			// Unregistering here lets the next run register its fresh receiver through
			// registerPairingReceiver.
			PD.dismiss();
			unregisterPairingReceiver();
		}

		@SuppressLint("InlinedApi")
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Both flags are reset so the worker blocks on the PIN wait only if a pairing request
			// actually arrives during this run.
			Conected = false;
			Pausa = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
				PD = new ProgressDialog(OpcionesBluetoothGps.this,AlertDialog.THEME_HOLO_DARK);
			} else {
				PD = new ProgressDialog(OpcionesBluetoothGps.this);
			}
			PD.setMessage(getString(R.string.opcionesgps_bluetooth_repair_device_cargando));
			PD.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// A maximum of 3 matches the worker's three attempts, each of which adds one step
			// through publishProgress.
			PD.setMax(3);
			PD.show();

			mReceiver = new BroadcastReceiver() {
				@SuppressLint("NewApi")
				@Override
				public void onReceive(Context context, Intent intent) {

					// Reinicio de vinculacion via PIN
					if (intent.getAction().equals(
							"android.bluetooth.device.action.PAIRING_REQUEST")) {

						// Set before the dialog is shown, so the worker stops at its Pausa wait
						// once its first 8 s wait ends.
						Pausa = true;

						AlertDialog.Builder builder = null;
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							builder = new AlertDialog.Builder(OpcionesBluetoothGps.this,AlertDialog.THEME_HOLO_DARK);
						} else {
							builder = new AlertDialog.Builder(OpcionesBluetoothGps.this);
						}
						builder.setTitle(getString(R.string.opcionesgps_bluetooth_repair_device_title2));
						final EditText input = new EditText(OpcionesBluetoothGps.this);
						input.setBackgroundResource(R.drawable.edit_text_holo_dark);
						String tempin = prefs.getString("Bluetooth_Pin", "");
						// "-" is the value Empiezo_Revinculacion stored, so a fresh run shows an
						// empty field, and a PIN typed earlier in the same run is offered again.
						if (tempin.equals("-")) {
							input.setText("");
						} else {
							input.setText(tempin);
						}

						input.setTextColor(getResources().getColor(R.color.textcolor_normal));
						input.setInputType(InputType.TYPE_CLASS_NUMBER);
						// Places the cursor after any prefilled PIN.
						input.setSelection(input.getText().length());

						builder.setView(input);

						builder.setPositiveButton(getString(R.string.Aceptar),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int whichButton) {

								// Saved before it is sent, so a later pairing request in the same
								// run is prefilled with it.
								editor.putString("Bluetooth_Pin", input.getText().toString());
								editor.commit();
								dialog.dismiss();

								Method setPin;
								try {
									// setPin is looked up by reflection. Any failure is only
									// printed, and the worker is released either way.
									setPin = pDevice.getClass().getMethod("setPin",byte[].class);

									setPin.invoke(pDevice, input.getText()
											.toString().getBytes("UTF8"));

								} catch (Exception e) {
									e.printStackTrace();
								}

								// Clearing Pausa and then notifying ends the worker's untimed
								// wait.
								Pausa = false;
								synchronized (lock) {
									lock.notifyAll();
								}
							}
						});

						// Cancel also releases the worker, so declining to enter a PIN does not
						// leave it blocked.
						builder.setNegativeButton(getString(R.string.Cancelar),new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										dialog.dismiss();
										Pausa = false;
										synchronized (lock) {
											lock.notifyAll();
										}
									}
								});
						// Closing the dialog with back or an outside tap releases the worker the
						// same way.
						builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								Pausa = false;
								synchronized (lock) {
									lock.notifyAll();
								}
							}
						});

						builder.show();

					} else
					// Cambio de estado del Bluetooth
					if (intent.getAction().equals(
							"android.bluetooth.device.action.BOND_STATE_CHANGED")) {
						try {
							Bundle b = intent.getExtras();
							// The device extra's toString gives its address, which is used to look
							// the device up again.
							BluetoothDevice device = bluetoothAdapter.getRemoteDevice(b.get(
									"android.bluetooth.device.extra.DEVICE").toString());

							mLog.SendLog_d("Bond state", "BOND_STATED = "+ device.getBondState());

							// A bonded state wakes the worker from its timed wait, and its loop
							// condition then ends the run. Any other state leaves the worker
							// waiting for its timeout.
							if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
								((CheckBox) findViewById(R.id.CheckBox01)).setChecked(true);
								editor.putBoolean("AutoPairing", true);
								Conected = true;
								synchronized (lock) {
									lock.notifyAll();
								}

							} else {
								((CheckBox) findViewById(R.id.CheckBox01)).setChecked(false);
								editor.putBoolean("AutoPairing", false);
								Conected = false;
							}
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			};

			// Registered only after mReceiver is assigned, so the new receiver is the one added.
			registerPairingReceiver();
		}

		@Override
		protected void onProgressUpdate(Integer... valores) {
			try {
				// Each call moves the bar one step. For example, three attempts bring it to 3 of
				// 3.
				PD.setProgress(PD.getProgress() + 1);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Makes up to three unpair/pair attempts and stops early once the bond receiver sets
		 * Conected. Each attempt waits up to 8 s for the bond. If a PIN request arrived, it then
		 * blocks with no timeout until the PIN dialog closes or the screen is destroyed, and after
		 * that waits up to 8 s more. Without a PIN that is at most 3 × 16 s = 48 s in all.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			try {
				int veces = 0;

				// Stops after three attempts or as soon as a bond has been reported.
				while ((!Conected) && (veces < 3)) {
					publishProgress(1);

					// The bond is removed first so that createBond starts a fresh pairing, which
					// can trigger PAIRING_REQUEST.
					unpairDevice(pDevice);

					PairDevice(pDevice);

					veces = veces + 1;

					synchronized (lock) {
						// Timed wait for a bond notification. The receiver's notifyAll can end it
						// before the 8 s are up.
						lock.wait(8000);
					}

					// Si la vinculacion es por pin
					synchronized (lock) {
						// The loop re-checks Pausa after each wakeup, so only the dialog or
						// onDestroy clearing it lets the worker go on.
						while (Pausa) {
							lock.wait();
						}
					}

					// Espero por la conexion
					synchronized (lock) {
						lock.wait(8000);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returns null, and onPostExecute relies on Conected instead.
			return null;
		}
	}

	private synchronized void registerPairingReceiver() {
		// The flag stops the receiver from being registered twice and makes
		// unregisterPairingReceiver harmless when nothing is registered.
		if (!isRegistered) {

			IntentFilter FiltroBluetooth  = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
			FiltroBluetooth.addAction("android.bluetooth.device.action.PAIRING_REQUEST");

			registerReceiver(mReceiver, FiltroBluetooth);
			isRegistered = true;
		}
	}

	/**
	 * Any exception from unregisterReceiver is swallowed, and the flag stays true in that case.
	 */
	private synchronized void unregisterPairingReceiver() {
		try {
			if (isRegistered) {
				unregisterReceiver(mReceiver);
				isRegistered = false;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Calls BluetoothDevice.removeBond by reflection. Any failure is logged and never thrown to
	 * the caller.
	 */
	private void unpairDevice(BluetoothDevice device) {
		try {
			mLog.SendLog_d("unpairDevice()", "Start Un-Pairing...");
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			m.invoke(device, (Object[]) null);
		} catch (Exception e) {
			mLog.SendLog_e("unpairDevice()", e.getMessage());
		} finally {
			mLog.SendLog_d("unpairDevice()", "Un-Pairing finished.");
		}
	}

	/**
	 * Calls createBond by reflection. A failure is logged and printed, and the worker then simply
	 * waits out its timeouts.
	 */
	private void PairDevice(BluetoothDevice pDevice) {
		try {
			mLog.SendLog_d("pairDevice()", "Start Pairing...");
			Method m = pDevice.getClass().getMethod("createBond");
			m.invoke(pDevice);
		} catch (Exception ex) {
			mLog.SendLog_e("pairDevice()", ex.getMessage());
			ex.printStackTrace();
		} finally {
			mLog.SendLog_d("pairDevice()", "Pairing Finished...");
		}
	}

	/**
	 * Shows a numeric field limited by the digit filter and a 3-character cap, which allows values
	 * from 0 to 999. OK stores the text exactly as typed, even an empty string, and updates the
	 * TextView33 label.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void DialogoCambiarReintentos(String Reintentos) {
		// Crea CUADRO DE TEXTO PARA PEDIR NUMERO deseado
		AlertDialog.Builder builder = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle(getString(R.string.opcionesgps_bluetooth_reconexion));

		final EditText input = new EditText(this);
		input.setBackgroundResource(R.drawable.edit_text_holo_dark);
		
		builder.setMessage(" ");
		input.setText(Reintentos);
		input.setTextColor(getResources().getColor(R.color.textcolor_normal));
		// The digit filter runs first, then LengthFilter trims anything past 3 characters.
		input.setFilters(new InputFilter[] { filter,new InputFilter.LengthFilter(3) });
		input.setInputType(InputType.TYPE_CLASS_NUMBER);

		builder.setView(input);

		builder.setPositiveButton(getString(R.string.Aceptar),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				editor.putString("Reintentos", input.getText().toString());
				((TextView) findViewById(R.id.TextView33)).setText(getString(R.string.opcionesgps_bluetooth_reconexion_n,input.getText().toString()));
				editor.commit();
				dialog.dismiss();
			}
		});

		builder.setNegativeButton(getString(R.string.Cancelar),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Enables or disables the view and, recursively, every descendant, so no child inside a locked
	 * row can still be clicked.
	 */
	private void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;

			for (int idx = 0; idx < group.getChildCount(); idx++) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}

	@Override
	protected void onResume() {
		// Each resume checks the adapter again. It may raise the enable prompt, mark the screen as
		// unusable without Bluetooth, or refresh the device label.
		CheckBlueToothState(REQUEST_ENABLE_BT);
		// Cabreado con Android no tiene interface - SE NOTIFICA
		BluetoothGpsProviderService.Cestado = CE;
		super.onResume();
	}

	/**
	 * The label and the stored name fall back to "-" unless the stored address is valid, bonded
	 * devices exist and Globales.isParied returns true for it. A device with a null name is shown
	 * by its address.
	 */
	private void updateDevicePreferenceSummary() {
		String bluetoothSelectedDevice = "-";

		String bluetoothSelectedDeviceAddress = prefs.getString(
				"direccion_dispositivo_bluetooth", "-");
		if (BluetoothAdapter
				.checkBluetoothAddress(bluetoothSelectedDeviceAddress)
				&& (!bluetoothSelectedDeviceAddress.equals("-"))
				&& (bluetoothAdapter.getBondedDevices().size() > 0)
				&& Globales.isParied(BluetoothAdapter.getDefaultAdapter(),
						prefs.getString("direccion_dispositivo_bluetooth", "-"))) {

			BluetoothDevice dispositivo = bluetoothAdapter
					.getRemoteDevice(bluetoothSelectedDeviceAddress);
			if (dispositivo.getName() == null) {
				bluetoothSelectedDevice = bluetoothSelectedDeviceAddress;
			} else {
				bluetoothSelectedDevice = bluetoothAdapter.getRemoteDevice(
						bluetoothSelectedDeviceAddress).getName();
			}
		}

		// Stores the chosen name even when it is "-".
		editor.putString("nombre_dispositivo_bluetooth",
				bluetoothSelectedDevice);
		editor.commit();

		((TextView) findViewById(R.id.TO1)).setText(getString(R.string.opcionesgps_bluetooth_seleccion_nombre,bluetoothSelectedDevice));

	}

	protected void onDestroy() {
		super.onDestroy();
		// Cabreado con Android no tiene interface - SE NOTIFICA
		BluetoothGpsProviderService.Cestado = null;
		// A repair run outlives the screen: its receiver goes, and a PIN dialog that closed with
		// the screen no longer holds the worker.
		unregisterPairingReceiver();
		// Clearing Pausa and then notifying frees a worker that may be blocked on a PIN dialog
		// that closed with the screen.
		Pausa = false;
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Handles three cases. With the adapter off, enabling is requested using the given request
	 * code. With no adapter, the screen is marked unusable and GpsExterno is cleared. With the
	 * adapter on, the device label is refreshed.
	 */
	private void CheckBlueToothState(int request) {
		if ((BluetoothAdapter.getDefaultAdapter() != null)&& (!BluetoothAdapter.getDefaultAdapter().isEnabled())) {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, request);
		} else if (BluetoothAdapter.getDefaultAdapter() == null) {

			((CheckBox) findViewById(R.id.CheckBox01)).setChecked(false);
			enableDisableView(
					(LinearLayout) findViewById(R.id.Opcion4), false);
			editor.putBoolean("GpsExterno", false);
			editor.commit();
			Toast.makeText(this,getString(R.string.opcionesgps_bluetooth_imposible),Toast.LENGTH_SHORT).show();

		} else if (BluetoothAdapter.getDefaultAdapter() != null) {
			updateDevicePreferenceSummary();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Refusing the enable prompt on resume turns the service off, unlocks rows 1, 3 and 4,
		// sends the stop action and closes the screen.
		if (requestCode == REQUEST_ENABLE_BT) {
			EnvioLog("Resultado de encendido Bluetooth: " + resultCode, 1, null);

			if (resultCode == RESULT_CANCELED) {
				// El usuario no desea usar Bluetooth
				((CheckBox) findViewById(R.id.CheckBox1)).setChecked(false);
				((TextView) findViewById(R.id.TextView07))
						.setText(getString(R.string.opcionesgps_bluetooth_arranque_off));
				editor.putBoolean("ServicioGPS", false);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion1),
						true);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion3),
						true);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion4),
						true);
				
				Intent mI = new Intent(getApplicationContext(),BluetoothGpsProviderService.class);
				mI.setAction("com.Prisalin.gps.intent.STOP_GPS_PROVIDER");
				startService(mI);

				editor.commit();
				Toast.makeText(this, getString(R.string.msg_bluetooth_disabled),
						Toast.LENGTH_LONG).show();
				finish();
			}
		}

		// The enable prompt raised by the switch row either completes the start on RESULT_OK or
		// closes the screen.
		if (requestCode == REQUEST_ENABLE_BT_SERVICE) {

			if (resultCode == RESULT_OK) {
				((CheckBox) findViewById(R.id.CheckBox1)).setChecked(true);
				((TextView) findViewById(R.id.TextView07)).setText(getString(R.string.opcionesgps_bluetooth_arranque_on));
				editor.putBoolean("ServicioGPS", true);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion1),false);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion3),false);
				enableDisableView((LinearLayout) findViewById(R.id.Opcion4),false);
				// arrancamos el servicio al mismo tiempo
				Intent mI = new Intent(getApplicationContext(),BluetoothGpsProviderService.class);
				mI.setAction("com.Prisalin.gps.intent.START_GPS_PROVIDER");
				startService(mI);

				editor.commit();

			} else {
				Toast.makeText(this,getString(R.string.msg_bluetooth_disabled),Toast.LENGTH_LONG).show();
				finish();
			}

		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	/**
	 * Logs only when Globales.isDebug() is true. Type 1 logs verbose, 2 logs debug, 3 logs an
	 * error with its exception, 4 logs an error without one, and any other type logs nothing.
	 */
	private void EnvioLog(String inTexto, int inTipo, Exception inException) {
		if (Globales.isDebug()) {
			switch (inTipo) {

			case 1:
				Log.v(LOG_TAG, inTexto);
				break;
			case 2:
				Log.d(LOG_TAG, inTexto);
				break;
			case 3:
				Log.e(LOG_TAG, inTexto, inException);
				break;
			case 4:
				Log.e(LOG_TAG, inTexto);
				break;
			default:

			}
		}
	}

	@SuppressLint("NewApi")
	private final void checkGps() {

		AlertDialog.Builder dialog = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
		} else {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle(R.string.Gps_Pregunta)
				.setMessage(R.string.Gps_Pregunta_mensaje)
				.setCancelable(false)
				.setNegativeButton(R.string.Cancelar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						})
				.setPositiveButton(R.string.Aceptar,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								startActivityForResult(
										new Intent(
												Settings.ACTION_LOCATION_SOURCE_SETTINGS),
										0);
							}
						}).show();
	}

	@Override
	public void onBackPressed() {
		// Drops the pairing receiver before leaving through back.
		unregisterPairingReceiver();
		super.onBackPressed();
	}
}
