/*
 * Runs the app's main menu: if no language has been chosen it forwards to PreInicio; otherwise it
 * wires the menu buttons to race setup, times, options, the external GPS toggle, logout and a
 * profile link. While a network is available it looks in the local database for queued purchase
 * requests and unsent sessions, and offers dialogs that either post the request to a server or
 * hand the sessions to SubirSesion. The GPS toggle runs through activarGPS,
 * onRequestPermissionsResult and onActivityResult, which may start or stop
 * BluetoothGpsProviderService. The toggle icon follows the "ServicioGPS" preference. The service's
 * static Cestado slot holds this screen's callback between onResume and onPause.
 */
package com.Prisalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.gps.BluetoothGpsProviderService;
import com.Prisalin.util.SubirSesion;
import com.Prisalin.util.mLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.acra.ACRA;

public class Menu extends Activity {

	/**
	 * Static, so the response handler, RSubir and SubirSesion share one handle; it is assigned
	 * only in onCreate's main branch, which every other database use assumes has run.
	 */
	static MyDb db;
	AlertDialog.Builder dialog;
	private static AlertDialog.Builder Comunicado;
	/**
	 * Peticion text of the first queued row; it is sent encrypted and later split on four literal
	 * pipes, with field index 2 used as a version, e.g. "a||||b||||3" splits to ["a","b","3"],
	 * giving 3.
	 */
	String var = "";
	/**
	 * Loading dialog built in Dialogo's positive button and dismissed by HttpRespuesta, onFailure
	 * or ErrorDig.
	 */
	Dialog dialog1;
	AdView adView;
	ImageButton bluetooth;

	/**
	 * Number of queued request rows found in onCreate; only the first row is loaded into var and
	 * offered.
	 */
	int Peticiones;

	/**
	 * Session names rebuilt by each RSubir call before they go to SubirSesion.
	 */
	ArrayList<String> Sesiones;
	/**
	 * Callback handed to BluetoothGpsProviderService.Cestado while this screen is in the
	 * foreground.
	 */
	BluetoothGpsProviderService.CambioEstado CE;

