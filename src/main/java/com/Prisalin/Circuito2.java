/*
 * Lists circuits near the device's position, nearest first, and lets the user pick one. onCreate
 * builds the list on the shared datos list. When Google Play services is available, it connects a
 * GoogleApiClient, and onConnected then starts fused location updates. The first location goes to
 * Actualizar, which gets a bounding box from Api, refills datos from the Circuitos table through
 * CargaCir2 and refreshes the adapter; onLocationChanged then removes the updates. Tapping a row
 * stores the circuit id in preferences, records it in the Ultimos table and closes the screen,
 * opening Previo first when the UltimoCar preference is 0 or absent.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Prisalin.util.mLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

public class Circuito2 extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
GoogleApiClient.OnConnectionFailedListener,
LocationListener{

	/**
	 * Static, so an earlier instance's value carries over; CargaCir2 sets it, and the item click
	 * handler uses it to write the Ultimos table.
	 */
	private static MyDb db;
    /**
     * The adapter is built on this same list object, so CargaCir2 clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<TitularCircuito> datos;
    AdaptadorTitulares adaptador;
	ListView lstOpciones;
	boolean var=false;
	String resultado;
	double Latitud,Longitud;
	double[] Delimitador;

    //Google
    GoogleApiClient mGoogleApiClient;
    /**
     * Built by createLocationRequest before the client is created, because startLocationUpdates
     * passes it on every start.
     */
    LocationRequest mLocationRequest;

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// The client stays null when Play services was unavailable in onCreate.
		if(mGoogleApiClient != null)
			mGoogleApiClient.disconnect();
	}
	
	@Override
	 public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  requestWindowFeature(Window.FEATURE_NO_TITLE); 
	  overridePendingTransition(R.anim.left_in,R.anim.left_out);
	  setContentView(R.layout.lista_circuitos2);
      // The list must exist before IniciarLista, because AdaptadorTitulares hands this list to
      // ArrayAdapter as its data.
      datos = new ArrayList<>();
		IniciarLista();

        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS){
            createLocationRequest();
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                        .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
            mGoogleApiClient.connect();
        } else if (resultCode == ConnectionResult
                .SERVICE_MISSING ||
                resultCode == ConnectionResult
                        .SERVICE_VERSION_UPDATE_REQUIRED ||
                resultCode ==
                        ConnectionResult.SERVICE_DISABLED) {
            // Missing, outdated or disabled services get the system's resolution dialog; no client
            // is created, so no location arrives on this path.
            GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1)
                    .show();
        }
		
	 }

	/**
	 * Loads the circuits inside the box that Api builds around the location, passing 50000 as the
	 * last argument, then redraws the list and hides textView1 once results are in.
	 */
	public void Actualizar(Location loca){
        CargaCir2(Api.getDelimitadores(loca.getLatitude(),loca.getLongitude(), 50000),loca);
        // A failure in the redraw or the view lookup is printed and otherwise ignored.
        try {
            adaptador.notifyDataSetChanged();
            TextView Titulo = (TextView) findViewById(R.id.textView1);
            Titulo.setVisibility(View.GONE);
        }catch (Exception e){
            e.printStackTrace();
        }
	}

	/**
	 * Deli needs at least four entries, used as lower latitude [0], lower longitude [1], upper
	 * latitude [2] and upper longitude [3]. Rows are ordered by the sum of absolute degree
	 * differences from the location. For example, a circuit at 40.5, -3.5 seen from 40.4, -3.7
	 * gets orden 0.1 + 0.2 = 0.3. An empty Layout is replaced by the layout_cir_null string.
	 */
	public void CargaCir2(double[] Deli, Location Localizacion) {
		Cursor cursor = null;
		try {
            db = ApplicationController.getInstance().getDatabase();
            //Consulta con GEOLOCALIZACION DE GOOGLE
			cursor = db.rawQuery("SELECT Id, Name, (CASE WHEN Layout='' THEN '"+getString(R.string.layout_cir_null)+"' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country, abs(MLat1-("+Localizacion.getLatitude()+"))+abs(MLog1-("+Localizacion.getLongitude()+")) as orden FROM Circuitos WHERE MLat1 > "+ Deli[0]+" AND MLat1 < "+Deli[2]+" AND MLog1 > "+Deli[1]+" AND MLog1 < "+Deli[3] +" Order by orden");
            datos.clear();
            // Each row is added once: the inner loop walks every row and leaves the cursor past
            // the last one, so the outer moveToNext returns false.
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.moveToFirst()) {
                        do {
                            // Clock (column 4) is parsed as a byte; a non-numeric value or one
                            // above 127 throws, leaving the rows read so far in datos.
                            datos.add(new TitularCircuito(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), Byte.parseByte(cursor.getString(4)),cursor.getString(5)));
                        } while (cursor.moveToNext());
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
		} catch (Exception e) {
			// On any failure the cursor is closed and the error is logged through mLog.
			if (cursor != null)
				cursor.close();
			e.printStackTrace();
			mLog.SendLog("Error Circuitos2 carga Datos",e.toString());
		}
	}

     /**
      * Binds the adapter to the list view and handles a tap on a circuit.
      */
     public void IniciarLista(){
        lstOpciones = (ListView) findViewById(R.id.LstOpciones2);
        adaptador = new AdaptadorTitulares(this);
        lstOpciones.setAdapter(adaptador);
        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @SuppressLint("CommitPrefEdits")
                    public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                    boolean mIrPrevio = false;
                    SharedPreferences prefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);
                    // getInt defaults to 0, so a missing UltimoCar also sends the user to Previo.
                    if(prefs.getInt("UltimoCar",0) == 0){
                        mIrPrevio = true;
                    }
                    SharedPreferences.Editor mEditor = prefs.edit();
                    // The long id is narrowed to int to fit the preference type.
                    mEditor.putInt("UltimoCir", (int) datos.get(position).getId());
                    mEditor.commit();
                    // Deleting any earlier entry first keeps each circuit in the history once,
                    // under its newest id.
                    db.execSQL("DELETE from Ultimos WHERE idCir =" + datos.get(position).getId());
                    db.execSQL("INSERT INTO Ultimos (IdCir) VALUES (" + datos.get(position).getId() + ")");
                    // Keeps only ids from MAX(id)-10 up, so at most 11 rows remain. For example,
                    // with MAX 25 the ids below 15 are removed.
                    db.execSQL("DELETE from Ultimos WHERE id <((SELECT MAX(id) from Ultimos)-10)");
                    if (mIrPrevio) {
                        startActivity(new Intent(getBaseContext(), Previo.class));
                    }
                    // The screen closes after every pick, whether or not Previo was started.
                    finish();
                }
            });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A connected client restarts updates that onPause or onLocationChanged removed. An idle
        // client reconnects, and onConnected then starts them.
        if(mGoogleApiClient != null) {
            int resultCode =
                    GooglePlayServicesUtil.
                            isGooglePlayServicesAvailable(getApplicationContext());
            if (resultCode == ConnectionResult.SUCCESS) {
                if (mGoogleApiClient.isConnected()) {
                    startLocationUpdates();
                } else if (!mGoogleApiClient.isConnecting()) {
                    mGoogleApiClient.connect();
                } else {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, this, 1);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Removes updates only when services are available; stopLocationUpdates also skips a null
        // or unconnected client.
        super.onPause();
        int resultCode =
                GooglePlayServicesUtil.
                        isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode == ConnectionResult.SUCCESS) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onConnected(Bundle bundle) {
        // Runs after connect() succeeds, from onCreate or onResume.
        startLocationUpdates();
    }

    protected void stopLocationUpdates() {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected())
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    protected void startLocationUpdates() {
        if(mGoogleApiClient != null)
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    protected void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        // Interval of 10 s, fastest 5 s, high accuracy; only the first location is used, because
        // onLocationChanged removes the updates.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    //Vista del Adaptador
	static class ViewHolder {
		TextView titulo,Ciudad,longitud,Layo;
        ImageView Sentido;
	}

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        // One-shot: after the first callback updates are removed, so the list loads once per
        // connection or resume.
        if(location != null)
            Actualizar(location);
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient, this);
    }

    /**
     * One list row; the constructor parses the Id column as a long, so a non-numeric id throws.
     */
    class TitularCircuito{
        private String titulo,Ciudad,Layou,longi;
        private boolean direc;
        private long id;

        public TitularCircuito(String idd, String tit, String lay, String lon, byte bi,String ciu){

            id = Long.parseLong(idd);
            titulo=tit;
            Layou=lay;
            longi=lon;
            Ciudad=ciu;
            // A Clock value of 0 sets direc, which the adapter shows as the right-pointing arrow.
            if(bi == 0){
                direc = true;
            } else {
                direc = false;
            }
        }
        public String getTitulo(){
            return titulo;
        }
        public String getCiudad(){
            return Ciudad;
        }
        public long getId(){
            return id;
        }
        public String getLayou(){
            return Layou;
        }
        public String getLongi(){
            return longi;
        }
        public boolean getDirecc(){
            return direc;
        }
    }

    //Adaptador para la Lista
    class AdaptadorTitulares extends ArrayAdapter<TitularCircuito> {
        Activity context;

        AdaptadorTitulares(Activity context) {
            super(context, R.layout.listcir_titular, datos);

            this.context = context;
        }

        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent){
            View item = convertView;
            ViewHolder holder;

            if(item==null){
                holder = new ViewHolder();
                item = getLayoutInflater().inflate(R.layout.listcir_titular, null);
                Typeface arial = Typeface.createFromAsset(getAssets(), "arial.ttf");
                //Titulo
                holder.titulo = (TextView)item.findViewById(R.id.LblNombre);
                holder.titulo.setTypeface(arial);
                holder.Layo = (TextView)item.findViewById(R.id.LblPais);
                holder.Layo.setTypeface(arial);
                holder.longitud = (TextView)item.findViewById(R.id.LblMetros);
                holder.longitud.setTypeface(arial);
                holder.Ciudad = (TextView)item.findViewById(R.id.Ciudad);
                holder.Ciudad.setTypeface(arial);
                holder.Sentido = (ImageView)item.findViewById(R.id.imageView1);
                item.setTag(holder);
            } else {
                holder=(ViewHolder)item.getTag();
            }
            // Any binding error is swallowed, leaving the row with whatever was already set.
            try {
                holder.Ciudad.setText(datos.get(position).getCiudad());
                holder.longitud.setText(datos.get(position).getLongi() + " m.");
                holder.titulo.setText(datos.get(position).getTitulo());
                holder.Layo.setText(datos.get(position).getLayou());
                if(datos.get(position).getDirecc()){
                    holder.Sentido.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fle_derecha));
                } else {
                    holder.Sentido.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fle_izq));
                }


            } catch (Exception ignored) {}

            return(item);
        }
    }
}
