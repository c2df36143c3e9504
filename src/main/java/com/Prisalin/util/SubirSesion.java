/*
 * Uploads locally stored sessions to a web server as a background task. onPreExecute sums the
 * Vueltas of the given sessions and shows a horizontal progress dialog sized to that total.
 * doInBackground handles the sessions in order, getting a web session id for each. If none is
 * stored, it posts a make=3 form and saves the returned id. It then walks each tanda's JSON array
 * of laps, uploading each pending lap's zip through Subir_Fichero and writing the updated array
 * back. onProgressUpdate advances the dialog by one per lap. onPostExecute shows a result toast,
 * closes the dialog and notifies Tiempos.mRest.
 */
package com.Prisalin.util;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.Prisalin.Api;
import com.Prisalin.Globales;
import com.Prisalin.MyDb;
import com.Prisalin.R;
import com.Prisalin.Tiempos;
import com.loopj.android.http.RequestParams;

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
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubirSesion extends AsyncTask<Integer, Integer, Boolean> {

    /**
     * Static, so every constructor overwrites it, and all instances share the database from the
     * most recently created task.
     */
    private static MyDb db;
    private ProgressDialog SubirDiag;
    private ArrayList<String> Sesiones;
    private Context mContext;
    /**
     * When true, every lap is uploaded whatever its estado, and the tandas column is not rewritten
     * afterwards.
     */
    private boolean forzar = false;

    public SubirSesion(Context cont, ArrayList<String> sesiones, MyDb myDb) {
        mContext = cont;
        Sesiones = sesiones;
        db = myDb;
        forzar = false;
    }

    public SubirSesion(Context cont, ArrayList<String> sesiones, MyDb myDb, boolean forzarSesion) {
        mContext = cont;
        Sesiones = sesiones;
        db = myDb;
        forzar = forzarSesion;
    }

    @Override
    protected void onProgressUpdate(Integer... valores) {
        try {
            // Ignores the published value and adds one. Exceptions, for example from a dialog that
            // was never created, are caught and only printed.
            SubirDiag.setProgress(SubirDiag.getProgress() + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        try {
            if (result) {
                MessageBox(R.string.subida_correcta);
            } else {
                MessageBox(R.string.subida_incorrecta);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cerrar progreso
        try {
            if (SubirDiag.isShowing()) {
                SubirDiag.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Called whether the upload succeeded or failed.
        if (Tiempos.mRest != null)
            Tiempos.mRest.rest();
    }

    @SuppressLint("InlinedApi")
    protected void onPreExecute() {
        // For sessions ["12","15"] this builds "12, 15, ", and the substring to the last comma
        // leaves "12, 15" for the IN list. An empty list gives lastIndexOf of -1, and substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        String SESi = "";
        for (String ses : Sesiones) {
            SESi = SESi + ses + ", ";
        }

        // Rows with a null tandas column are left out, matching the rows that doInBackground later
        // reads. The summed lap count becomes the dialog's maximum.
        Cursor s = db.rawQuery("SELECT SUM(Vueltas) as Vueltas FROM Sesiones where sesion_sesion in (" + SESi.substring(0, SESi.lastIndexOf(",")) + ") and tandas IS NOT NULL");

        if (s.getCount() != 0) {
            if (s.moveToFirst()) {
                // progress dialog to notify user to wait for reply
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    SubirDiag = new ProgressDialog(mContext,
                            ProgressDialog.THEME_HOLO_DARK);
                } else {
                    SubirDiag = new ProgressDialog(mContext);
                }
                SubirDiag.setMessage(mContext.getString(R.string.Enviando_Datos));
                SubirDiag.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                SubirDiag.setCancelable(false);
                SubirDiag.setMax(s.getInt(0));
                SubirDiag.show();
            }
        }
        s.close();
    }


    protected Boolean doInBackground(Integer... IdSs) {

        // The first failing session returns false, and the sessions after it are not attempted.
        for (String Sesion_Sesion : Sesiones) {
            try {

                int sesionID = 0;
                String fecha = "";
                int veh = 0;
                int vehTipo = 0;
                int track = 0;
                int IdWeb = 0;
                int usertemp = 0;
                String Tanda = "";

                // OBTENGO INFORMACION GENERAL DE LA SESION
                Cursor s = db.rawQuery("SELECT id, veh, IdCir, vehTipo, IdWeb, Sesion, user FROM Sesiones where sesion_sesion=" + Sesion_Sesion + " and tandas IS NOT NULL order by id");
                if (s.getCount() != 0) {
                    if (s.moveToFirst()) {
                        fecha = s.getString(5);
                        veh = s.getInt(1);
                        vehTipo = s.getInt(3);
                        track = s.getInt(2);
                        usertemp = s.getInt(6);
                        do {
                            if (s.getInt(4) != 0) {
                                IdWeb = s.getInt(4);
                            }
                        } while (s.moveToNext() && IdWeb == 0);
                    }
                }
                s.close();
                mLog.SendLog("Id WEB", "" + IdWeb);

                // SI POSEE IDWEB NO EJECUTO EL SIMPLE
                if (IdWeb < 1) {
                    String resultado;
                    //create response handler
                    ResponseHandler<String> res = new BasicResponseHandler();
                    //http post
                    HttpPost httppost = new HttpPost(Globales.getPhpSesion());
                    HttpParams param = new BasicHttpParams();
                    HttpProtocolParams.setContentCharset(param, "UTF-8");
                    HttpConnectionParams.setConnectionTimeout(param, Globales.getTimeOut());
                    HttpConnectionParams.setSoTimeout(param, Globales.getTimeOut());
                    HttpConnectionParams.setTcpNoDelay(param, true);
                    DefaultHttpClient httpclient = new DefaultHttpClient(param);
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                    nameValuePairs.add(new BasicNameValuePair("make", "3"));
                    nameValuePairs.add(new BasicNameValuePair("user", usertemp + ""));
                    nameValuePairs.add(new BasicNameValuePair("veh", veh + ""));
                    nameValuePairs.add(new BasicNameValuePair("track", track + ""));
                    nameValuePairs.add(new BasicNameValuePair("gmt", "" + Globales.getGmt()));
                    nameValuePairs.add(new BasicNameValuePair("type", vehTipo + ""));
                    nameValuePairs.add(new BasicNameValuePair("mode", "3"));
                    nameValuePairs.add(new BasicNameValuePair("class", "1"));
                    nameValuePairs.add(new BasicNameValuePair("fecha", fecha));
                    nameValuePairs.add(new BasicNameValuePair("model", android.os.Build.MODEL));
                    nameValuePairs.add(new BasicNameValuePair("release", android.os.Build.VERSION.RELEASE));
                    String devicename = "-";
                    // The Bluetooth device name is sent only when the ServicioGPS preference is
                    // true, and "-" is sent otherwise.
                    if (mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getBoolean("ServicioGPS", false))
                        devicename = mContext.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).getString("nombre_dispositivo_bluetooth", "-");
                    nameValuePairs.add(new BasicNameValuePair("bluetooth", devicename));
                    nameValuePairs.add(new BasicNameValuePair("secret", "0"));

                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    resultado = httpclient.execute(httppost, res);
                    // Each session that needs a web id gets its own client, shut down right after
                    // its single request.
                    httpclient.getConnectionManager().shutdown();
                    mLog.SendLog("resultado de simple", resultado);

                    JSONObject jsonObj = new JSONObject(resultado);
                    if (jsonObj.getInt("sesion") > 0) {
                        IdWeb = jsonObj.getInt("sesion");
                        db.execSQL("UPDATE Sesiones SET IdWeb=" + IdWeb + " WHERE sesion_sesion=" + Sesion_Sesion);
                    } else {
                        return false;
                    }

                }
                // TENGO LA SESION EN LA WEB

                Cursor d = db.rawQuery("SELECT id,tandas,Estado,setup,id_Tanda,Sesion FROM Sesiones where sesion_sesion=" + Sesion_Sesion + " and tandas IS NOT NULL and user=" + usertemp + " order by id");

                if (d.getCount() != 0) {
                    mLog.SendLog("Son tantas tandas como", "" + d.getCount());
                    if (d.moveToFirst()) {

                        do {
                            mLog.SendLog("Proceso json Array tanda", d.getString(1) + "--Estado:" + d.getInt(2));
                            // The row id also names the folder and file of the lap zip in
                            // Subir_Fichero.
                            sesionID = d.getInt(0);
                            Tanda = d.getString(4);
                            JSONArray jsArray = null;
                            try {
                                jsArray = new JSONArray(d.getString(1));
                                mLog.SendLog("Json", jsArray.length() + "--" + jsArray.toString());
                                for (int i = 0; i < jsArray.length(); i++) {
                                    // Called once per lap, whether it is uploaded or skipped, so
                                    // the dialog can reach the Vueltas total.
                                    publishProgress(1);
                                    JSONObject jsonObj = jsArray.getJSONObject(i);

                                    // Only the string "false" matches here. A JSON boolean false
                                    // is a Boolean, not equal to the string, so that lap is
                                    // skipped unless forzar is set.
                                    if (jsonObj.get("estado").equals("false") || forzar) {
                                        mLog.SendLog("Json vuelta" + i, jsonObj.get("fecha").toString());

                                        int reintentos = 0;
                                        boolean Resultado = false;
                                        // Up to three attempts, with a 200 ms sleep after each
                                        // failure. For example, fail, fail, success sleeps twice
                                        // and then marks the lap.
                                        while (!Resultado && reintentos < 3) {
                                            Double fix = 0.0;
                                            if (jsonObj.has("fix")) {
                                                fix = jsonObj.getDouble("fix");
                                            }
                                            Resultado = Subir_Fichero(sesionID, jsonObj.getInt("vuelta"), jsonObj.getString("fecha"), d.getInt(3), d.getString(5), IdWeb, Tanda, fix);
                                            if (!Resultado) {
                                                reintentos++;
                                                mLog.SendLog("Espero", "Espero");
                                                Thread.sleep(200);
                                            }
                                        }

                                        // Marks the lap only in the in-memory array. After three
                                        // failures the method returns before this tanda's array is
                                        // written back, so laps already sent in it keep their old
                                        // estado in the database.
                                        if (Resultado) {
                                            jsArray.getJSONObject(i).put("estado", "true");
                                        } else {
                                            d.close();
                                            return false;
                                        }
                                    }
                                }
                                mLog.SendLog("resultado tanda", jsArray.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A tanda that can't be read is not marked uploaded.
                                d.close();
                                return false;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // The updated JSON is placed inside a quoted SQL literal, and Estado
                            // is set to 1 for this row.
                            if (!forzar) {
                                db.execSQL("UPDATE Sesiones SET tandas='" + jsArray.toString() + "', Estado=1 WHERE Id=" + d.getString(0) + "");
                            }

                        } while (d.moveToNext());
                    }
                }
                d.close();

            } catch (Exception e) {
                e.printStackTrace();
                mLog.SendLog("Subir Sesion Offline Error", e.toString());
                return false;
            }
        }
        return true;
    }

    public void MessageBox(String message) {
        Toast toast = Toast.makeText(mContext, message, Toast.LENGTH_LONG);
        toast.show();
    }

    public void MessageBox(int message) {
        Toast toast = Toast.makeText(mContext, mContext.getString(message), Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * For sesionID 7 and vuelta 3, the file read is <external storage>/Laps/7/7-3.zip. The caller
     * retries while this returns false.
     */
    public boolean Subir_Fichero(int sesionID, int vuelta, String fecha, int Ssetup, String TLocal, int iWeb, String TTanda, Double fix) {

        SyncRequestFuture client = new SyncRequestFuture();
        client.setTimeout(Globales.getTimeOut());

        String Filein = Environment.getExternalStorageDirectory().getPath() + "/Laps/" + sesionID + "/" + sesionID + "-" + vuelta + ".zip";
        String urlServer = Globales.getPhpSesion();

        RequestParams paramet = new RequestParams();

        File myFile = new File(Filein);
        // A file that Api.isValidZIP rejects returns true, so the caller marks that lap as
        // uploaded without sending anything.
        if (!Api.isValidZIP(myFile)) {
            return true; //Mission Completed
        }
        try {
            paramet.put("file", myFile);
        } catch (FileNotFoundException e1) {

            mLog.SendLog("File", "No encontrado");
            return false;
        }
        paramet.put("lap", vuelta + "");
        paramet.put("session", iWeb + "");
        paramet.put("make", "4");
        paramet.put("gmt", "" + Globales.getGmt());
        paramet.put("fecha", fecha + "");
        paramet.put("setup", Ssetup + "");
        paramet.put("tanda_local", TLocal + "");
        paramet.put("tanda", TTanda);
        // Three decimals with any comma replaced by a dot, so 1.5 is sent as "1.500" even in
        // comma-decimal locales.
        paramet.put("fix", String.format("%.3f", fix).replace(",", "."));

        // Waits up to the global timeout plus 15000 ms for the reply.
        String Result = client.post(urlServer, paramet, (Globales.getTimeOut() + 15000));
        mLog.SendLog("Menu Respuesta", Result);

        boolean Resultado = false;
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(Result);
            // A sesion above 0, -555 or -6 counts as success. Any other value, or a reply that
            // isn't valid JSON, returns false.
            if (jsonObj.getInt("sesion") > 0 || jsonObj.getInt("sesion") == -555 || jsonObj.getInt("sesion") == -6) {
                Resultado = true;
            }
        } catch (JSONException e) {
        }
        return Resultado;
    }
}