	/**
	 * Matches the system Bluetooth-enable result in onActivityResult to the request made in
	 * CheckBlueToothState.
	 */
	private static final int REQUEST_ENABLE_BT_SERVICE = 99554433;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationController.getInstance().setLeng();
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);

		// In this branch the rest of setup is skipped, so db, bluetooth and CE stay unset; finish
		// removes the menu from the back stack.
		if(Globales.getIdioma() == -1){

			Intent myIntent = new Intent(Menu.this, PreInicio.class);
			Menu.this.startActivity(myIntent);
			finish();

		}else{

			setContentView(R.layout.menu_principal);

			db = ApplicationController.getInstance().getDatabase();

			// Any exception while wiring views or querying is printed and swallowed; the callback
			// and message setup after the catch still run.
			try{

				ImageButton Carreas = (ImageButton) findViewById(R.id.imageButton1);
				Carreas.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v){
						mIraPrevio();
					}
				});

				ImageButton tiempos = (ImageButton) findViewById(R.id.imageButton2);
				tiempos.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent myIntent = new Intent(Menu.this, Tiempos.class);
						Menu.this.startActivity(myIntent);
					}
				});


				ImageButton config = (ImageButton) findViewById(R.id.imageButton3);
				config.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						IraOpciones();
					}
				});

				bluetooth = (ImageButton) findViewById(R.id.imageButton4);
				bluetooth.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						activarGPS();
					}
				});

				ImageView Logoff = (ImageView) findViewById(R.id.logOff);
				Logoff.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent myIntent = new Intent(Menu.this, Inicio.class);
						Menu.this.startActivity(myIntent);
						// The flag is cleared before finishing so that Inicio can tell it was
						// opened by a logout.
						Globales.setCerrar_Inicio(false);
						finish();
					}
				});

				// Both the queued-request check and the pending-session check run only when
				// Api.networkAvailable reports a connection.
				if(Api.networkAvailable(this)){
					Cursor c = db.rawQuery("SELECT Peticion FROM Peticiones");
					// Only the first row reaches var; a successful server reply deletes just that
					// row, so any others are offered on later launches.
					if (c.getCount() > 0){
						Peticiones = c.getCount();
						if (c.moveToFirst()){

							var=c.getString(0);
							Dialogo();

						}
					}
					c.close();
					// Counts sessions of the current user that are not in state 1, have laps and
					// non-null tandas, one per sesion_sesion; only existence matters here. RSubir
					// repeats the same filter to fetch the names, so both queries must change
					// together.
					c = db.rawQuery("SELECT 1 FROM Sesiones where Estado<>1 and Vueltas>0 and tandas IS NOT NULL and user = "+Globales.getId_Usuario()+" group BY sesion_sesion order by sesion_sesion desc");
					if (c.getCount()>0&&c.moveToFirst()){
						Dialogo2();
					}

					c.close();
				}

				// Tags crash reports with the current user id.
				ACRA.getErrorReporter().putCustomData("ID_USUARIO", ""+Globales.getId_Usuario());



				final TextView mUser=(TextView)findViewById(R.id.nombre);
				mUser.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Globales.getURLlogin("u")));
						startActivity(i);
					}
				});

			}catch (Exception e){
				e.printStackTrace();
			}


			CE = new BluetoothGpsProviderService.CambioEstado() {

				@Override
				public void onCambioEstado(boolean estado) {
					// Whatever estado arrives, the icon is set back to boton4.
					bluetooth.setImageResource(R.drawable.boton4);
				}
			};

			// Registers the callback at creation; onResume registers it again after onPause has
			// cleared it.
			BluetoothGpsProviderService.Cestado = CE;

			// Appending "-" lets the check run without calling a method on the value: it skips
			// only when getDialigo returns an empty string, e.g. "Hola" gives "Hola-" and the
			// message is shown.
			if(!(Globales.getDialigo()+"-").equals("-")){
				MostrarComunicado(Globales.getDialigo(), 1);
			}

		}
	}

	private void IraOpciones(){
		Intent myIntent = new Intent(Menu.this, Opciones.class);
		Menu.this.startActivity(myIntent);
	}

	@SuppressLint("NewApi")
	private void MostrarComunicado(String text, int que){

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			Comunicado = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		}else{
			Comunicado = new AlertDialog.Builder(this);
		}

		Comunicado.setMessage(text).setCancelable(true);
		switch (que) {

		case 1:

			Comunicado.setPositiveButton(R.string.cerrar, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog_g,
						int whichButton) {
					dialog_g.dismiss();
				}
			});

			break;

		case 2:

			Comunicado.setPositiveButton(R.string.ir_opciones, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog_g,
						int whichButton) {
					dialog_g.dismiss();
					IraOpciones();
				}
			});

			break;

		}

		Comunicado.show();
	}

	/**
	 * Both the granted and the requested path end in onRequestPermissionsResult with code 10. When
	 * the location permission is missing and no rationale is flagged, an explanation dialog asks
	 * first and requests on OK; otherwise it requests at once.
	 */
	private final void activarGPS(){

		int hasLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
				Api.showMessageOKCancel(getString(R.string.need_location),Menu.this,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityCompat.requestPermissions(Menu.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
								10);
					}
				});
			} else {
				ActivityCompat.requestPermissions(Menu.this, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 10);
			}
		} else {
			// Calls the result handler directly as if the request had been granted; the handler
			// reads only requestCode and grantResults[0], so the permissions array content does
			// not matter.
			onRequestPermissionsResult(10,new String[]{""},new int[]{PackageManager.PERMISSION_GRANTED});
		}
	}

	/**
	 * Before the fixed date parsed below, the race screen always opens; after it, it opens only
	 * when Globales.isContinuo() is true, and otherwise a message offers the options screen.
	 */
	private final void mIraPrevio(){
		SimpleDateFormat sdf = new  SimpleDateFormat("dd.MM.yyyy"); 

		Date strDate = null;
		try {
			strDate = sdf.parse("01.01.2022");
		} catch (ParseException e1) {
			e1.printStackTrace();
		} 
		// After this date, access depends on Globales.isContinuo()
		if (new Date().after(strDate)) { 

			if (Globales.isContinuo()) {

				// A missing or zero "UltimoCir" value opens CircuitosTabs; any other value opens
				// Previo.
				if (getSharedPreferences("MisPreferencias",MODE_PRIVATE).getInt("UltimoCir", 0)!=0) {
					startActivity(new Intent(getBaseContext(),Previo.class));
				}else{
					startActivity(new Intent(getBaseContext(),CircuitosTabs.class));
				}


			} else {
				MostrarComunicado(getString(R.string.aviso_hasta),2);
			}
		} else{

			if (getSharedPreferences("MisPreferencias",MODE_PRIVATE).getInt("UltimoCir", 0)!=0){  
				startActivity(new Intent(getBaseContext(),Previo.class));
			}else{
				startActivity(new Intent(getBaseContext(),CircuitosTabs.class));
			}
		}
	}

	/**
	 * A disabled adapter triggers the system enable prompt, answered in onActivityResult; an
	 * enabled adapter whose stored address is not paired, with "-" when none is stored, leads to
	 * No_Vinculado.
	 */
	private void CheckBlueToothState(){

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if(!mBluetoothAdapter.isEnabled()){
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_SERVICE);
		}else{

			if(!Globales.isParied(mBluetoothAdapter, getSharedPreferences("MisPreferencias",MODE_PRIVATE).getString("direccion_dispositivo_bluetooth", "-"))){
				No_Vinculado();
			}

		}
	}
	
	/**
	 * Resets the toggle icon to its off state and shows a toast.
	 */
	private void No_Vinculado(){

		bluetooth.setImageResource(R.drawable.boton4);
		Toast.makeText(Menu.this, "-"+"dispositivo no vinculado", Toast.LENGTH_LONG).show();
	}
	
	@SuppressLint("NewApi")
	public void Dialogo2(){
		AlertDialog.Builder Aviso;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			Aviso = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		}else{
			Aviso = new AlertDialog.Builder(this);
		}
		Aviso.setTitle(R.string.Menu_inicio_vueltas_pendientes_titulo)
		.setMessage(R.string.Menu_inicio_vueltas_pendientes_texto).setCancelable(true)
		.setPositiveButton(R.string.Menu_inicio_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_g,int whichButton) {
				// RSubir runs before the dialog closes, so the session list is built while this
				// activity is still in front.
				RSubir();
				dialog_g.dismiss();
			}
		})
		.setNegativeButton(R.string.Menu_inicio_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog_g,int whichButton) {
				dialog_g.dismiss();
			}
		});
		Aviso.show();

	}

	/**
	 * Collects the pending sessions, newest sesion_sesion first, and logs each name; SubirSesion
	 * is started with 0 only when at least one session is found.
	 */
	protected void RSubir(){

		Cursor f = db.rawQuery("SELECT sesion_sesion FROM Sesiones where Estado<>1 and Vueltas>0 and tandas IS NOT NULL and user = "+Globales.getId_Usuario()+" group BY sesion_sesion order by sesion_sesion desc");
		Sesiones=new ArrayList<String>();
		if (f.getCount()!=0){
			if (f.moveToFirst()) {

				do {
					Sesiones.add(f.getString(0));
					mLog.SendLog("Menu", f.getString(0));
				} while(f.moveToNext());
			}
		}
		f.close();
		if(Sesiones.size() >0){
			new SubirSesion(Menu.this, Sesiones, db).execute(0);

		}

	}

	@SuppressLint("NewApi")
	public void Dialogo(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		}else{
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setTitle(R.string.opciones_error_procesar_pago_titulo)
		.setMessage(R.string.opciones_error_procesar_pago_texto)
		.setCancelable(true)
		.setPositiveButton(R.string.opciones_error_procesar_pago_opcion, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
				dialog1 = new Dialog(Menu.this, R.style.ThemeDialogCustom);
				dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog1.setContentView(R.layout.carga);
				dialog1.setCancelable(true);
				dialog1.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogg) {
						// Cancelling only closes the loading dialog; the posted request keeps
						// running and HttpRespuesta still handles its reply.
						dialogg.dismiss();
					}
				});

				ImageView splash = (ImageView) dialog1.findViewById(R.id.imageView2);
				ImageView splash2 = (ImageView) dialog1.findViewById(R.id.imageView1);
				Animation anim;
				Animation anim2;

				anim = AnimationUtils.loadAnimation(Menu.this, R.anim.relog);
				anim2 = AnimationUtils.loadAnimation(Menu.this, R.anim.contrariorelog);
				splash2.startAnimation(anim2);
				splash.startAnimation(anim);
				dialog1.show();
				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(Globales.getTimeOut());
				RequestParams paramet = new RequestParams();
				paramet.put("id", "" + Api.encrypt(var));
				paramet.put("api", "" + Globales.getApi());

				client.post("https://www.laptimer.example/ceo/api/market.php", paramet,
						HttpRespuesta);

			}
		});
		dialog.show();

	}

	/**
	 * The decrypted body must parse to an integer. A value above zero is a user id: its TiposUser
	 * row is deleted and then inserted again with the version from var, so the user keeps one row.
	 * Then the queued Peticiones row is removed. For a reply of "42" and var "x||||y||||2", user
	 * 42 gets version 2. A reply of zero or less, or any exception, goes to ErrorDig.
	 */
	private final AsyncHttpResponseHandler HttpRespuesta = new AsyncHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			try {
				String responsee = new String(response, "UTF-8");
				responsee = Api.decrypt(responsee);
				if(Integer.parseInt(responsee)>0){
					db.execSQL("Delete from TiposUser Where User="+ Integer.parseInt(responsee) +";");
					// Only the current user's version changes Globales; onResume shows ads only
					// while that version is 0.
					if(Globales.getId_Usuario() == Integer.parseInt(responsee)){
						Globales.setVERSION(Integer.parseInt(var.split("\\|\\|\\|\\|")[2]));
					}
					db.execSQL("Insert into TiposUser (User, Version) values (" + Integer.parseInt(responsee) + ", "+ var.split("\\|\\|\\|\\|")[2] +")");
                    db.execSQL("Delete from Peticiones where Peticion='"+var+"'");
					dialog1.dismiss();
					Toast.makeText(Menu.this, getString(R.string.opciones_ventas_Venta_Realizada), Toast.LENGTH_LONG).show();

				}else{
					ErrorDig();
				}
			} catch (Exception e) {

				ErrorDig();

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			dialog1.dismiss();
		}
	};

	private void ErrorDig(){
		dialog1.dismiss();
		Toast.makeText(Menu.this, getString(R.string.Titulo_Inicio_Error_Grave), Toast.LENGTH_LONG).show();
	}

	/**
	 * On success it only logs the status; otherwise it shows the Play Services error dialog, and
	 * cancelling that dialog finishes this activity.
	 */
	public void checkGooglePlayServicesAvailability() {
		int statusCode = GooglePlayServicesUtil
		.isGooglePlayServicesAvailable(this);
		if (statusCode == ConnectionResult.SUCCESS) {
			mLog.SendLog_d("Is Google Play services available?",""+statusCode);
		} else {
			GooglePlayServicesUtil.getErrorDialog(statusCode, this, 0,
			new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			}).show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

			// Ads load only while the version is 0, and load errors are ignored; otherwise the ad
			// view is hidden and adView may stay null, which the null checks in onResume, onPause
			// and onDestroy rely on.
			if(Globales.getVERSION()==0){
				try{
			        adView = (AdView) this.findViewById(R.id.Anuncio);
			        AdRequest adRequest = new AdRequest.Builder()
						.build();
			        adView.loadAd(adRequest);
				}catch (Exception e) {
				}

			}else{
				this.findViewById(R.id.Anuncio).setVisibility(View.GONE);
			}
			if(adView!=null){
				adView.resume();
			}

		Globales.setInicio(false);

		SharedPreferences prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);

		// Three icon states: boton444 when external GPS is off, boton44 when it is on and the
		// service flag is set, boton4 when it is on and the flag is clear.
		if(prefs.getBoolean("GpsExterno", false)){

			if(prefs.getBoolean("ServicioGPS", false)){
				bluetooth.setImageResource(R.drawable.boton44);
			}else{
				bluetooth.setImageResource(R.drawable.boton4);
			}

		}else{
			bluetooth.setImageResource(R.drawable.boton444);
		}
		BluetoothGpsProviderService.Cestado = CE;

	}

	@Override
	protected void onPause() {
		// Cleared before super.onPause so the slot holds this callback only between onResume and
		// onPause.
		BluetoothGpsProviderService.Cestado = null;
		super.onPause();
		if(adView!=null){
			adView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		BluetoothGpsProviderService.Cestado = null;
		if(adView!=null){
			adView.destroy();
		}
		super.onDestroy();

		// Runs after super.onDestroy, on the root view, so the layout's drawables are released
		// before the garbage collection request.
		Api.unbindDrawables(findViewById(R.id.principal));
		System.gc();
	}

	@Override 
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 10:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					SharedPreferences prefs = getSharedPreferences("MisPreferencias",Context.MODE_PRIVATE);
					if(prefs.getBoolean("GpsExterno", false)){
						if(!prefs.getString("direccion_dispositivo_bluetooth", "-").equals("-")){

							if(Api.isMockSettingsON(this)){
								// The same button works as a toggle: a set "ServicioGPS" flag
								// stops the provider, a clear one tries to start it.
								if(prefs.getBoolean("ServicioGPS", false)){

									Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
									mI.setAction("com.Prisalin.gps.intent.STOP_GPS_PROVIDER");
									startService(mI);
									bluetooth.setImageResource(R.drawable.boton4);

								}else{

									// The provider starts only with Bluetooth on and the stored
									// device paired; any other case goes through
									// CheckBlueToothState.
									if(BluetoothAdapter.getDefaultAdapter().isEnabled()){
										if(Globales.isParied(BluetoothAdapter.getDefaultAdapter(),prefs.getString("direccion_dispositivo_bluetooth", "-"))){

											Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
											mI.setAction("com.Prisalin.gps.intent.START_GPS_PROVIDER");
											startService(mI);
											bluetooth.setImageResource(R.drawable.boton44);


										}else{
											CheckBlueToothState();
										}

									}else{
										CheckBlueToothState();
									}
								}

							}else{
								Api.DialogoMock(Menu.this);
							}

						}else{
							Toast.makeText(this, getString(R.string.opcionesgps_bluetooth_0_seleccionados),Toast.LENGTH_LONG).show();
						}
					}else{
						Toast.makeText(this, R.string.opcionesgps_bluetooth_configuralo,Toast.LENGTH_LONG).show();
					}

				}
				break;
		}

	}

	@Override   
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_ENABLE_BT_SERVICE) {
			mLog.SendLog("request", ""+resultCode);
			if (resultCode == Activity.RESULT_OK) {
				if(Globales.isParied(BluetoothAdapter.getDefaultAdapter(), getSharedPreferences("MisPreferencias",MODE_PRIVATE).getString("direccion_dispositivo_bluetooth", "-"))){

					Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
					mI.setAction("com.Prisalin.gps.intent.START_GPS_PROVIDER");
					startService(mI);
					bluetooth.setImageResource(R.drawable.boton44);

				}else{
					No_Vinculado();					
				}
			}else{
				bluetooth.setImageResource(R.drawable.boton4);
			}

		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the menu first; leaving by Back then stops the provider
		// when "ServicioGPS" is set, which the logout path does not do.
		super.onBackPressed();
		if(getSharedPreferences("MisPreferencias",MODE_PRIVATE).getBoolean("ServicioGPS", false)){
			Intent mI = new Intent(getApplicationContext(), BluetoothGpsProviderService.class);
			mI.setAction("com.Prisalin.gps.intent.STOP_GPS_PROVIDER");
			startService(mI);
		}
	}
}
