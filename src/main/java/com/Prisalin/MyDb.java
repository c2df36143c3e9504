package com.Prisalin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's SQLite database, one connection shared by the screens and the timing threads.
 * Schema and seed rows: assets/schema.sql. The callers never call endTransaction(): a transaction
 * ends committed in setTransactionSuccessful(), and inTransaction() ends (rolls back) one that an
 * error path left open.
 */
public class MyDb extends SQLiteOpenHelper {

	private static final String NOMBRE = "Prisalin.db";
	private static final int VERSION = 1;
	private final Context mContext;

	MyDb(Context context) {
		super(context, NOMBRE, null, VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		try {
			InputStream in = mContext.getAssets().open("schema.sql");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			for (String sql : out.toString("UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					db.execSQL(sql);
		} catch (IOException e) {
			throw new IllegalStateException("schema.sql", e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public boolean isOpen() {
		return getWritableDatabase().isOpen();
	}

	public Cursor rawQuery(String sql) {
		return getWritableDatabase().rawQuery(sql, null);
	}

	public void execSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) {
		getWritableDatabase().execSQL(sql, args);
	}

	public void beginTransaction() {
		getWritableDatabase().beginTransaction();
	}

	public void setTransactionSuccessful() {
		SQLiteDatabase db = getWritableDatabase();
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	public boolean inTransaction() {
		SQLiteDatabase db = getWritableDatabase();
		boolean abierta = db.inTransaction();
		if (abierta)
			db.endTransaction();
		return abierta;
	}
}
