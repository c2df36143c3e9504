package com.Prisalin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipFile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Helpers shared by the screens and services, and the app's wire encoding with its server:
 * Base64 of the UTF-8 text, and Base64 of the gzipped text for the large replies.
 */
public class Api {

	public static String encrypt(String texto) {
		return Base64.encodeToString(texto.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decrypt(String texto) {
		return new String(Base64.decode(texto.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	public static String decryptCompress(String texto) throws IOException {
		InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(texto.trim(), Base64.DEFAULT)));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toString("UTF-8");
	}

	/**
	 * The box of the given radius in metres around a point: {minLat, minLon, maxLat, maxLon}.
	 */
	public static double[] getDelimitadores(double lat, double lon, int metros) {
		double dLat = Math.toDegrees(metros / 6371000.0);
		double dLon = dLat / Math.cos(Math.toRadians(lat));
		return new double[] { lat - dLat, lon - dLon, lat + dLat, lon + dLon };
	}

	/**
	 * Whether this app may give the device mock locations (the Bluetooth GPS provider needs it).
	 */
	public static boolean isMockSettingsON(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			return ops.checkOpNoThrow(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(),
					context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
		}
		return !"0".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
	}

	public static void DialogoMock(final Activity activity) {
		new AlertDialog.Builder(activity).setMessage(R.string.msg_mock_location_disabled)
				.setPositiveButton(R.string.msg_mock_location_disabled_activate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
					}
				}).setNegativeButton(R.string.Cancelar, null).show();
	}

	public static boolean networkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isValidZIP(File file) {
		try {
			new ZipFile(file).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void showMessageOKCancel(String message, Activity activity, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.Aceptar, okListener)
				.setNegativeButton(R.string.Cancelar, null).create().show();
	}

	/**
	 * Lets go of a screen's drawables and views so that they can be collected.
	 */
	public static void unbindDrawables(View view) {
		if (view == null)
			return;
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}
}
