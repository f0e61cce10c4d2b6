package com.daldalin.mycity.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's one database. Its tables are made from the statements in the asset
 * mycity_schema.sql the first time the database is opened, so any first open creates them.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "mycity.db";
	private static final int DB_VERSION = 1;
	private static final String SCHEMA_FILE = "mycity_schema.sql";

	private static DataBaseHelper sInstance;

	private final Context mContext;

	/**
	 * One helper per process, on the application context. A new application context (as each
	 * Robolectric test has) gets a new helper.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		Context _appContext = context.getApplicationContext();
		if (sInstance == null || sInstance.mContext != _appContext) {
			sInstance = new DataBaseHelper(_appContext);
		}
		return sInstance;
	}

	private DataBaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	/**
	 * Creates the database and its tables if they do not exist yet.
	 */
	public void createDataBase() throws IOException {
		getWritableDatabase();
	}

	public void openDataBase() throws SQLException {
		getWritableDatabase();
	}

	/**
	 * Always the writable database: DBAdapter reads and writes through this one.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder _schema = new StringBuilder();
		try {
			BufferedReader _reader = new BufferedReader(new InputStreamReader(mContext.getAssets().open(SCHEMA_FILE), "UTF-8"));
			String _line;
			while ((_line = _reader.readLine()) != null) {
				_schema.append(_line).append('\n');
			}
			_reader.close();
		} catch (IOException e) {
			throw new SQLException("UnableToReadSchema " + SCHEMA_FILE, e);
		}
		for (String _statement : _schema.toString().split(";")) {
			if (!_statement.trim().equals("")) {
				db.execSQL(_statement);
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
