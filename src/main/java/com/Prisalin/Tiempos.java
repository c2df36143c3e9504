/*
 * Lists the current user's recorded sessions. It first deletes Sesiones rows with fewer than one
 * lap, then groups the remaining rows by sesion_sesion into TitularTiempos items.
 * AdaptadorTitulares shows those items from the shared datos list. Tapping an item whose estado is
 * not 1 asks whether to upload it through SubirSesion; answering no, or tapping an item with
 * estado 1, opens TiemposVuelta with the session id. A long-press context menu either deletes a
 * session's lap folders on external storage and its rows, or uploads it. The activity also asks
 * for write-storage permission and finishes if it is refused, loads a banner ad only when VERSION
 * is 0, and publishes mRest so other code can recreate it.
 */
package com.Prisalin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Prisalin.util.SubirSesion;
import com.Prisalin.util.mLog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class Tiempos extends Activity {

	/**
	 * Shared by onCreate, the upload calls and the context-menu delete.
	 */
	private static MyDb db;
	/**
	 * The adapter's backing list; it stays null when no sessions were found.
	 */
	private ArrayList<TitularTiempos> datos;
	private AdView adView;
	private AdaptadorTitulares adaptador;
	/**
	 * Replaced on each onCreate; calling rest() recreates the current instance.
	 */
	public static tiemposReset mRest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ApplicationController.getInstance().setLeng();
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An idioma of -1 closes the activity before any layout or data is loaded.
		if (Globales.getIdioma() == -1) {
			finish();
		} else {

			setContentView(R.layout.lista_tiempos);
			// Anuncios
			if (Globales.getVERSION() == 0) {

				adView = (AdView) findViewById(R.id.Anuncio);
				AdRequest adRequest = new AdRequest.Builder().build();
				// Start loading the ad in the background.
				adView.loadAd(adRequest);
			} else {
				// This local variable hides the field, which stays null, so onResume, onPause and
				// onDestroy skip the ad.
				AdView adView = (AdView) findViewById(R.id.Anuncio);
				adView.setVisibility(View.GONE);
			}

			try {
				db = ApplicationController.getInstance().getDatabase();
				db.execSQL("Delete from Sesiones where Vueltas<1");
				// One row per session, newest sesion_sesion first: best time is min(MejorT), laps
				// is sum(Vueltas), and Estado is the lowest among its rows, so a session shows 1
				// only when no row is below 1.
				Cursor c = db.rawQuery("SELECT Nombre, Fecha, min(MejorT) as MejorT, sum(Vueltas) as Vueltas, sesion_sesion, min(Estado) as Estado FROM Sesiones where Vueltas>0 and tandas IS NOT NULL and user = "
						+ Globales.getId_Usuario() + " group BY sesion_sesion order by sesion_sesion desc");
				mLog.SendLog("Lineas de Vueltas", c.getCount() + "");

				if (c.getCount() != 0) {

					datos = new ArrayList<TitularTiempos>();
					if (c.moveToFirst()) {
						do {
							// MejorT is kept as a string and parsed in getView; sesion_sesion is
							// parsed to the int id in TitularTiempos.
							datos.add(new TitularTiempos(c.getString(0), c.getString(1), c.getString(2),
									c.getInt(3) + "", c.getString(4), c.getInt(5)));
						} while (c.moveToNext());
					}

					adaptador = new AdaptadorTitulares(this);

					ListView lstOpciones = (ListView) findViewById(R.id.LstOpciones);
					lstOpciones.setAdapter(adaptador);

					lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@SuppressLint("NewApi")
						public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long id) {

							if (datos.get(position).getEstado() != 1) {
								AlertDialog.Builder Aviso;
								// The themed builder constructor needs API 11 or later.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									Aviso = new AlertDialog.Builder(Tiempos.this,
											AlertDialog.THEME_HOLO_DARK);
								} else {
									Aviso = new AlertDialog.Builder(Tiempos.this);
								}

								Aviso.setTitle(R.string.Tiempos_dialog_sibir_titulo)
										.setMessage(R.string.Tiempos_dialog_sibir_texto).setCancelable(true)
										.setPositiveButton(R.string.Tiempos_dialog_sibir_si,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog_g, int whichButton) {

														dialog_g.dismiss();
														ArrayList<String> Sesiones = new ArrayList<String>();

														Sesiones.add(datos.get(position).getId() + "");

														// Uploads just the tapped session's id.
														new SubirSesion(Tiempos.this, Sesiones, db)
																.execute(0);
													}
												})
										.setNegativeButton(R.string.Tiempos_dialog_sibir_no,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog_g, int whichButton) {
														dialog_g.dismiss();

														Intent myIntent = new Intent(Tiempos.this, TiemposVuelta.class);
														myIntent.putExtra("Id", datos.get(position).getId());
														startActivity(myIntent);
													}
												});

								Aviso.show();

							} else {
								Intent myIntent = new Intent(Tiempos.this, TiemposVuelta.class);
								myIntent.putExtra("Id", datos.get(position).getId());
								startActivity(myIntent);
							}
						}
					});

					lstOpciones.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long id) {
							// Returning false leaves the long press unconsumed, so the context
							// menu registered below opens.
							return false;
						}
					});

					registerForContextMenu(lstOpciones);
				} else {
					// With no sessions, the list gets no adapter and a toast is shown instead.
					MessageBox(getString(R.string.Tiempos_no_disponibles));
				}
				c.close();

				TextView tv = (TextView) findViewById(R.id.textView1);
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Globales.getURLlogin("s")));
						startActivity(i);

					}
				});

			} catch (Exception e) {
				mLog.SendLog("Tiempos", "Error al cargar la base de datos");

			}

			// Comprobar permisos escritura a disco
			int hasStoragePermission = ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// Request code 110 is matched in onRequestPermissionsResult. When no rationale is due,
			// the app's own OK/Cancel dialog appears before the request; otherwise the request is
			// made directly.
			if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

					Api.showMessageOKCancel(getString(R.string.need_storage), Tiempos.this,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									ActivityCompat.requestPermissions(Tiempos.this,
											new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 110);
								}
							});

				} else {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 110);
				}
			}

			mRest = new tiemposReset() {

				@Override
				public void rest() {
					Tiempos.this.recreate();

				}
			};
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {

		case 110: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// Correcto

			} else {

				finish();
			}
		}
		}
	}

	public interface tiemposReset {
		public void rest();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// Item ids are the array indices, and onContextItemSelected handles only 0 (delete) and 1
		// (upload).
		if (v.getId() == R.id.LstOpciones) {

			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle(datos.get(info.position).getTitulo());
			String[] menuItems;
			SharedPreferences prefs = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);

			// Opciones extendidas
			if(prefs.getBoolean("opciones_extendidas", false)){
				
				menuItems = getResources().getStringArray(R.array.menuTiemposEX);
				
			}else{
			
				menuItems = getResources().getStringArray(R.array.menuTiempos);
				
			}
			
			for (int i = 0; i < menuItems.length; i++) {
				// Each item's id and order are both its index in the string array.
				menu.add(android.view.Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {

			// Eliminar datos sdcard
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			try {
				Cursor e;
				boolean ok = true;
				// Seleccionar todas las vueltas de la sesion
				e = db.rawQuery("SELECT id FROM Sesiones WHERE sesion_sesion=" + datos.get(info.position).getId());
				if ((e.getCount() != 0) && e.moveToFirst()) {
					do {
						if (!Globales.deleteDirectory(new File(
								Environment.getExternalStorageDirectory().getPath() + getString(R.string.Ruta_Laps)
										+ e.getInt(0)))) {
							ok = false;
						}
					} while (e.moveToNext());
				}
				e.close();
				// Eliminar vueltas
				db.execSQL("DELETE FROM Sesiones WHERE sesion_sesion=" + datos.get(info.position).getId());
				// Actualizar lista
				datos.remove(info.position);
				adaptador.notifyDataSetChanged();

				if (ok) {
					MessageBox(getString(R.string.Datos_Eliminados_Vuelta));
				} else {

					MessageBox(getString(R.string.Datos_Eliminados_Vuelta_Errores));
				}

			} catch (Exception e) {
				mLog.SendLog("Tiempos, error al eliminar datos Sdcard", e.toString());
			}
		}
			break;
		case 1: {

			// Subir sesion
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

			ArrayList<String> Sesiones = new ArrayList<String>();

			Sesiones.add(datos.get(info.position).getId() + "");

			
			// Uploads the session the same way as the tap dialog does, with an extra true
			// argument.
			new SubirSesion(Tiempos.this, Sesiones, db, true).execute(0);
		}
			break;
		}

		// Returns true for every item id, including ids with no case here.
		return true;
	}
	
	class AdaptadorTitulares extends ArrayAdapter<TitularTiempos> {

		Activity context;

		AdaptadorTitulares(Activity context) {
			// Built over datos itself, so later edits to datos show up after notifyDataSetChanged.
			super(context, R.layout.listitem_titular, datos);
			this.context = context;
		}

		@SuppressLint({ "DefaultLocale", "InflateParams" })
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;

			ViewHolder holder;

			// New rows are inflated and their views cached in a ViewHolder; recycled rows reuse
			// the cached holder.
			if (item == null) {
				item = context.getLayoutInflater().inflate(R.layout.listitem_titular, null);

				holder = new ViewHolder();
				holder.titulo = (TextView) item.findViewById(R.id.LblNombre);
				holder.subtitulo = (TextView) item.findViewById(R.id.LblFecha);
				holder.tiempo = (TextView) item.findViewById(R.id.LblTiempo);
				holder.vueltas = (TextView) item.findViewById(R.id.LblVueltas);
				holder.estado = (ImageView) item.findViewById(R.id.imageView1);

				item.setTag(holder);
			} else {
				holder = (ViewHolder) item.getTag();
			}

			holder.titulo.setText(datos.get(position).getTitulo());
			holder.subtitulo.setText(datos.get(position).getSubtitulo());

			// MejorT is in milliseconds; e.g. 83456 gives 83 s, so 1 min and 23 s, plus 456 ms,
			// shown as " 1:23.456".
			int tie = Integer.parseInt(datos.get(position).getTiempo());
			int seconds = tie / 1000;
			int minutes = seconds / 60;
			seconds %= 60;

			holder.tiempo.setText(String.format(" %d:%02d.%03d", minutes, seconds, tie % 1000));

			holder.vueltas.setText(datos.get(position).getVuelta() + " " + getString(R.string.Tiempo_Vueltas));

			// Estado
			if (datos.get(position).getEstado() == 1) {
				// Estado 1 shows noti_active1, and any other value shows noti.
				holder.estado.setImageResource(R.drawable.noti_active1);
			} else {
				holder.estado.setImageResource(R.drawable.noti);
			}

			return (item);
		}
	}

	static class ViewHolder {
		TextView titulo;
		TextView subtitulo;
		TextView tiempo;
		TextView vueltas;
		ImageView estado;
	}

	public class TitularTiempos {

		private String titulo, subtitulo, tiempo, vueltas;
		private int id;
		private int estado;

		public TitularTiempos(String tit, String sub, String tiem, String vuel, String idfila, int esta) {
			titulo = tit;
			subtitulo = sub;
			tiempo = tiem;
			vueltas = vuel;
			// A non-numeric idfila throws here, and onCreate's catch then stops the list from
			// loading.
			id = Integer.parseInt(idfila);
			estado = esta;
		}

		public int getEstado() {
			return estado;
		}

		public String getTitulo() {
			return titulo;
		}

		public int getId() {
			return id;
		}

		public String getTiempo() {
			return tiempo;
		}

		public String getVuelta() {
			return vueltas;
		}

		public String getSubtitulo() {
			return subtitulo;
		}
	}

	public void MessageBox(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Null for non-zero versions or when onCreate ended early.
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adView != null) {
			adView.destroy();
		}
	}
}
