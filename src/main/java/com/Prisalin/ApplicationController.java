package com.Prisalin;

import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

import android.app.Application;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the one database, the one Volley queue and the app's language.
 * ACRA reads its "acra.enable" switch from the same preferences that the app writes.
 */
@ReportsCrashes(formKey = "", mode = ReportingInteractionMode.TOAST, resToastText = R.string.crash_toast_text,
		sharedPreferencesName = "MisPreferencias")
public class ApplicationController extends Application {

	private static ApplicationController sInstance;
	private MyDb mDb;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		ACRA.init(this);
		mDb = new MyDb(this);
	}

	public static synchronized ApplicationController getInstance() {
		return sInstance;
	}

	public MyDb getDatabase() {
		return mDb;
	}

	/**
	 * Applies the language that start-up chose (Globales.getIdioma(), an Idiomas.id).
	 */
	public void setLeng() {
		Cursor c = mDb.getReadableDatabase().rawQuery("SELECT Android FROM Idiomas WHERE id=?",
				new String[] { "" + Globales.getIdioma() });
		if (c.moveToFirst()) {
			Locale locale = new Locale(c.getString(0));
			Resources res = getResources();
			Configuration config = new Configuration(res.getConfiguration());
			config.setLocale(locale);
			res.updateConfiguration(config, res.getDisplayMetrics());
		}
		c.close();
	}

	private RequestQueue getRequestQueue() {
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(tag);
		getRequestQueue().add(req);
	}

	public void cancelPendingRequests(Object tag) {
		if (mRequestQueue != null)
			mRequestQueue.cancelAll(tag);
	}
}
