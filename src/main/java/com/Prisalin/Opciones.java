/*
 * A settings screen that loads its state from the "MisPreferencias" SharedPreferences and from
 * Globales, then attaches a click handler to each option row. Checkbox rows write through the
 * shared editor. Choices made in a context menu update Globales, and onDestroy copies those values
 * into the Opciones table. A Venta row starts a chain of asynchronous steps. CreateDialog shows a
 * loading dialog and posts the stored credentials; HttpRespuesta takes a billing key and payload
 * from the reply; EmpiezoCompra sets up IabHelper, and the inventory listener either consumes an
 * owned item and restarts, or launches the purchase flow. The fields Opcion, Peticion, IrAVenta,
 * MYkey and dialog carry state between these steps and callbacks.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.util.IabHelper;
import com.Prisalin.util.IabResult;
import com.Prisalin.util.ImagePro_vs_Basic;
import com.Prisalin.util.Inventory;
import com.Prisalin.util.Purchase;
import com.Prisalin.util.mLog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;

import java.util.regex.Pattern;

import org.acra.ACRA;

public class Opciones extends Activity{

    /**
     * Request code used only for the Bluetooth enable prompt. onActivityResult handles this code
     * itself and forwards every other code to mHelper.
     */
    private static final int REQUEST_ENABLE_BT=99887766;
    /**
     * Set to 1, 2 or 3 just before openContextMenu. onContextItemSelected relies on it because all
     * three menus number their items from 0, so the item id alone does not tell which setting was
     * chosen.
     */
    byte Opcion=0;
    TextView bateria;
    Dialog dialog;
    ImageView splash;
    ImageView splash2;
    /**
     * Set to true when the purchase dialog is shown and cleared when it is cancelled. A server
     * reply that arrives after cancelling is therefore ignored by HttpRespuesta.
     */
    boolean IrAVenta=false;
    /**
     * Counts taps on the version row. It is static but is reset to 0 on every onCreate.
     */
    private static int n_pulsaciones_extendidas;
    /**
     * Assigned in onCreate before any listener is attached. prefs and editor are shared by every
     * handler in this activity.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    SeekBar barra_tiempo;
	TextView txt_live;
	LinearLayout contenedor_barra;
    static MyDb db;
    IabHelper mHelper;

    //google in-app
    String base64EncodedPublicKey;
    /**
     * 1 requests SKU_PUBLI and 2 requests SKU_PRO; any other value leaves the SKU empty. It is
     * also sent as the third field of the purchase report.
     */
    byte Peticion=0;
    /**
     * Request code for the purchase flow. CreateDialog overwrites it with the user id plus 10001;
     * for example, user id 5 gives 10006.
     */
    int RC_REQUEST = 10001;
    static final String SKU_PRO="com_prisalin_user_profesional";
    static final String SKU_PUBLI="com_prisalin_user_no_publi";
    /**
     * Filled from the third field of the server reply. It is passed as the developer payload to
     * launchPurchaseFlow, compared in verifyDeveloperPayload, and included in the purchase report.
     */
    String MYkey="";

    /**
     * Hides purchase rows based on Globales.getVERSION(): 1 hides only Venta2, 2 hides both rows,
     * and any other value (such as 0) leaves both visible.
     */
    private void vista_Compras()
	{
		switch(Globales.getVERSION())
		{
			case 1:
				// no ads (Venta2) is owned; PRO (Venta1) is still offered
				((LinearLayout)findViewById(R.id.Venta2)).setVisibility(View.GONE);
                break;
			case 2:
                ((LinearLayout)findViewById(R.id.Venta1)).setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.Venta2)).setVisibility(View.GONE);
                break;	

            default:
                break;
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from OpcionesBluetoothGps shows the device name that
        // was just chosen there.
        updateDevicePreferenceSummary();
    }
	
    @Override    
	public void onCreate(Bundle savedInstanceState) {
        ApplicationController.getInstance().setLeng();
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView; Android rejects it once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        overridePendingTransition(R.anim.left_in,R.anim.left_out);	
        setContentView(R.layout.opciones);
        // When Globales.getIdioma() is -1 the activity finishes at once and none of the fields or
        // listeners below are set up.
        if(Globales.getIdioma()==-1)
            finish();
        else
        {	
        	
        	n_pulsaciones_extendidas=0;
        	db=ApplicationController.getInstance().getDatabase();
        	prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
        	editor = prefs.edit();
        	// With external GPS off, the whole Opcion4 subtree is disabled recursively, so its
        	// device row cannot be tapped.
        	if(!prefs.getBoolean("GpsExterno", false)){
        		enableDisableView(((LinearLayout)findViewById(R.id.Opcion4)), false);
        	}else{
        		((CheckBox) findViewById(R.id.CheckBox01)).setChecked(true);
        	}
        	
        	// The Opcion1 row is wired only on API 11 and above; on older devices the row is
        	// hidden.
        	if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
        	{	
        		final LinearLayout O1=(LinearLayout)findViewById(R.id.Opcion1);
        		O1.setOnClickListener(new OnClickListener() {							
					@Override
					public void onClick(View arg0) {		
						Opcion=1;
						
						// The row is registered only long enough to open its menu. Unregistering
						// afterwards means a long press on the row does not open the menu; only a
						// tap does.
						registerForContextMenu(O1);
						openContextMenu(O1);
						unregisterForContextMenu(O1);	
					}
				});
        	}
        	else
        	{
        		((LinearLayout)findViewById(R.id.Opcion1)).setVisibility(View.GONE);
        	}

            LinearLayout mUpdate=(LinearLayout)findViewById(R.id.update);
            mUpdate.setOnClickListener(
                    new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            Intent intent = new Intent(Opciones.this, ImagePro_vs_Basic.class);
                            startActivity(intent);
                        }
                    }
            );
        	
        	final LinearLayout O2=(LinearLayout)findViewById(R.id.Opcion2);
    		O2.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0) {		
					Opcion=2;
					
					registerForContextMenu(O2);
					openContextMenu(O2);
					unregisterForContextMenu(O2);
		
				}
			});
    		
    		final LinearLayout O3=(LinearLayout)findViewById(R.id.Opcion3);
    		O3.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0) {
					Opcion=3;
						
					registerForContextMenu(O3);
					openContextMenu(O3);
					unregisterForContextMenu(O3);
			
				}
			});
    		
    		// Toggles external GPS. Turning it on also refreshes the device summary and calls
    		// CheckBlueToothState, which turns the toggle back off if the device has no Bluetooth
    		// adapter.
    		LinearLayout O5=(LinearLayout)findViewById(R.id.Opcion5);
    		O5.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0)
				{	
					if(((CheckBox)findViewById(R.id.CheckBox01)).isChecked())
					{
						((CheckBox)findViewById(R.id.CheckBox01)).setChecked(false);
						enableDisableView(((LinearLayout)findViewById(R.id.Opcion4)), false);
						editor.putBoolean("GpsExterno", false);
				    	editor.commit();

					}
					else
					{
						((CheckBox)findViewById(R.id.CheckBox01)).setChecked(true);
						enableDisableView(((LinearLayout)findViewById(R.id.Opcion4)), true);
						editor.putBoolean("GpsExterno", true);
						updateDevicePreferenceSummary();
						editor.commit();
						CheckBlueToothState();	
					}
					
				}
			});
    		
    		// This listener uses contenedor_barra, barra_tiempo and txt_live, which are assigned
    		// further down in onCreate. That is fine because no click can arrive before onCreate
    		// returns.
    		LinearLayout O10=(LinearLayout)findViewById(R.id.Opcion10);
    		O10.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0)
				{
					if(((CheckBox)findViewById(R.id.CheckBox10)).isChecked())
					{
						((CheckBox)findViewById(R.id.CheckBox10)).setChecked(false);
						editor.putBoolean("envio10s", false);
						contenedor_barra.setVisibility(View.GONE);
				    	editor.commit();
					}
					else
					{
						((CheckBox)findViewById(R.id.CheckBox10)).setChecked(true);
						editor.putBoolean("envio10s", true);
						contenedor_barra.setVisibility(View.VISIBLE);
						setColorLive(prefs.getInt("tiempo_live", 10));
						// The seek bar progress is the stored number of seconds minus 1. For
						// example, the default of 10 s is shown as progress 9.
						barra_tiempo.setProgress(prefs.getInt("tiempo_live", 10)-1);
						txt_live.setText(prefs.getInt("tiempo_live", 10)+" s");
						editor.commit();
					}
					
				}
			});
    		
    		LinearLayout O4=(LinearLayout)findViewById(R.id.Opcion4);
    		O4.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0)
				{
					Intent myIntent = new Intent(Opciones.this,OpcionesBluetoothGps.class);						          	
		        	startActivity(myIntent);
				}
			});
    		
    		// Flips "acra.enable" and mirrors the new value into Globales.setDebug and the
    		// CheckDebug box.
    		LinearLayout O7=(LinearLayout)findViewById(R.id.debug);
    		O7.setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0)
				{
		        	if(prefs.getBoolean("acra.enable", false))
					{
						editor.putBoolean("acra.enable", false);
						editor.commit();
						((CheckBox) findViewById(R.id.CheckDebug)).setChecked(false);
						Globales.setDebug(false);
					}
					else
					{
						editor.putBoolean("acra.enable", true);
						editor.commit();											
						((CheckBox) findViewById(R.id.CheckDebug)).setChecked(true);
						Globales.setDebug(true);					
					}
				}
			});
    		
			contenedor_barra=(LinearLayout)findViewById(R.id.contenedor_tiempo);
			barra_tiempo=(SeekBar)findViewById(R.id.barra_tiempo);
			txt_live=(TextView)findViewById(R.id.tiempo_live);
			bateria=(TextView)findViewById(R.id.bateria);
				Typeface myTypeface = Typeface.createFromAsset(getAssets(), "bateria.ttf");
				bateria.setTypeface(myTypeface);
			// "envio10s" defaults to true here, so on first run the time bar is shown with the
			// default of 10 s.
			if(prefs.getBoolean("envio10s", true)){
				((CheckBox)findViewById(R.id.CheckBox10)).setChecked(true);
				contenedor_barra.setVisibility(View.VISIBLE);
				barra_tiempo.setProgress(prefs.getInt("tiempo_live", 10)-1);
				txt_live.setText(prefs.getInt("tiempo_live", 10)+" s");
				setColorLive(prefs.getInt("tiempo_live", 10));
			}else{
				((CheckBox)findViewById(R.id.CheckBox10)).setChecked(false);
				contenedor_barra.setVisibility(View.GONE);
			}
			
			barra_tiempo.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The value is saved only when the finger lifts, so a drag writes the
					// preference once. Progress is stored plus 1; for example, progress 0 is saved
					// as 1 s.
					int prog=seekBar.getProgress();
					prog++;
					editor.putInt("tiempo_live", prog);
					editor.commit();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// This also fires when code calls setProgress, so the text and colour follow
					// programmatic changes as well as user drags.
					int prog=progress;
					prog++;
					txt_live.setText(prog+" s");
					setColorLive(prog);
				}
			});
			
			if(!prefs.getBoolean("acra.enable", false))
			{
				((CheckBox) findViewById(R.id.CheckDebug)).setChecked(false);

			}
			else{
				((CheckBox) findViewById(R.id.CheckDebug)).setChecked(true);
				}
			if(prefs.getBoolean("tramo_salida",true)){
				((CheckBox) findViewById(R.id.CheckBox02)).setChecked(true);
			}
			else
			{
				((CheckBox) findViewById(R.id.CheckBox02)).setChecked(false);
			}
			// Globales.getO_Solo() values 0 to 2 each have their own label. Value 3 has two
			// labels, chosen by the "tema" preference. Any value outside 0 to 3 leaves the label
			// from the layout.
			if(Globales.getO_Solo()==0)
			{
				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_velo));
			}
			else if(Globales.getO_Solo()==1)
			{
				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_tiempos));
			}
			else if(Globales.getO_Solo()==2)
			{
				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_tiempo));
			}
			else if(Globales.getO_Solo()==3){
				if (prefs.getBoolean("tema", true)) {
					((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_solotiempo0));
				}else{
					((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_solotiempo1));
				}
			}
			if(Globales.getO_Online()==0)		
				((TextView)findViewById(R.id.TO2)).setText(getString(R.string.opciones_online_nicks));
			else
				((TextView)findViewById(R.id.TO2)).setText(getString(R.string.opciones_online_veh));
			if(Globales.getO_Unidad()==0)
				((TextView)findViewById(R.id.TO3)).setText(getString(R.string.opciones_unidades_km));
			else
				((TextView)findViewById(R.id.TO3)).setText(getString(R.string.opciones_unidades_mill));
			// Bloqueo 0 means checked. When bloqueo is unchecked, the brillo row is disabled as
			// well.
			if(Globales.getO_Bloqueo()==0)
			{
				((CheckBox)findViewById(R.id.CheckBox1)).setChecked(true);
			}
			else{
				((CheckBox)findViewById(R.id.CheckBox1)).setChecked(false);	
				enableDisableView(((LinearLayout)findViewById(R.id.brillo)), false);
				}
			if(Globales.getO_Brillo()==0)
				((CheckBox)findViewById(R.id.CheckBox2)).setChecked(true);	
			else
				((CheckBox)findViewById(R.id.CheckBox2)).setChecked(false);	
			
			
			((LinearLayout)findViewById(R.id.BloqueoPantalla)).setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0)
				{
					// Turning bloqueo off also forces brillo off (O_Brillo 1) and disables that
					// row. Turning bloqueo back on re-enables the row but leaves brillo unchecked.
					if(((CheckBox)findViewById(R.id.CheckBox1)).isChecked())
					{
						Globales.setO_Bloqueo(1);
						((CheckBox)findViewById(R.id.CheckBox1)).setChecked(false);
				
						((CheckBox)findViewById(R.id.CheckBox2)).setChecked(false);
						enableDisableView(((LinearLayout)findViewById(R.id.brillo)), false);
						Globales.setO_Brillo(1);
					}
					else
					{
						Globales.setO_Bloqueo(0);
						((CheckBox)findViewById(R.id.CheckBox1)).setChecked(true);		
				
						enableDisableView(((LinearLayout)findViewById(R.id.brillo)), true);
					}
				}
			});
			
			((LinearLayout)findViewById(R.id.brillo)).setOnClickListener(new OnClickListener() {							
				@Override
				public void onClick(View arg0)
				{
					// The mapping is inverted, as it is for bloqueo: a checked box stores 0 and an
					// unchecked box stores 1.
					if(((CheckBox)findViewById(R.id.CheckBox2)).isChecked())
					{
						Globales.setO_Brillo(1);
						((CheckBox)findViewById(R.id.CheckBox2)).setChecked(false);		
					}
					else
					{
						Globales.setO_Brillo(0);
						((CheckBox)findViewById(R.id.CheckBox2)).setChecked(true);		
					}
				}
			});
			
			LinearLayout Venta=(LinearLayout)findViewById(R.id.Venta1);
			Venta.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View paramView) {

                        // Peticion has to be set before CreateDialog, because the inventory
                        // listener reads it much later to choose the SKU to buy.
                        Peticion=2;
						CreateDialog();
					}
				});
			LinearLayout Venta2=(LinearLayout)findViewById(R.id.Venta2);
			Venta2.setOnClickListener(new OnClickListener() {		
					@Override
					public void onClick(View paramView) {

                        Peticion=1;
						CreateDialog();
					}
				});
			vista_Compras();

            // Handles the reply to CreateDialog's request and ignores it unless IrAVenta is still
            // true. The decrypted text is split on the literal "||||"; Pattern.quote is needed
            // because "|" means alternation in a regex. For example, "1||||K||||P" gives key K and
            // payload P. A first field of 0 or less calls ErrorDig. Any parse error or too-short
            // reply is reported silently, and the dialog stays open.
            HttpRespuesta=new AsyncHttpResponseHandler(){									    		       
    		    @Override
    		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    try
                    {
                        String response = new String(responseBody, "UTF-8");
                        mLog.SendLog("Resultado Peticion1",response);
                        if(IrAVenta)
                        {
                            String[] datos=Api.decrypt(response).split(Pattern.quote("||||"));

                            if(Integer.parseInt(datos[0])>0)
                            {
                                base64EncodedPublicKey=datos[1];
                                MYkey=datos[2];
                                EmpiezoCompra();
                            }
                            else
                            {
                                ErrorDig();
                            }
                        }

                    }
                    catch (Exception e)
                    {
                        ACRA.getErrorReporter().handleSilentException(e);
                    }

    		    }
    		   
    		    @Override
    		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    		    	// Network failures are only reported silently; the loading dialog stays until
    		    	// the user cancels it.
    		    	ACRA.getErrorReporter().handleSilentException(error);
    		    }

    		};
			
			((LinearLayout)findViewById(R.id.ayuda)).setOnClickListener(new View.OnClickListener() {

		        @Override
		        public void onClick(View v)
		        {
		            Intent i = new Intent(Intent.ACTION_VIEW);
		            // Opens the URL built by Globales.getURLlogin("f") in whatever app handles
		            // ACTION_VIEW.
		            i.setData(Uri.parse(Globales.getURLlogin("f")));
		            startActivity(i);
		        }
		    });
			
			((LinearLayout)findViewById(R.id.about)).setOnClickListener(new OnClickListener() {		
					@SuppressLint("InlinedApi")
					@Override
					public void onClick(View paramView) {
							AlertDialog.Builder mDialogAbout;
						// The dark Holo dialog theme is used only on API 11 and above, where the
						// two-argument builder exists.
						if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB){
							mDialogAbout= new AlertDialog.Builder(Opciones.this, AlertDialog.THEME_HOLO_DARK);
						}else{
							mDialogAbout= new AlertDialog.Builder(Opciones.this);
						}
						mDialogAbout.setTitle(R.string.company)
						.setMessage(R.string.email)
						.setCancelable(true)
						.setPositiveButton(R.string.enviar, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialogInterface, int whichButton) {
		                    	dialogInterface.dismiss();
		                    	// ACTION_SENDTO with a mailto URI limits the chooser to apps that
		                    	// handle email addresses.
		                    	Intent intent = new Intent(Intent.ACTION_SENDTO);   
		            	    	String uriText = "mailto:" + Uri.encode("contact@mail.example");   
		            	    	Uri uri = Uri.parse(uriText);   	
		            	    	intent.setData(uri);   
		            	    	startActivity(Intent.createChooser(intent, getString(R.string.enviar)));
		            	    	
		                    }
		                }).setNegativeButton(R.string.Cancelar, new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialogInterface, int i) {
		                    	dialogInterface.dismiss();
		                    }

		                });
		                mDialogAbout.show();
					}
				});
			
			
			
			LinearLayout mLinearVersion=(LinearLayout)findViewById(R.id.version);
			mLinearVersion.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View view) {
					// A hidden unlock on the version row. Taps 3 to 7 show a countdown of 7 minus
					// the count, from --5-- down to --1--. Tap 8 pushes the count to 8, which sets
					// "opciones_extendidas" and restores the label. After that, every tap only
					// shows a toast.
					if(!prefs.getBoolean("opciones_extendidas", false)){
						if(n_pulsaciones_extendidas>1 && n_pulsaciones_extendidas<7)
						{
							TextView mTv=(TextView)findViewById(R.id.TextView24);
							mTv.setText(getString(R.string.app_version)+"  --"+(7-n_pulsaciones_extendidas)+"--");
								}
						n_pulsaciones_extendidas++;
						if(n_pulsaciones_extendidas>7){
							Toast.makeText(Opciones.this, "Caracteristicas extendidas: ON", Toast.LENGTH_LONG).show();
							editor.putBoolean("opciones_extendidas", true);
							editor.commit();
							TextView mTv=(TextView)findViewById(R.id.TextView24);
							mTv.setText(getString(R.string.app_version));}
					}else{
						Toast.makeText(Opciones.this, "Las Caracteristicas extendidas ya estan activas", Toast.LENGTH_LONG).show();
					}	
				}
			});
        }
			
    }
	/**
	 * Picks a colour band from the number of seconds: below 8 uses alto, 8 to 14 uses medio, and
	 * 15 or more uses bueno. For example, 10 gives medio and the glyph "c". The letter chosen is
	 * drawn in the bateria.ttf font.
	 */
	private void setColorLive(int progress)
	{
		if(progress<8){
			txt_live.setTextColor(getResources().getColor(R.color.alto));
			bateria.setText("a");
			bateria.setTextColor(getResources().getColor(R.color.alto));
		}
		else if(progress<15)
		{
			txt_live.setTextColor(getResources().getColor(R.color.medio));
			bateria.setText("c");
			bateria.setTextColor(getResources().getColor(R.color.medio));
		}else{
			txt_live.setTextColor(getResources().getColor(R.color.bueno));
			bateria.setText("b");
			bateria.setTextColor(getResources().getColor(R.color.bueno));
		}

	}
	
    /**
     * Shows the stored Bluetooth device name, or "-" when none has been saved.
     */
    private void updateDevicePreferenceSummary() {

    	((TextView)findViewById(R.id.TextView33)).setText(getString(R.string.opcionesgps_bluetooth_seleccion_nombre, prefs.getString("nombre_dispositivo_bluetooth", "-")));
    }

	/**
	 * setEnabled on a ViewGroup does not reach its children, so the tree is walked depth-first and
	 * every descendant gets the same state.
	 */
	private void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);

		if ( view instanceof ViewGroup ) {
			ViewGroup group = (ViewGroup)view;
	
			for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}
	
	/**
	 * Creates a new IabHelper with the key from the server on every call, including the retry
	 * after each consume. If setup does not succeed nothing further happens and the dialog stays
	 * open. If starting the inventory query throws, a toast is shown.
	 */
	private void EmpiezoCompra()
	{
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		   public void onIabSetupFinished(IabResult result) {
		      if (result.isSuccess()) {
		         mLog.SendLog("Entro a Consumir los pagos", "true");
		         	try {
		         		mHelper.queryInventoryAsync(mGotInventoryListener);
		         	}catch (Exception e)
			        {
		         		Toast.makeText(Opciones.this, getString(R.string.opciones_ventas_Venta_Tarea_Pendiente), Toast.LENGTH_LONG).show();
		         		ACRA.getErrorReporter().handleSilentException(e);
			        }
		      }
		   }
		});
	}
    //Consumiendo Compra
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                // Once one consume finishes, the whole setup is repeated after 1000 ms, whatever
                // the consume result was. Owned items are consumed one per pass until the
                // inventory holds neither SKU, and only then is a purchase launched. The Handler
                // is bound to the Looper of the thread running this callback.
                public void onConsumeFinished(Purchase purchase, IabResult result) {

                    mLog.SendLog("Consumo", "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    // Restart the purchase after one second
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EmpiezoCompra();
                        }
                    }, 1000);



                }
            };

    /**
     * Called only on purchase paths that begin in CreateDialog, which is where dialog is assigned.
     */
    private void ErrorDig()
    {
        dialog.dismiss();
        Toast.makeText(Opciones.this, getString(R.string.Titulo_Inicio_Error_Grave), Toast.LENGTH_LONG).show();
    }
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // On a failed query this only logs and returns, so the loading dialog stays open.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            mLog.SendLog_d("Inventario", "Query inventory finished.");

            // Is it a failure?
            if (result.isFailure()) {
                mLog.SendLog("Inventario", "Failed to query inventory: " + result);
                return;
            }

            mLog.SendLog("Inventario", "Query inventory was successful.");

            // An owned item is consumed first; otherwise the requested one is bought
            Purchase profesionalPurchase = inventory.getPurchase(SKU_PRO);
            // SKU_PRO is checked before SKU_PUBLI. An owned item is consumed first so that its SKU
            // can be bought again.
            if(profesionalPurchase != null)
            {
                mLog.SendLog("User","Compro pro");
                mHelper.consumeAsync(inventory.getPurchase(SKU_PRO), mConsumeFinishedListener);
            }
            else
            {
                Purchase proPurchase = inventory.getPurchase(SKU_PUBLI);
                if(proPurchase != null)
                {
                    mLog.SendLog("User","Compro sin anuncios");
                    mHelper.consumeAsync(inventory.getPurchase(SKU_PUBLI), mConsumeFinishedListener);
                }
                else
                {
                    // An empty SKU is passed on if Peticion is neither 1 nor 2.
                    String SKU="";
                    if(Peticion==1)
                        SKU=SKU_PUBLI;
                    else if(Peticion==2)
                        SKU=SKU_PRO;

                    mLog.SendLog("Lanzo Compra",SKU);
                    mHelper.launchPurchaseFlow(Opciones.this, SKU, RC_REQUEST,
                            mPurchaseFinishedListener, MYkey);
                }
            }

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// If the user declines the Bluetooth prompt, the external GPS toggle, its row and the
    	// stored preference are all switched back off.
    	if(requestCode==REQUEST_ENABLE_BT)
    	{
    		mLog.SendLog("request", resultCode+"");
    		if(resultCode==RESULT_CANCELED)
    		{
    			((CheckBox)findViewById(R.id.CheckBox01)).setChecked(false);
				enableDisableView(((LinearLayout)findViewById(R.id.Opcion4)), false);
				editor.putBoolean("GpsExterno", false);
		    	editor.commit();
    		}
    	}
        else
        {
        	// Pass on the activity result to the helper for handling
        	mHelper.handleActivityResult(requestCode, resultCode, data);
        }

    }
        
    
    
    /**
     * A null default adapter means the device has no Bluetooth, so the toggle is reverted and a
     * toast is shown. If an adapter exists but is off, the system enable prompt is started, and
     * its result returns with REQUEST_ENABLE_BT. If Bluetooth is already on, nothing happens.
     */
    private void CheckBlueToothState(){
        if (BluetoothAdapter.getDefaultAdapter() != null)
        { //Check to see Bluetooth is supported on ur device
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                      Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                      startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT);
                   }
        } else {
                ((CheckBox)findViewById(R.id.CheckBox01)).setChecked(false);
				enableDisableView(((LinearLayout)findViewById(R.id.Opcion4)), false);
				editor.putBoolean("GpsExterno", false);
		    	editor.commit();
                Toast.makeText(this,getString(R.string.opcionesgps_bluetooth_imposible),Toast.LENGTH_SHORT).show();

               }  
    }
    
    
    
    
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
    {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
        	mLog.SendLog("Compra Finalizada", "Purchase finished: " + result + ", purchase: " + purchase);

            // indexOf returns -1 when "1005" is absent and 0 when the text starts with it; both
            // give a result below 1 and lead to ErrorDig. Only a match later in the text dismisses
            // the dialog without the error toast.
            if (result.isFailure()) {
        		mLog.SendLog("index", result.toString().indexOf("1005")+"");
                if(result.toString().indexOf("1005")<1)
                {
                    ErrorDig();
                }
                else
                {
                    dialog.dismiss();
                }
                return;
            }
        	else
        	{
        		mLog.SendLog("Compra Finalizada2", "Purchase finished: " + result + ", purchase: " + purchase);
				// If the payload does not match, ErrorDig runs and VERSION is left unchanged.
				if (!verifyDeveloperPayload(purchase)) {
					ErrorDig();
					return;
				}else{
                    // Only the two known SKUs change VERSION, to 2 for PRO and 1 for no ads. Any
                    // other SKU still goes on to the report below.
                    if(purchase.getSku().equals(SKU_PRO))
                    {
                        mLog.SendLog_d("He Comprado", "Pro");
                        Globales.setVERSION(2);
                    }
                    else if(purchase.getSku().equals(SKU_PUBLI))
                    {
                        mLog.SendLog_d("He Comprado", "Publi");
                        Globales.setVERSION(1);
                    }
                }

                // Five fields joined with "||||", starting with 1 where CreateDialog's request
                // starts with 0. For example: 1, MYkey, 2, the order id, and then SKU_PRO.
                final String requestData = "1||||"+MYkey+"||||"+ Peticion+"||||"+purchase.getOrderId()+"||||"+purchase.getSku();
				AsyncHttpResponseHandler HttpRespuesta2=new AsyncHttpResponseHandler(){

	    		       	    @Override
	    		    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response;
                        try
                        {
                            response = new String(responseBody, "UTF-8");
                            response = Api.decrypt(response);
                            // The decrypted reply must parse as a positive integer. Zero, a
                            // negative value or unparsable text calls ErrorDig and leaves
                            // TiposUser untouched.
                            if(Integer.parseInt(response)<=0)
                            {
                                ErrorDig();
                                return;
                            }
                        }
                        catch (Exception e)
                        {
                            ErrorDig();
                            return;
                        }

						try {
							// Deleting before inserting leaves one TiposUser row for that user,
							// holding the current VERSION. Exceptions are swallowed, and in that
							// case the dialog stays open.
							db.execSQL("Delete from TiposUser Where User="+Integer.parseInt(response)+";");
		    				db.execSQL("Insert into TiposUser (User, Version) values ("+Integer.parseInt(response)+", "+Globales.getVERSION()+")");									
							
		    				dialog.dismiss();
		    				Toast.makeText(Opciones.this, getString(R.string.opciones_ventas_Venta_Realizada) , Toast.LENGTH_LONG).show();
		    			
						} catch (Exception e) {}
	    		    	
	    		    }

	    		    @Override
	    		    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						try {
							// If the report cannot be delivered, the plain requestData string is
							// stored in Peticiones and the dialog is dismissed.
							db.execSQL("Insert into Peticiones (Peticion) values ('"+requestData+"')");
		    				dialog.dismiss();
						} catch (Exception e) {
						}
	    		    }
	    		};

				// The client is configured as in CreateDialog: connect and socket timeouts both
				// come from Globales.getTimeOut(), and TCP no-delay is turned on.
				AsyncHttpClient client = new AsyncHttpClient();
				HttpParams httpParameters = client.getHttpClient().getParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, Globales.getTimeOut());
				HttpConnectionParams.setSoTimeout(httpParameters, Globales.getTimeOut());
				HttpConnectionParams.setTcpNoDelay(httpParameters, true);
				client.setTimeout(Globales.getTimeOut());
				RequestParams paramet = new RequestParams();
				paramet.put("id", ""+ Api.encrypt(requestData));
				paramet.put("api", ""+Globales.getApi());
				client.post("https://www.api-host.example/ceo/api/market.php", paramet, HttpRespuesta2);
        	}
        }
    };
    
    
    /** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        // The check passes only when the purchase payload is exactly equal to the MYkey received
        // from the server.
        return payload.equals(MYkey);
        
    }
        
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo menuInfo) {
    	// Each item id equals its position in the string array. onContextItemSelected reads that
    	// id together with Opcion.
    	if(v.getId() == R.id.Opcion1) {
    		menu.setHeaderTitle(getString(R.string.opciones_solo));
    		String[] menuItems = getResources().getStringArray(R.array.menu_opciones1);
    		for (int i = 0; i<menuItems.length; i++) {
    			menu.add(Menu.NONE, i, i, menuItems[i]);
    		}
    	}
    	else if(v.getId() == R.id.Opcion2) {
    		menu.setHeaderTitle(getString(R.string.opciones_online));
    		String[] menuItems = getResources().getStringArray(R.array.menu_opciones2);
    		for (int i = 0; i<menuItems.length; i++)
    			menu.add(Menu.NONE, i, i, menuItems[i]);
    	}
    	else if(v.getId() == R.id.Opcion3) {
    		menu.setHeaderTitle(getString(R.string.opciones_unidades));
    		String[] menuItems = getResources().getStringArray(R.array.menu_opciones3);
    		for (int i = 0; i<menuItems.length; i++)
    			menu.add(Menu.NONE, i, i, menuItems[i]);
    	}
    }
    
    public void CreateDialog() 
	{
		// A cancellable loading dialog. Cancelling it clears IrAVenta, so a late reply from the
		// server is ignored.
		dialog = new Dialog(this, R.style.ThemeDialogCustom);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.carga);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {   
		    public void onCancel(DialogInterface dialog) {
		    	IrAVenta=false;
		    	dialog.dismiss();						    	
		    }
		});
			splash=(ImageView)dialog.findViewById(R.id.imageView2);
			splash2=(ImageView)dialog.findViewById(R.id.imageView1);
			Animation anim=AnimationUtils.loadAnimation(this, R.anim.relog);
			Animation anim2=AnimationUtils.loadAnimation(this, R.anim.contrariorelog);
			 try{
				 // IrAVenta is set before show. Any exception from show is swallowed, and the
				 // request is still sent.
				 IrAVenta=true;
				 dialog.show();	
		    } 
			catch (Exception e) {
			}
		splash2.startAnimation(anim2);
		splash.startAnimation(anim);

        String requestData = null;
        // Reads the user row with id 1. If there is no such row, requestData stays null and
        // RC_REQUEST keeps its previous value.
        Cursor c = db.rawQuery("SELECT nombre, contraseña FROM Usuario WHERE id=1");

        if (c.moveToFirst()) {
            requestData = "0||||"+c.getString(0)+"||||"+c.getString(1);
            // For example, a user id of 5 gives request code 10006.
            RC_REQUEST= Globales.getId_Usuario()+10001;
        }
        c.close();

		AsyncHttpClient client = new AsyncHttpClient();
        HttpParams httpParameters = client.getHttpClient().getParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, Globales.getTimeOut());
        HttpConnectionParams.setSoTimeout(httpParameters, Globales.getTimeOut());
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        client.setTimeout(Globales.getTimeOut());

        RequestParams paramet = new RequestParams();
        paramet.put("id", ""+ Api.encrypt(requestData));
        paramet.put("api", ""+Globales.getApi());
        client.post("https://www.api-host.example/ceo/api/market.php", paramet, HttpRespuesta);
	}
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
    }
     
    @Override
    public void onSaveInstanceState(Bundle icicle) {
      super.onSaveInstanceState(icicle);         
    }
    
    public boolean onContextItemSelected(MenuItem item) {
    	switch(Opcion){
	    	case 1:
	    		// O_Solo is first set to the item id. Item 4 then rewrites it to 3 with "tema"
	    		// false, so items 3 and 4 both store 3 and differ only in "tema", which matches
	    		// the check in onCreate.
	    		Globales.setO_Solo(item.getItemId());
	    		switch(item.getItemId())
	    		{
	    			case 0:
	    				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_velo));
	    				break;
	    			case 1:
	    				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_tiempos));
	    				break;
	    			case 2:
	    				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_tiempo));
	    				break;
	    			case 3:
	    				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_solotiempo0));
	    				editor.putBoolean("tema", true);
	    				break;
	    			case 4:
	    				((TextView)findViewById(R.id.TO1)).setText(getString(R.string.opciones_solo_solotiempo1));
	    				Globales.setO_Solo(3);
	    				editor.putBoolean("tema", false);
	    				break;
	    		}
	    		// Commits "tema" for items 3 and 4. The O_Solo, O_Online and O_Unidad values are
	    		// held in Globales and are written to the database only in onDestroy.
	    		editor.commit();
	    		break;
	    	case 2:
	    		switch(item.getItemId())
	    		{
	    			case 0:
	    				((TextView)findViewById(R.id.TO2)).setText(getString(R.string.opciones_online_nicks));
	    				Globales.setO_Online(0);
	    				break;
	    			case 1:
	    				((TextView)findViewById(R.id.TO2)).setText(getString(R.string.opciones_online_veh));
	    				Globales.setO_Online(1);
	    				break;
	    		}
	    		break;
	    	case 3:
	    		switch(item.getItemId())
	    		{
	    			case 0:
	    				((TextView)findViewById(R.id.TO3)).setText(getString(R.string.opciones_unidades_km));
	    				Globales.setO_Unidad(0);
	    				break;
	    			case 1:
	    				((TextView)findViewById(R.id.TO3)).setText(getString(R.string.opciones_unidades_mill));
	    				Globales.setO_Unidad(1);
	    				break;
	    		}
	    		break;	    		
    	}
    	return true;    	
    }
    
	@Override
    protected void onDestroy() 
    {  
		super.onDestroy();
        try
        {
            db=ApplicationController.getInstance().getDatabase();
            // Writes all five option values from Globales into the Opciones row with id 1. A
            // failure is only logged, and the values stay in Globales.
            db.execSQL("UPDATE Opciones SET solo="+Globales.getO_Solo()+", online="+Globales.getO_Online()+", unidades="+Globales.getO_Unidad()+", bloqueo="+Globales.getO_Bloqueo()+", brillo="+Globales.getO_Brillo()+" WHERE id=1");

        }
        catch(Exception ex)
        {
            mLog.SendLog("Error controlado", ex.toString());
        }

    }

    /**
     * Assigned in onCreate, and handed by CreateDialog to the POST as its response handler.
     */
    AsyncHttpResponseHandler HttpRespuesta;
    
}
