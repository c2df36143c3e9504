/*
 * Runs the login screen. On create it sends the user to PreInicio when no language is set;
 * otherwise it fills the fields from the remembered local Usuario row and loads that user's
 * version. Pressing the send button starts MiTarea: onPreExecute queues a Volley POST bound to the
 * shared RequestFuture, doInBackground blocks on that future and decrypts the reply, and
 * onPostExecute logs in, offers to continue offline, or shows an error. The static paso flag
 * ignores further taps until the running attempt finishes.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.util.mLog;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class Inicio extends Activity {
	static ProgressDialog pd;
	static EditText usuario;
	static EditText contraseña;
	static Handler mHandler = new Handler();
	static Handler mHandler1 = new Handler();
	static ImageView cargar;
	static ImageView cargar1;
	static int error = 0;
	static CheckBox check;
	/**
	 * Set only when onCreate finds a remembered row; onPostExecute compares these values with the
	 * current field text to decide which offline dialog to show.
	 */
	static boolean Recordado = false;
	static String userInicial="";
	static String passInicial="";
	final static String Iconos="iconos";
	static MyDb db;
	/**
	 * Captured in getParams when Volley builds the request body, so they hold the field text at
	 * send time; onPostExecute reads them back.
	 */
	static String usu,pas;
	static final String LOG_TAG = "LOGIN_INICIO";
	/**
	 * 0 means idle and 1 means a login request is in flight.
	 */
	static int paso;
	/**
	 * Created anew for each attempt in onPreExecute, which passes it as both the listener and the
	 * error listener; doInBackground then waits on it.
	 */
	static RequestFuture<String> future;
	
	/**
	 * On Create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationController.getInstance().setLeng();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		
		// -1 means no language has been chosen yet, so this activity finishes without inflating
		// its layout.
		if (Globales.getIdioma()==-1){
			Intent myIntent = new Intent(this, PreInicio.class);  
			startActivity(myIntent);
			this.finish();
		}else{
			paso=0;
			setContentView(R.layout.inicio);
			usuario = (EditText) findViewById(R.id.editText1);
			contraseña = (EditText) findViewById(R.id.editText2);
			check=(CheckBox)findViewById(R.id.checkBox1);
			db =ApplicationController.getInstance().getDatabase();
			if (db!=null){
				// Only the row with id=1 is read, since it holds the single stored login. The getX
				// indices below follow the column order: 0 nombre, 1 contraseña, 2 recordar, 3
				// id_usuario.
				Cursor c = db.rawQuery("SELECT nombre, contraseña, recordar, id_usuario FROM Usuario WHERE recordar=1 and id=1");
				if (c.moveToFirst()) {
					if(c.getInt(2)==1){
						userInicial=c.getString(0);
						passInicial=c.getString(1);
						usuario.setText(c.getString(0));
						contraseña.setText(c.getString(1));
						Recordado=true;
						check.setChecked(true);
						Globales.setId_Usuario(c.getInt(3));
					}
				}
				c.close();
			}
			// Uses the id just restored from the remembered row, or else whatever id Globales
			// already held.
			Cursor f = db.rawQuery("SELECT Version FROM TiposUser WHERE User="+Globales.getId_Usuario());
			if (f.getCount() > 0 && f.moveToFirst()) {
				mLog.SendLog("User Version",""+f.getInt(0));
				Globales.setVERSION(f.getInt(0));
			}
			f.close();
			TextView registro = (TextView) findViewById(R.id.textView1);
	
			registro.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
	
					Intent myIntent = new Intent(Inicio.this, CreateUser.class);
					startActivity(myIntent);
				}
			});
	
			Button botonenvio = (Button) findViewById(R.id.button1);
	
			botonenvio.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A tap while MiTarea runs is ignored until onPostExecute sets paso back to 0.
					if (paso==0){
						paso=1;
						if (!usuario.getText().toString().equals("")){
							MiTarea tarea = new MiTarea();
							tarea.execute(0);
						}else{
							MessageBox("Introduce un Usuario Valido"); 
							// Reset so the user can try again after leaving the user name empty.
							paso=0;
						}
					}
				}
			});
	
			TextView RecuperarContraseña = (TextView) findViewById(R.id.recuperar);
	
			RecuperarContraseña.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(Globales.getHttpRecoveryPassword()));
					startActivity(i);
				}
			});
			
			//Con esto se coloca directamente en la parte inferior así no se coloca el campo de usuario debajo del teclado y no se puede presionar.
			Handler handler = new Handler();
			// Runs 500 ms after onCreate, and any exception in it is ignored.
			handler.postDelayed(new Runnable() {
				public void run() {
					try {
						ScrollView sv = (ScrollView) findViewById(R.id.scrollView1);
						sv.fullScroll(ScrollView.FOCUS_DOWN);
						usuario.requestFocus(); 
					} catch (Exception e) {}
			   }
			}, 500L);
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
	 * Shows the message as a long toast.
	 */
	private void MessageBox(String message) {

		Toast.makeText(
				Inicio.this, message, Toast.LENGTH_LONG)
				.show();

	}
    
	/**
	 * Offered when the server gave no usable reply but the typed credentials match the remembered
	 * ones. Accepting copies the remembered credentials into Globales and opens Menu without a
	 * server check.
	 */
	@SuppressLint("NewApi")
	public void Dialogo() {
		AlertDialog.Builder dialog; 
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		} else {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setMessage(getString(R.string.Frase_Continuar_Sin_Red));
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.Aceptar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Globales.setUsuario(userInicial);
				Globales.setContraseña(passInicial);
				Intent myIntent = new Intent(Inicio.this, Menu.class);  
				startActivity(myIntent);
				Inicio.this.finish(); 
			}
		});
		dialog.setNegativeButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});
		// Avoids showing a dialog on an activity that is being closed.
		if (!Inicio.this.isFinishing()){
			dialog.show();
		}

	}
	
	@SuppressLint("NewApi")
	public void Dialogo2() {
		AlertDialog.Builder dialog; 
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		} else {
			dialog = new AlertDialog.Builder(this);
		}
		dialog.setMessage(getString(R.string.Frase_Continuar_Sin_Red_Ni_User));
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.Cancelar), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();

			}
		});
		if (!Inicio.this.isFinishing()){
			dialog.show();
		}

	}
	
	/**
	 * On Resume
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((RelativeLayout) findViewById(R.id.log)).setVisibility(View.INVISIBLE);
		
		// The loading overlay is hidden each time the screen returns, and the screen closes itself
		// when Globales asks for that.
		if(Globales.getCerrar_Inicio()){
			// Cierro el Inicio.
			this.finish();
		}
		
	}

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the drawables under the root layout as the activity goes away.
        Api.unbindDrawables(findViewById(R.id.layoutrela));
        System.gc();
    }
    
	/**
	 * Performs one login round trip across the three AsyncTask phases, with the request queued on
	 * the UI thread and the wait done on the worker thread.
	 */
	private class MiTarea extends AsyncTask<Integer, Float, String> {
		@Override
		protected void onPreExecute() {
			cargar = (ImageView) findViewById(R.id.imageView3);
			cargar1 = (ImageView) findViewById(R.id.imageView2);
			Animation animacion = AnimationUtils
					.loadAnimation(Inicio.this, R.anim.relog);
			Animation animacion1 = AnimationUtils.loadAnimation(Inicio.this,
					R.anim.contrariorelog);
			cargar.startAnimation(animacion1);
			cargar1.startAnimation(animacion);

			((RelativeLayout) findViewById(R.id.log))
					.setVisibility(View.VISIBLE);
			
			
			// A new future for each attempt, so a reply to an earlier request cannot complete this
			// one.
			future = RequestFuture.newFuture();

			final StringRequest postRequest = new StringRequest(Request.Method.POST, Globales.getPhpLogin(), future, future) {
			   @Override
			   protected Map<String, String> getParams() {
			    
			    usu=usuario.getText().toString();
			    pas= contraseña.getText().toString();
			    // User and password are joined with four pipes, and Api.encrypt turns them into
			    // the single id parameter.
			    final String credenciales=usu+"||||"+pas;
			    final Map<String, String> params = new HashMap<String, String>();
			    params.put("id", "" + Api.encrypt(credenciales));
			    params.put("api", "" + Globales.getApi()); 
			    // The last circuit id from preferences, or 0 if none was saved. It is reset to 0
			    // below when a different user logs in.
			    params.put("id_cir", ""+(getSharedPreferences("MisPreferencias",  MODE_PRIVATE).getInt("UltimoCir", 0)));
			    params.put("lang", ""+ Globales.getIdioma());
			    return params;
			  }
			  /*
			   * Prioridad inmediata para el login.
			   */
			  @Override
			  public Priority getPriority() {
			    return Priority.IMMEDIATE;
			  }
			};
			
			// Each attempt waits 5000 ms, using Volley's default retry count and backoff
			// multiplier.
			postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

			ApplicationController.getInstance().addToRequestQueue(postRequest, LOG_TAG);

		}

		@Override
		protected String doInBackground(Integer... params) {
			String res=null;
			
			try {
				// Blocks until the reply arrives or Globales.getTimeOut() milliseconds pass. A
				// timeout, a network error or a decryption failure goes to the catch and leaves
				// res null.
				String result = future.get(Globales.getTimeOut(), TimeUnit.MILLISECONDS);
				mLog.SendLog("Resultado Login1-->", result);
				res=Api.decrypt(result);
				
			} catch (Exception ex) {
				ex.printStackTrace();
			} 

			return res;
		}

		protected synchronized void onPostExecute(String result) { 
			super.onPostExecute(result);

			if (result == null){
				// Continuing offline is offered only when the login was remembered, a positive
				// user id is known, and both fields still equal the remembered values.
				if(Recordado && Globales.getId_Usuario()>0 && userInicial.equals(usuario.getText().toString()) && passInicial.equals(contraseña.getText().toString())){
					Dialogo();
				}else{
					Dialogo2();
				}
			}else{
				try{
					// The decrypted reply is split on four pipes: field 0 is the user id, 1 the
					// version, 2 a flag and 3 a text for Globales.setDialigo. For example,
					// "12||||3" gives id 12, version 3 and no further fields.
					String[] datos = result.split("\\|\\|\\|\\|");
					mLog.SendLog("Resultado Login2-->", result);
					if (Integer.parseInt(datos[0]) > 0) {
						// The comparison ignores case. For a different user, the saved selection
						// indexes are zeroed and the Coches, Karts, Motos, Setups and Unidades
						// tables are emptied.
						if(!userInicial.toLowerCase().equals(usu.toLowerCase())){
			 	 			SharedPreferences pref = getSharedPreferences("MisPreferencias",  MODE_PRIVATE);
							SharedPreferences.Editor mEditor = pref.edit();
							mEditor.putInt("UltimoCir", 0);
							mEditor.putInt("UltimoCarTipe", 0);
							mEditor.putInt("UltimoCar", 0);
							mEditor.commit();
							db.beginTransaction();
							db.execSQL("DELETE FROM Coches");
							db.execSQL("DELETE FROM Karts");
							db.execSQL("DELETE FROM Motos");
							db.execSQL("DELETE FROM Setups");
							db.execSQL("DELETE FROM Unidades");
							db.setTransactionSuccessful();
						}
						Globales.setUsuario(usu);
						Globales.setContraseña(pas);
						Globales.setId_Usuario(Integer.parseInt(datos[0]));
						Globales.setVERSION(Integer.parseInt(datos[1]));
						
						// Las comillas simples se duplican para que no rompan la sentencia SQL
						if (check.isChecked()){
							// Stores the typed credentials in row 1, with recordar set to 1 or 0
							// from the checkbox so the next onCreate knows whether to fill them
							// in.
							db.execSQL("UPDATE Usuario SET nombre='" + usuario.getText().toString().replace("'", "''") + "', contraseña='" + contraseña.getText().toString().replace("'", "''") + "', recordar=1 WHERE id=1");
						}else{
							db.execSQL("UPDATE Usuario SET nombre='" + usuario.getText().toString().replace("'", "''") + "', contraseña='" + contraseña.getText().toString().replace("'", "''") + "', recordar=0 WHERE id=1");
						}
						
						//Actualiza el id de usuario
						db.execSQL("UPDATE Usuario SET id_usuario=" + Integer.parseInt(datos[0]) + " WHERE id=1");
						
						// Fields 2 and 3 are read only when the reply has at least four fields. A
						// field 2 equal to "1" turns continuous mode on.
						if(datos.length > 3){
							Globales.setDialigo(datos[3]);
							if(datos[2].equals("1")){
								Globales.setContinuo(true);
							}
						}
						
						Intent myIntent = new Intent(Inicio.this.getBaseContext(), Menu.class);
						startActivity(myIntent);
						Inicio.this.finish();
	
					} else {					
						// A user id of 0 or less means the server rejected the login.
						MessageBox(Inicio.this.getString(R.string.Titulo_Inicio_Error));
					}
				}catch(Exception e){
					db.inTransaction();
					// Reached on any parse or database failure, such as a non-numeric id or a
					// reply with only one field.
					MessageBox(Inicio.this.getString(R.string.Titulo_Inicio_Error_Grave));
				}
			}
			
			// The overlay is hidden whatever the outcome, and paso is then reset so the button
			// works again.
			RelativeLayout iconoLogin = (RelativeLayout) Inicio.this.findViewById(R.id.log);
			if (iconoLogin != null) {
				iconoLogin.setVisibility(View.INVISIBLE);
			}

			paso=0;
		} 
		
	}
   
}
