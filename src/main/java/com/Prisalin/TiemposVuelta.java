/*
 * Shows the laps of one saved session, whose id comes from the "Id" intent extra. onCreate first
 * reads a summary row (circuit name, date, lap total, status, vehicle) into the header. It then
 * turns each stint row's JSON lap list into groups and children for an expandable list. Building
 * every Vuelta lowers the activity's best-sector, best-lap and top-speed fields. Those fields are
 * then handed to NewAdapter and summed into the optimal lap. Back navigation finishes directly, or
 * asks first when the "Carrera" extra is present.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Prisalin.util.ExpChild;
import com.Prisalin.util.ExpGrupo;
import com.Prisalin.util.NewAdapter;
import com.Prisalin.util.mLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TiemposVuelta extends Activity {

    AlertDialog.Builder dialog;
    private int Sesion_Sesion = 0;

    /**
     * Best S1, S2, S3 and lap times start at 999999999 so the first positive value from any Vuelta
     * replaces them.
     */
    long MinS1 = 999999999, MinS2 = 999999999, MinS3 = 999999999, MinUT = 999999999;
    double MaxVM = 0;
    String Unidad = "Km/h";

    /**
     * Shared across instances; filled in onCreate from ApplicationController before any query
     * runs.
     */
    private static MyDb db;

    private NewAdapter adaptador;
    private ExpandableListView lstOpciones;
    private ArrayList<ExpGrupo> mGrupos;
    private ArrayList<ExpChild> mVueltas;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A language value of -1 closes the screen before any layout or query runs.
		if(Globales.getIdioma()==-1){ 
			finish();
		}else{
	        ApplicationController.getInstance().setLeng();
	        setContentView(R.layout.listavueltas);

            Bundle extras = getIntent().getExtras();
            Sesion_Sesion = extras.getInt("Id");
            mLog.SendLog("Sesion Send", Sesion_Sesion+"");

            // Option 1 switches the speed label to Mph; each Vuelta converts its speed under the
            // same check.
            if(Globales.getO_Unidad()==1){
                Unidad = "Mph";
            }

            Cursor c = null;
            try {
                db = ApplicationController.getInstance().getDatabase();

                // Sessions with no laps are deleted first, so they add nothing to the sums below.
                db.execSQL("Delete from Sesiones where Vueltas<1");
                Cursor d;
                // Aggregates every Sesiones row of this sesion_sesion for the current user into
                // one row. Columns used: 0 name, 1 date, 3 summed laps, 5 lowest status, 6 vehicle
                // id, 7 vehicle type.
                c = db.rawQuery("SELECT Nombre, Fecha, min(MejorT) as MejorT, sum(Vueltas) as Vueltas, sesion_sesion, min(Estado) as Estado, veh, vehTipo, rollo FROM Sesiones inner join circuitos on Circuitos.id=sesiones.idcir where tandas IS NOT NULL and user = " + Globales.getId_Usuario() + " and sesion_sesion=" + Sesion_Sesion);
                if (c.moveToFirst()) {
                    ((TextView) findViewById(R.id.LblNombre1)).setText(c.getString(0));
                    ((TextView) findViewById(R.id.LblFecha1)).setText(c.getString(1));
                    ((TextView) findViewById(R.id.LblVueltas1)).setText(c.getString(3) + " " + getString(R.string.Tiempo_Vueltas));

                    // The active icon shows only when the lowest status across the rows is 1.
                    if (c.getInt(5) == 1) {
                        ((ImageView) findViewById(R.id.imageView1_1)).setImageResource(R.drawable.noti_active1);
                    } else {
                        ((ImageView) findViewById(R.id.imageView1_1)).setImageResource(R.drawable.noti);
                    }

                    String sql = "select name, marca from ";

                    int TVeh = c.getInt(7);
                    // When opened with the "Carrera" extra, the global vehicle type replaces the
                    // stored one.
                    if (getIntent().hasExtra("Carrera")) {
                        TVeh = Globales.getId_Tipo_Veh();
                    }

                    // Type 2 reads Motos and 3 reads Karts; 1 and any other value read Coches.
                    switch (TVeh) {
                        case 1:
                            sql = sql + "Coches";
                            break;
                        case 2:
                            sql = sql + "Motos";
                            break;
                        case 3:
                            sql = sql + "Karts";
                            break;
                        default:
                            sql = sql + "Coches";
                            break;
                    }
                    d = db.rawQuery(sql + " where id=" + c.getInt(6));
                    if (d.moveToFirst()) {
                        ((TextView) findViewById(R.id.LblTiempo1)).setText(d.getString(0) + " (" + d.getString(1) + ")");
                    }

                    d.close();
                }
                c.close();
                {
                    // Each Sesiones row is one stint. Ordering by Id makes stint numbers and group
                    // indexes follow insertion order.
                    c = db.rawQuery("SELECT Id, Fecha, tandas, Sesion FROM Sesiones where tandas IS NOT NULL and sesion_sesion=" + Sesion_Sesion + " order by Id");
                    String vuelta = getString(R.string.vuelta);
                    if (c.getCount() != 0) {
                        if (c.moveToFirst()) {
                            if (mGrupos == null) {
                                mGrupos = new ArrayList<ExpGrupo>();
                            }
                            mGrupos.clear();
                            if (mVueltas == null) {
                                mVueltas = new ArrayList<ExpChild>();
                            }
                            mVueltas.clear();
                            // aquí se recorre el cursor y se llenan los mGrupos
                            int i = 0;
                            do {
                                try {
                                    // The header time joins characters 8–9 and 10–11 of the Sesion
                                    // column with a colon.
                                    mGrupos.add(new ExpGrupo(getString(R.string.tanda) + " " + (i + 1),
                                            c.getString(3).substring(8, 10) + ":" + c.getString(3).substring(10, 12)));

                                    //Se rellena la tanda con las vueltas.
                                    JSONArray jsonArr = new JSONArray(c.getString(2));
                                    JSONObject jsonObj;
                                    ArrayList<Vuelta> tempVueltas = new ArrayList<Vuelta>();
                                    // Each JSON object must hold S1, S2, UT and VMAX. A missing
                                    // key throws JSONException and drops that stint's whole lap
                                    // list, because the ExpChild is added only after the loop.
                                    for (int index = 0; index < jsonArr.length(); index++) {
                                        jsonObj = jsonArr.getJSONObject(index);
                                        tempVueltas.add(new Vuelta(
                                                i,
                                                vuelta + " " + (index + 1),
                                                jsonObj.getLong("S1"),
                                                jsonObj.getLong("S2"),
                                                jsonObj.getLong("UT"),
                                                jsonObj.getDouble("VMAX")
                                        ));
                                    }
                                    mVueltas.add(new ExpChild(i,tempVueltas));
                                } catch (JSONException e) {
                                    mLog.SendLog("error json", e.toString());
                                }
                                // Incremented outside the try, so stint numbers and group indexes
                                // keep matching row positions even when a row fails to parse.
                                i++;
                            } while (c.moveToNext());
                        }
                    }
                    c.close();
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally{
                // An error part way through the rows still closes their cursor.
                if (c != null) c.close();
            }
            // The adapter must be built after all Vuelta objects exist, because the minimum and
            // maximum fields are passed by value here.
            lstOpciones = (ExpandableListView) findViewById(R.id.list_vuelta);
            adaptador = new NewAdapter(mGrupos, mVueltas, this, MinS1, MinS2, MinS3, MinUT, MaxVM, Unidad);
            lstOpciones.setAdapter(adaptador);

            // A sector that never got a positive value still holds the 999999999 start value and
            // adds nothing.
            ((TextView)findViewById(R.id.optimal)).setText(Globales.pasartiempo((MinS1<999999999?MinS1:0)+(MinS2<999999999?MinS2:0)+(MinS3<999999999?MinS3:0)));
		}
	}
    @SuppressLint("NewApi")
	public void Dialogo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            dialog = new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_DARK);
        } else {
            dialog = new AlertDialog.Builder(this);
        }
        dialog
        .setTitle(getString(R.string.Menu_atras_titulo) )
        .setCancelable(true)
                .setNegativeButton(R.string.Menu_atras_nuevatanda,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                finish();
                            }
                        })
        .setPositiveButton(R.string.Menu_atras_menu,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                        int whichButton) {
	    			Globales.setInicio(true);
	    			finish();
                }
	        });
	    dialog.show();
    }

    @Override
	public void onBackPressed() {
        if ( getIntent().hasExtra("Carrera")) {
    		Dialogo();
        }else{
			finish();
        }
	}
	private void requestNewInterstitial() {
	}
	/**
	 * Multiplies by the UNIT_MULTIPLIERS entry for the current unit option and by 1000.
	 */
	private static double convertSpeed2(double speed)
	{		
		return Globales.UNIT_MULTIPLIERS[Globales.getO_Unidad()]*1000*speed;
	}
    /**
     * Inner, non-static class: its constructor writes the enclosing activity's best-value fields.
     */
    public class Vuelta {
        private String Nombre;
        private long S1, S2, S3, Ut;
        private double Vmax;
        private int Grupo;
        public long getS3() {
            return S3;
        }
        public int getGrupo() {
            return Grupo;
        }
        public long getS1() {
            return S1;
        }
        public long getS2() {
            return S2;
        }
        public long getUt() {
            return Ut;
        }
        public String getNombre() { return Nombre; }
        public double getVmax() { return Vmax; }

        /**
         * s1 and s2 arrive as cumulative times from lap start, so sectors are differences.
         * Example: s1=30000, s2=65000, ut=100000 gives S1=30000, S2=35000, S3=35000.
         */
        public Vuelta (int grupo, String name, long s1, long s2, long ut, double vmax){
            S1 = s1;
            S2 = s2-s1; //Como el S2 esta sumado al S1, le resto el propio S1 para tener el tiempo real.
            S3 = ut-s2;
            // With no second split, everything after S1 counts as S2: s1=30000, s2=0, ut=90000
            // gives S2=60000, S3=0. With both splits 0, S2 is 0 and S3 is forced to 0.
            if (s2==0 && s1>0) {S2 = ut - s1; S3 = 0; } //Si el S2 es 0, el S2 se calcula desde el S1 hasta el tiempo total.
            else if (s2==0 && s1==0) { S3 = 0; }
            Ut = ut;

            Grupo = grupo;

            Nombre = name;

            if(Globales.getO_Unidad()==1){
			    Vmax = (convertSpeed2(vmax));
		    }else{
                Vmax = vmax;
            }

            // Only positive values count. Zeroed sectors from the cases above never become a best
            // time.
            if (S1<MinS1 && S1 >0) { MinS1 = S1; }
            if (S2<MinS2 && S2 >0) { MinS2 = S2; }
            if (S3<MinS3 && S3 >0) { MinS3 = S3; }
            if (Ut<MinUT && Ut >0) { MinUT = Ut; }
            if (Vmax>MaxVM && Vmax>0) { MaxVM = Vmax; }
        }
    }
}
