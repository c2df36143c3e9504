/*
 * Shows circuits from the local database in an expandable list, grouped into sections and
 * countries, and refreshes that data from a remote server when the user pulls the list. onCreate
 * reads the stored circuit version and update stamp. A worker thread then runs Llenar_Datos and
 * setRefrescoLista and posts ejecuto, so FinCargaGeneral runs on the UI thread, installs the
 * adapter and starts an automatic refresh. Llenar_Datos rebuilds the static lists Paises and
 * datos, which stay index-aligned: group i has the title Paises.get(i) and the rows datos.get(i).
 * GetDataTask applies the server's changes in one transaction and, on success, rebuilds the lists.
 * Tapping a circuit records it as recent, stores its id and closes the activity.
 */
package com.Prisalin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.pull.PullToRefreshBase;
import com.Prisalin.pull.PullToRefreshExpandableListView;
import com.Prisalin.util.mLog;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class Circuito extends Activity {
	/**
	 * Static handle taken from ApplicationController in onCreate and shared by the loading code,
	 * the sync task and the click handler.
	 */
	private static MyDb db;
	String resultado;
	/**
	 * Local version of the circuit data. It is sent to the server as "version", compared with the
	 * reply's "ver", and replaced by that value after a successful sync.
	 */
	int databasecir;
	Dialog dialog;
	Display display;
	/**
	 * Refresh state: 0 after a failed sync, 1 after a successful one, -1 while a task runs, and 3
	 * once onPostExecute has handled the result. onRefresh starts a new task only when the value
	 * is above 2.
	 */
	int resul;
	/**
	 * Text shown as the last-update label. FinCargaGeneral treats the value "0" as "no label to
	 * show".
	 */
	String Fecha_Update;
	/**
	 * Group titles. Each entry matches the list of rows at the same index in datos.
	 */
	private static ArrayList<String> Paises;
	private static ArrayList<ArrayList<TitularCircuito>> datos;
	/**
	 * Scratch lists that Llenar_Datos fills before copying them into datos and Paises.
	 */
	private static ArrayList<ArrayList<TitularCircuito>> datosTemp;
	private static ArrayList<String> mPaisesTemp;
	PullToRefreshExpandableListView lstOpciones;
	ImageButton Filtro;
	EditText FiltroTexto;
	BaseExpandableListAdapter adaptador;

	ImageView splash;
	ImageView splash2;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		mLog.SendLog("Empieza interface", "Circuitos");
		// Keeps the keyboard hidden until the user taps the filter field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		display = wm.getDefaultDisplay();
		resul = 0;
		setContentView(R.layout.lista_circuitos);
		FiltroTexto = (EditText) findViewById(R.id.editText1);
		Filtro = (ImageButton) findViewById(R.id.button1);
		lstOpciones = (PullToRefreshExpandableListView) findViewById(R.id.LstOpciones1);
		db = ApplicationController.getInstance().getDatabase();
		// Only the Usuario row with id 1 is read. If that row is missing, databasecir stays 0.
		Cursor r = db.rawQuery("SELECT vercircuitos, fecha_up_cir FROM Usuario WHERE id=1");
		if (r.moveToFirst()) {
			databasecir = r.getInt(0);
			Fecha_Update = r.getString(1);
		}
		r.close();

		// The Handler is created here on the UI thread, so ejecuto runs on the UI thread even
		// though the worker thread posts it.
		final Handler handler = new Handler();
		Thread th = new Thread(new Runnable() {
			public void run() {
				Llenar_Datos();
				setRefrescoLista();
				handler.post(ejecuto);
			}
		});
		th.setPriority(Thread.NORM_PRIORITY);
		th.start();
		Filtro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Llenar_Datos();
				// no adapter before the first load ends: the one FinCargaGeneral then sets shows these lists
				if (adaptador != null) {
					adaptador.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Synchronized so that the worker thread, the filter button and onPostExecute cannot fill the
	 * scratch lists at the same time. Groups are built in this order: the user's own circuits
	 * (extra1 equal to the user id), only if there are any; the recent circuits, only if there are
	 * any; then one group per country with extra1='A'. Example: 2 own circuits, no recent ones and
	 * countries Italy and Spain give Paises = [own, Italy, Spain], with datos holding 2 rows and
	 * then each country's rows.
	 */
	private synchronized void Llenar_Datos(){
		Cursor g = null, f = null, c = null;
		try{
			String sqlPropios="SELECT Id, Name, (CASE WHEN Layout='' THEN '"+
					getString(R.string.layout_cir_null)+"' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country FROM Circuitos "
					+ "WHERE extra1='"+ Globales.getId_Usuario() +"' ORDER BY Name"  ;
			// '-----' is replaced by each country name below
			String sqlTodos ="SELECT Id, Name, (CASE WHEN Layout='' THEN '"+
					getString(R.string.layout_cir_null)+"' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country FROM Circuitos "
					+ "WHERE Country='-----' AND extra1='A' ORDER BY Name";
			String sqlPaises="SELECT DISTINCT Country FROM Circuitos WHERE extra1='A' ORDER BY Country";
			String sqlUltimos="SELECT Circuitos.Id, Name, (CASE WHEN Layout='' THEN '"+
					getString(R.string.layout_cir_null)+"' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country FROM Circuitos "
					+ "inner join ultimos on Circuitos.id=ultimos.idcir WHERE (extra1='A' OR extra1='"+Globales.getId_Usuario()+"') order by ultimos.id desc";

			// The filter applies only from 3 characters on. Typing "Mon" matches Search LIKE
			// '%Mon%'. With 1 or 2 characters a message is shown and the unfiltered queries run.
			// Single quotes are doubled so that the text stays inside the SQL literal.
			if (FiltroTexto.getText().length() > 2) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(FiltroTexto.getWindowToken(), 0);
				String filtro = FiltroTexto.getText().toString().replace("'", "''");
				sqlPropios = "SELECT Id, Name, (CASE WHEN Layout='' THEN '"+
						getString(R.string.layout_cir_null)+"' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country FROM Circuitos "
						+ "WHERE Search LIKE '%"+ filtro +"%' AND extra1='"+ Globales.getId_Usuario() +"' ORDER BY Name" ;
				sqlPaises="SELECT DISTINCT Country FROM Circuitos "
						+ "WHERE Search LIKE '%"+ filtro +"%' AND extra1='A' ORDER BY Country" ;
				sqlTodos ="SELECT Id, Name, (CASE WHEN Layout='' THEN '"+
						getString(R.string.layout_cir_null)+"' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country FROM Circuitos "
						+ "WHERE Search LIKE '%"+ filtro +"%' AND Country='-----' AND extra1='A' ORDER BY Name";
				sqlUltimos="SELECT Circuitos.Id, Name, (CASE WHEN Layout='' THEN '"+
						getString(R.string.layout_cir_null)+"' ELSE Layout END) as mLayout, Long, Clock, Ciudad, Country FROM Circuitos "
						+ "inner join ultimos on Circuitos.id=ultimos.idcir WHERE Search LIKE '%"+ filtro +"%' AND (extra1='A' OR extra1='"+Globales.getId_Usuario()+"') order by ultimos.id desc";
			}else if (FiltroTexto.getText().length() > 0){
				Toast.makeText(this, getString(R.string.Introduce), Toast.LENGTH_LONG).show();
			}


			// The scratch lists are created on first use and emptied on later calls.
			if(datosTemp==null){
				datosTemp=new ArrayList<ArrayList<TitularCircuito>>();
			}else{
				datosTemp.clear();
			}
			if(mPaisesTemp==null){
				mPaisesTemp=new ArrayList<String>();
			}else{
				mPaisesTemp.clear();
			}
			// Column 4 (Clock) is parsed as a byte. A non-numeric value, or one outside -128..127,
			// throws and jumps to the catch, so datos and Paises keep their previous content.
			g=db.rawQuery(sqlPropios);
			if (g.moveToFirst()){
				ArrayList<TitularCircuito> Temp1=new ArrayList<TitularCircuito>();
				mPaisesTemp.add(getString(R.string.mis_circuitos));
				do {
					Temp1.add(new TitularCircuito(g.getString(0), g.getString(1),
							g.getString(2), g.getString(3),
							Byte.parseByte(g.getString(4)), g.getString(5)));
				} while (g.moveToNext());
				datosTemp.add(Temp1);
			}
			g.close();

			// Recent circuits come from the join with ultimos, newest first, and include both
			// public circuits and the user's own.
			g=db.rawQuery(sqlUltimos);
			if (g.moveToFirst()){
				ArrayList<TitularCircuito> Temp2=new ArrayList<TitularCircuito>();
				mPaisesTemp.add(getString(R.string.circuitos_ultimos));
				do {
					Temp2.add(new TitularCircuito(g.getString(0), g.getString(1),
							g.getString(2), g.getString(3),
							Byte.parseByte(g.getString(4)), g.getString(5)));
				} while (g.moveToNext());
				datosTemp.add(Temp2);
			}
			g.close();

			// Each country runs its own query on the same template. A country group is added even
			// when its query returns no rows, which keeps titles and lists aligned.
			f = db.rawQuery(sqlPaises);
			if (f.moveToFirst()) {
				do {
					mPaisesTemp.add(f.getString(0));
					ArrayList<TitularCircuito> Temp=new ArrayList<TitularCircuito>();
					c = db.rawQuery(sqlTodos.replace("-----", f.getString(0).replace("'", "''")));
					if (c.moveToFirst()) {
						do {
							Temp.add(new TitularCircuito(c.getString(0), c.getString(1),
									c.getString(2), c.getString(3),
									Byte.parseByte(c.getString(4)), c.getString(5)));
						} while (c.moveToNext());
					}
					datosTemp.add(Temp);
					c.close();
				} while (f.moveToNext());
			}
			f.close();

			// The finished lists are copied in one step, so the adapter never sees a half-built
			// set. The copies are shallow and share the inner row lists, which stay valid because
			// only the outer scratch lists are cleared.
			datos=(ArrayList<ArrayList<TitularCircuito>>) datosTemp.clone();
			Paises=(ArrayList<String>) mPaisesTemp.clone();
			datosTemp.clear();
			mPaisesTemp.clear();
			datosTemp=null;
			mPaisesTemp=null;
		} catch (Exception e) {
			// On any failure, every cursor that was opened is closed and the previous data remains
			// shown.
			for (Cursor k : new Cursor[] {g, f, c}) {
				if (k != null) {
					k.close();
				}
			}
			mLog.SendLog("Error normal", e.toString());
		}
	}

	/**
	 * Reads the static datos and Paises at each call. Replacing those lists and calling
	 * notifyDataSetChanged is therefore enough to redraw the list.
	 */
	public class AdaptadorTitulares extends BaseExpandableListAdapter {
		@Override
		public TitularCircuito getChild(int groupPosition, int childPosition) {
			return datos.get(groupPosition).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just the positions within the group.
			return childPosition;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return datos.get(groupPosition).size();
		}

		@SuppressLint("InflateParams")
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View item = convertView;
			// A new row view is inflated only when there is no recycled one. The font is loaded
			// from assets for each new row, and the child views are cached in a ViewHolder stored
			// in the tag.
			if (item == null) {
				holder = new ViewHolder();
				item = getLayoutInflater().inflate(R.layout.listcir_titular, null);
				final Typeface arial = Typeface.createFromAsset(getAssets(), "arial.ttf");
				holder.titulo = (TextView) item.findViewById(R.id.LblNombre);
				holder.titulo.setTypeface(arial);
				holder.Layo = (TextView) item.findViewById(R.id.LblPais);
				holder.Layo.setTypeface(arial);
				holder.longitud = (TextView) item.findViewById(R.id.LblMetros);
				holder.longitud.setTypeface(arial);
				holder.Ciudad = (TextView) item.findViewById(R.id.Ciudad);
				holder.Ciudad.setTypeface(arial);
				holder.Sentido = (ImageView) item.findViewById(R.id.imageView1);
				item.setTag(holder);
			} else {
				holder = (ViewHolder) item.getTag();
			}
			holder.Ciudad.setText((datos.get(groupPosition).get(childPosition).getCiudad()));
			// The length text gets a unit suffix, for example "4655" becomes "4655 m.".
			holder.longitud.setText((datos.get(groupPosition).get(childPosition).getLongi() + " m."));
			holder.titulo.setText((datos.get(groupPosition).get(childPosition).getTitulo()));
			holder.Layo.setText((datos.get(groupPosition).get(childPosition).getLayou()));
			// getDirecc is true when Clock was 0, which shows the right arrow. Any other value
			// shows the left arrow.
			if (datos.get(groupPosition).get(childPosition).getDirecc()) {
				holder.Sentido.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fle_derecha));
			} else {
				holder.Sentido.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fle_izq));
			}

			return (item);
		}

		@Override
		public Object getGroup(int groupPosition) {
			return Paises.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return Paises.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Builds a new bold 20sp header each time. Its height and its left padding both come from
		 * the same dimension resource.
		 */
		public TextView getGenericView() {
			TextView textView = new TextView(Circuito.this);
			textView.setPadding(getResources().getDimensionPixelSize(R.dimen.tamano_titulo_lista), 0, 0, 0);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.tamano_titulo_lista));
			textView.setLayoutParams(lp);
			textView.setTextColor(getResources().getColor(R.color.textcolor_normal));
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			textView.setTypeface(null, Typeface.BOLD);
			textView.setTextSize(20);
			return textView;
		}

		@Override
		public synchronized View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			TextView textView = getGenericView();
			try{
				textView.setText(Paises.get(groupPosition));
			} catch (Exception e) {
			}
			return textView;
		}

		@Override
		public boolean isChildSelectable(int groupPositon, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}
		@Override
		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}
	}

	private class GetDataTask extends AsyncTask<String, Void, String> {
		@SuppressLint("SimpleDateFormat")
		@Override
		protected String doInBackground(String... param) {
			try {
				ResponseHandler<String> res = new BasicResponseHandler();
				HttpPost httppost = new HttpPost(param[0]);
				HttpParams params = new BasicHttpParams();
				HttpProtocolParams.setContentCharset(params, "UTF-8");
				HttpConnectionParams.setConnectionTimeout(params, Globales.getTimeOut());
				HttpConnectionParams.setSoTimeout(params, Globales.getTimeOut());
				HttpConnectionParams.setTcpNoDelay(params, true);
				DefaultHttpClient httpclient = new DefaultHttpClient(params);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				nameValuePairs.add(new BasicNameValuePair("api", "" + Globales.getApi()));
				nameValuePairs.add(new BasicNameValuePair("lang", "" + Globales.getIdioma()));
				nameValuePairs.add(new BasicNameValuePair("userid", "" + Globales.getId_Usuario()));
				nameValuePairs.add(new BasicNameValuePair("version", "" + databasecir));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				resultado = httpclient.execute(httppost, res);
				resultado = Api.decryptCompress(resultado);
				resultado = new String(resultado.getBytes(), "UTF-8");
				JSONObject mJson = new JSONObject(resultado);
				resultado = null;

				mLog.SendLog("Version Database", "" + databasecir);
				db.beginTransaction();
				// Shared circuits change only when the server version is newer. "del" is a
				// comma-separated id list, so "12, 40" deletes ids "12" and "40" after trimming.
				// "ofi" is an array of SQL statements, run in order.
				if (mJson.getInt("ver") > databasecir) {
					if (!mJson.getString("del").equals("")) {
						for (String mId : mJson.getString("del").split(",")) {
							db.execSQL("DELETE FROM Circuitos WHERE Id=?", new Object[] {mId.trim()});
						}
					}
					if (!mJson.getString("ofi").equals("")) {
						JSONArray mInstrucciones = mJson.getJSONArray("ofi");
						for (int i = 0; i < mInstrucciones.length(); i++) {
							mLog.SendLog("intruccion " + i, mInstrucciones.get(i).toString());
							db.execSQL(mInstrucciones.get(i).toString());
						}
					}
				}
				// The user's own circuits are replaced whatever the version: all are deleted, then
				// the "pro" statements are run.
				db.execSQL("DELETE FROM Circuitos WHERE extra1 = '" + Globales.getId_Usuario() + "'");
				if (!mJson.getString("pro").equals("")) {
					JSONArray mInstrucciones = mJson.getJSONArray("pro");
					for (int i = 0; i < mInstrucciones.length(); i++) {
						db.execSQL(mInstrucciones.get(i).toString());
					}
				}
				// The new version and timestamp are saved in Usuario and in memory.
				// setTransactionSuccessful comes last, so an exception at any earlier step skips
				// it and leaves resul at 0.
				SimpleDateFormat formato2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				Fecha_Update=formato2.format(new Date());
				db.execSQL("UPDATE Usuario SET vercircuitos="+mJson.getInt("ver")+", fecha_up_cir='"+Fecha_Update+"' WHERE id=1");
				databasecir=mJson.getInt("ver");
				db.setTransactionSuccessful();
				resul = 1;
			} catch (Exception e) {
				db.inTransaction();
				resul = 0;
				mLog.SendLog("Error Actualizacion", e.toString());
				e.printStackTrace();
			}
			return (null);
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				switch (resul) {
				// On failure the pull label turns red with an error text for 2 seconds, and then
				// the refresh ends and the label colour is reset.
				case 0:
					((TextView) findViewById(R.id.pull_to_refresh_text)).setTextColor(Color.RED);
					((TextView) findViewById(R.id.pull_to_refresh_text)).setText(getString(R.string.pull_to_refresh_pull_label_error));
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							lstOpciones.onRefreshComplete();
							((TextView) findViewById(R.id.pull_to_refresh_text)).setTextColor(Color.WHITE);
						}
					}, 2000);
					break;
				// On success, execution continues into case 2, so the refresh also ends and the
				// adapter redraws from the rebuilt lists.
				case 1:
					// the list is rebuilt here, on the UI thread: from doInBackground the filter's Toast
					// (1-2 characters) threw and left the list without what the refresh brought
					Llenar_Datos();
					lstOpciones.setLastUpdatedLabel(Fecha_Update);
				case 2:
					lstOpciones.onRefreshComplete();
					Circuito.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adaptador.notifyDataSetChanged();
						}
					});
				}
				// Marks the result as handled so that the next pull can start a new task.
				resul = 3;
			} catch (Exception e) {
				mLog.SendLog("Error controlado", "No necesario actuar");
			}
		}
	}

	/**
	 * resul=-1 is set before each task starts. This refuses new pulls until onPostExecute sets
	 * resul back to 3.
	 */
	public void setRefrescoLista() {
		lstOpciones.setDisableScrollingWhileRefreshing(false);
		lstOpciones.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				if (resul>2){
					resul=-1;
					new GetDataTask().execute(new String[] {"https://api.circuitos.example/ceo/api/tracks_m.php"});
				}
			}
		});

		lstOpciones.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public synchronized boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,long id) {
				// When no "UltimoCar" preference has been saved (default 0), the Previo screen is
				// opened before this one closes.
				boolean mIrPrevio=false;
				SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
				if (prefs.getInt("UltimoCar", 0)==0){
					mIrPrevio=true;
				}
				SharedPreferences.Editor mEditor = prefs.edit();
				// The circuit id is stored in preferences as an int.
				mEditor.putInt("UltimoCir", (int) datos.get(groupPosition).get(childPosition).getId());
				mEditor.commit();
				// Deleting and then inserting moves the circuit to the newest id. The third
				// statement keeps only ids no more than 10 below the maximum. Example: with a
				// maximum of 25, ids 15 to 25 remain.
				db.execSQL("DELETE from Ultimos WHERE idCir =" +datos.get(groupPosition).get(childPosition).getId() );
				db.execSQL("INSERT INTO Ultimos (IdCir) VALUES ("+datos.get(groupPosition).get(childPosition).getId() +")");
				db.execSQL("DELETE from Ultimos WHERE id <((SELECT MAX(id) from Ultimos)-10)");

				if(mIrPrevio){
					startActivity(new Intent(getBaseContext(), Previo.class));
				}



				// The list closes after each selection, whether or not Previo was opened.
				finish();
				return false;
			}
		});
	}

	/**
	 * Posted by the loading thread so that FinCargaGeneral runs on the UI thread.
	 */
	final Runnable ejecuto = new Runnable() {
		public void run() {
			FinCargaGeneral();
		}
	};

	/**
	 * The adapter is set right away over the lists that are already loaded. After 500 ms the
	 * refresh indicator is shown and a sync starts with resul at -1, so that sync always finds an
	 * adapter to notify. CircuitosTabs.PararCarga is posted separately, and the date label is set
	 * unless the stamp is "0".
	 */
	public void FinCargaGeneral() {
		Handler mHandler0 = new Handler();
		mHandler0.postDelayed(new Runnable() {
			@Override
			public void run() {
				lstOpciones.setRefreshing();
				resul=-1;
				new GetDataTask().execute(new String[] {"https://api.circuitos.example/ceo/api/tracks_m.php"});
			}}, 500);
		Handler mHandler = new Handler();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				CircuitosTabs.PararCarga();
			}
		});
		adaptador = new AdaptadorTitulares();
		lstOpciones.setAdapter(adaptador);
		if (!Fecha_Update.equals("0")) {
			lstOpciones.setLastUpdatedLabel(Fecha_Update);
		}
	}

	/**
	 * Cache of the views in one row, stored as that row's tag.
	 */
	static class ViewHolder {
		TextView Layo, titulo, longitud, Ciudad;
		ImageView Sentido;
	}

	/**
	 * One circuit row: id, name, layout, length, city and turning direction.
	 */
	class TitularCircuito {
		private long id;
		private String Ciudad, titulo, longi, Layou;
		private boolean direc;
		/**
		 * idd must be numeric, or Long.parseLong throws. A bi value of 0 gives direc true and any
		 * other value gives false.
		 */
		public TitularCircuito(String idd, String tit, String lay, String lon,byte bi, String ciu) {
			this.id = Long.parseLong(idd);
			this.titulo = tit;
			this.Layou = lay;
			this.longi = lon;
			this.Ciudad = ciu;
			if (bi == 0) {
				this.direc = true;
			} else {
				this.direc = false;
			}
		}

		public String getTitulo() {
			return this.titulo;
		}

		public String getCiudad() {
			return this.Ciudad;
		}

		public long getId() {
			return this.id;
		}

		public String getLayou() {
			return this.Layou;
		}

		public String getLongi() {
			return this.longi;
		}

		public boolean getDirecc() {
			return this.direc;
		}
	}
}
