/*
 * Opens the circuit section. It shows a loading dialog, may sync circuit and vehicle data from the
 * server into the local database, then builds two tabs hosting Circuito and Circuito2. onCreate
 * reads the stored circuit data version; when it is 1, a worker thread runs DataLoad, which posts
 * CrearTabs back through handler when done; otherwise CrearTabs is posted at once. Meanwhile the
 * fine location permission is checked; a refusal greys out the nearby-circuits tab, or sets
 * sinUbicacion so CrearTabs does so once the tab exists. Dialogs, database, version and handler
 * live in static fields, which PararCarga also reads.
 */
package com.Prisalin;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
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

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CircuitosTabs extends TabActivity{

	static ListView lstOpciones;
	/**
	 * Read from Usuario.vercircuitos, sent as the version parameter and replaced by the server's
	 * ver after a successful sync.
	 */
	static int databasecir;
	static String resultado;
	static MyDb db;
	static EditText FiltroTexto;
	static String LOG_TAG = "CIRCUITOS_PRIMERO";

	/**
	 * Only one of pd and dialog is created, depending on SDK level; PararCarga dismisses the
	 * matching one.
	 */
	static ProgressDialog pd;
	static Dialog dialog;
	/**
	 * Static guard so CrearTabs adds the tabs once; onDestroy resets it so the next instance can
	 * build them again.
	 */
	static boolean tabs= true;
	ImageView splash,splash2;
	/**
	 * Set when location is refused before tab 1 exists, so CrearTabs can apply the refusal
	 * afterwards.
	 */
	boolean sinUbicacion = false;
    static LocationManager locationManager;
    static LocationListener locationListener;
    static RequestFuture<String> future;
    /**
     * Created on the main thread in onCreate, so CrearTabs posted from the download thread runs on
     * the UI thread.
     */
    static Handler handler;

    /**
     * Adds tab0 (Circuito) and tab1 (Circuito2). tab1's label gets the id R.id.tab1, which
     * onRequestPermissionsResult uses to find and grey it.
     */
    final Runnable CrearTabs = new Runnable() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void run() {
            if (tabs) {
                tabs = false;
                Intent intent;
                TabHost tabHost = getTabHost();

                TextView txtTab = new TextView(CircuitosTabs.this);
                txtTab.setText(getString(R.string.todos_los_circuitos));
                Typeface myriad = Typeface.createFromAsset(getAssets(), "myriadregular.ttf");
                txtTab.setTextColor(Color.WHITE);
                txtTab.setTextSize(16);
                txtTab.setTypeface(myriad);
                txtTab.setGravity(Gravity.CENTER);
                txtTab.setBackgroundResource(R.drawable.tab_holo);
                txtTab.setPadding(8, (int) getResources().getDimension(R.dimen.tamano_titulo_tabs), 8, (int) getResources().getDimension(R.dimen.tamano_titulo_tabs));
                intent = new Intent(CircuitosTabs.this, Circuito.class);
                tabHost.addTab(tabHost.newTabSpec("tab0")
                        .setIndicator(txtTab)
                        .setContent(intent));

                txtTab = new TextView(CircuitosTabs.this);
                txtTab.setTextColor(Color.WHITE);
                txtTab.setId(R.id.tab1);
                txtTab.setTextSize(16);
                txtTab.setTypeface(myriad);
                txtTab.setGravity(Gravity.CENTER);
                txtTab.setBackgroundResource(R.drawable.tab_holo);
                txtTab.setText(getString(R.string.circuitos_cercanos));
                txtTab.setPadding(8, (int) getResources().getDimension(R.dimen.tamano_titulo_tabs), 8, (int) getResources().getDimension(R.dimen.tamano_titulo_tabs));
                intent = new Intent(CircuitosTabs.this, Circuito2.class);
                tabHost.addTab(tabHost.newTabSpec("tab1")
                        .setIndicator(txtTab)
                        .setContent(intent));
                // setBackground needs API 16; older versions take the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    tabHost.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
                } else {
                    tabHost.setBackground(getResources().getDrawable(R.drawable.back));
                }
                // Replays the earlier refusal now that tab 1 exists, so the disabled branch runs.
                if (sinUbicacion) {
                    onRequestPermissionsResult(10, new String[]{""}, new int[]{PackageManager.PERMISSION_DENIED});
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setLeng runs before super.onCreate.
        ApplicationController.getInstance().setLeng();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE); 
  	  	overridePendingTransition(R.anim.left_in,R.anim.left_out);
  	  	
  	  	// With language -1 the screen closes with no loading or tabs, though the permission check
  	  	// below still runs.
  	  	if(Globales.getIdioma() == -1){
        	 finish();
        } else {
            Globales.setTipo_cir(1);
            // Below Honeycomb a plain ProgressDialog is shown; otherwise a custom dialog with two
            // images spinning in opposite directions. Cancelling either closes the activity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    	  		pd = ProgressDialog.show(this, "", getString(R.string.Version2_3), true, false);
                pd.setCancelable(true);
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
                });         
            } else {
                dialog = new Dialog(this,R.style.ThemeDialogCustom);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.carga);
                dialog.setCancelable(true);	
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
                });	

                splash = (ImageView) dialog.findViewById(R.id.imageView2);
                splash2 = (ImageView) dialog.findViewById(R.id.imageView1);
                Animation Relog = AnimationUtils.loadAnimation(this, R.anim.relog);
                Animation Contrariorelog = AnimationUtils.loadAnimation(this, R.anim.contrariorelog);
                // A failure to show the dialog is ignored and the animations still start.
                try {
                    dialog.show();
                } catch (Exception ignored){}
                splash2.startAnimation(Contrariorelog);
                splash.startAnimation(Relog);
            }  
            db = ApplicationController.getInstance().getDatabase();
            Cursor cursor;
            cursor = db.rawQuery("SELECT vercircuitos, fecha_up_cir FROM Usuario WHERE id=1");
            // Only vercircuitos is read. With no row, databasecir keeps whatever static value it
            // already held.
            if (cursor.moveToFirst()) {databasecir=cursor.getInt(0);}
            cursor.close();

            handler = new Handler();
            // Only version 1 triggers a download; any other value builds the tabs directly.
            if(databasecir == 1){
                Thread t = new Thread(new Runnable(){
                    @Override
                        public void run() {
                            DataLoad();
                        }
                });
                // DataLoad blocks on network futures, so it must stay off the main thread.
                t.setPriority(Thread.NORM_PRIORITY);
                t.start();
            } else {
                mLog.SendLog("Data", "Data");
                handler.post(CrearTabs);
            }
        }

        int hasLocationPermission =
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // Without the permission, a message is shown before requesting when no rationale is due;
        // otherwise the request goes straight out. Both use request code 10, which
        // onRequestPermissionsResult handles.
        if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {

                Api.showMessageOKCancel("You need to allow access to Location", this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(CircuitosTabs.this,
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                10);
                    }
                });
            }else{
                ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        10);
            }
        } else {
            // Already granted: the result handler is called directly with a granted result, which
            // leaves the tab enabled.
            onRequestPermissionsResult(10,new String[]{""},new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 10: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else if (getTabHost().getTabWidget().getChildTabViewAt(1) == null) {
                    // refused before the first download has built the tabs: CrearTabs greys the tab
                    sinUbicacion = true;
                } else {
                    // Disables tab 1 and greys its label, found through the id CrearTabs gave it.
                    getTabHost().getTabWidget().getChildTabViewAt(1).setEnabled(false);
                    ((TextView) getTabHost().getTabWidget().getChildTabViewAt(1).findViewById(R.id.tab1)).setTextColor(getResources().getColor(R.color.gris_disable_trans));
                }
            }
        }
    }

	/**
	 * Dismisses whichever dialog this SDK level created; any exception, such as a null dialog, is
	 * ignored.
	 */
	public static void PararCarga(){
		try{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                pd.dismiss();
            } else {
                dialog.dismiss();
            }
        } catch (Exception ignored){}
	}

    /**
     * Runs on the worker thread and blocks twice: first the circuit sync, applied in a
     * transaction, then the vehicle data; finally it posts CrearTabs to the UI thread. Any failure
     * shows an error toast and closes the activity.
     */
    private void DataLoad(){
        future = RequestFuture.newFuture();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://www.circuit-data.example/ceo/api/tracks_m.php",future,future)
        {
            @Override
            protected Map<String,String> getParams()
            {
                Map<String,String> params = new HashMap<>();
                params.put("lang",""+ Globales.getIdioma());
                params.put("api", "" + Globales.getApi());
                params.put("userid", "" + Globales.getId_Usuario());
                params.put("version", "" + databasecir);
                return params;
            }
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.IMMEDIATE;
            }
        };

        // 2500 ms initial timeout with Volley's default retry count and backoff multiplier.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(2500, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ApplicationController.getInstance().addToRequestQueue(postRequest,LOG_TAG);

        try {
            // Waits up to three times the global timeout; a timeout throws into the outer catch.
            resultado = future.get(Globales.getTimeOut()*3, TimeUnit.MILLISECONDS);
            if(resultado != null){
                try {
                    // Api decrypts and decompresses the body, which is then parsed as JSON with
                    // the keys ver, del, ofi and pro.
                    resultado = Api.decryptCompress(resultado);
                    resultado = new String(resultado.getBytes(),"UTF-8");
                    JSONObject mJson = new JSONObject(resultado);
                    resultado = null;
                    db.beginTransaction();
                    // del and ofi apply only when the server version is newer. del is a comma list
                    // of ids, each trimmed and bound as a parameter, so "12, 15" deletes ids "12"
                    // and "15"; ofi is an array of SQL statements run in order.
                    if(mJson.getInt("ver") > databasecir){
                        if(!mJson.getString("del").equals("")){
                            for(String mId : mJson.getString("del").split(",")) {
                                db.execSQL("DELETE FROM Circuitos WHERE Id=?", new Object[] {mId.trim()});
                            }
                        }
                        if(!mJson.getString("ofi").equals("")){
                            JSONArray mInstrucciones = mJson.getJSONArray("ofi");
                            for(int i = 0; i<mInstrucciones.length();i++) {
                                mLog.SendLog("intruccion " + i,mInstrucciones.get(i).toString());
                                db.execSQL(mInstrucciones.get(i).toString());
                            }
                        }
                    }
                    // Rows whose extra1 equals the user id are removed on every sync, before the
                    // pro statements run, whatever the version.
                    db.execSQL("DELETE FROM Circuitos WHERE extra1 = '" + Globales.getId_Usuario() + "'");
                    if(!mJson.getString("pro").equals("")){
                        JSONArray mInstrucciones = mJson.getJSONArray("pro");
                        for(int i = 0; i<mInstrucciones.length();i++) {
                            mLog.SendLog("intruccion " + i,mInstrucciones.get(i).toString());
                            db.execSQL(mInstrucciones.get(i).toString());
                        }
                    }
                    // The new version is stored both in the table and in the static field, so a
                    // later compare uses it.
                    db.execSQL("UPDATE Usuario SET vercircuitos="+ mJson.getInt("ver") +" WHERE id=1");
                    databasecir = mJson.getInt("ver");
                    db.setTransactionSuccessful();
                } catch(Exception e){
                    db.inTransaction();
                    mLog.SendLog("Error Actualizacion",e.toString());
                    Toast.makeText(this, getString(R.string.circuitos_error), Toast.LENGTH_LONG).show();
                    finish();
                }

                //Funcion de lectura y guardado de los Vehiculos
                RequestFuture<String> future1=RequestFuture.newFuture();
                StringRequest postRequest1 = new StringRequest(Request.Method.POST, "https://www.circuit-data.example/ceo/api/vehs.php",future1,future1)
                {
                    @Override
                    protected Map<String,String> getParams()
                    {
                        Map<String,String> params = new HashMap<>();
                        params.put("lang",""+ Globales.getIdioma());
                        params.put("api", "" + Globales.getApi());
                        params.put("userid",""+ Globales.getId_Usuario());
                        return params;
                    }
                    @Override
                    public Request.Priority getPriority() {
                        return Request.Priority.IMMEDIATE;
                    }
                };
                postRequest1.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                ApplicationController.getInstance().addToRequestQueue(postRequest1,"VEHICULOS");
                String mResult=future1.get(Globales.getTimeOut(), TimeUnit.MILLISECONDS);
                mResult = Api.decryptCompress(mResult);
                mResult = new String(mResult.getBytes(),"UTF-8");
                // "0" means nothing to replace. Otherwise the parts are split on "||||": datos[0]
                // is a count n, and the statements sit at datos[2] to datos[n+1], skipping
                // datos[1]. For example, "2||||x||||A||||B" runs A and B after the five tables are
                // emptied.
                if(!mResult.equals("0")){
                    String[] datos = mResult.split("\\|\\|\\|\\|");
                    db.beginTransaction();
                    db.execSQL("DELETE FROM Coches");
                    db.execSQL("DELETE FROM Karts");
                    db.execSQL("DELETE FROM Motos");
                    db.execSQL("DELETE FROM Setups");
                    db.execSQL("DELETE FROM Unidades");
                    for (int x=2; x<=Integer.parseInt(datos[0])+1;x++){
                        db.execSQL(datos[x]);
                    }
                    db.setTransactionSuccessful();
                }
                // Posted through handler so the tabs are built on the UI thread.
                handler.post(CrearTabs);
            } else {
                // A null response gets an error toast on the UI thread and the activity closes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CircuitosTabs.this, getString(R.string.circuitos_error), Toast.LENGTH_LONG).show();
                    }
                });
                finish();
            }
        } catch (final Exception e) {
            db.inTransaction();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(CircuitosTabs.this, getString(R.string.circuitos_error), Toast.LENGTH_LONG).show();
                }
            });
            finish();
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Closes this screen whenever Globales.getInicio() is true on resume.
        if(Globales.getInicio()){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static guard so a new instance builds its tabs again.
        tabs = true;
    }
}
