/*
 * Gives callers one SQLite database, opened under the name they pass at schema version 1. When the
 * file does not exist yet it builds the single table named by ViewHolder.MYVIDEO_TABLE_NAME,
 * holding an auto-increment key and seven text columns of video fields.
 */
package mobi.elvolor.video.beauty.ad2.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;

/**
 * Opens the favourites database and creates table tMyVideo; PK_ID grows with each insert, so
 * ordering by it lists the newest first.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper runs onCreate only when the database file is new, so a changed schema does
	 * not reach an existing file.
	 */
	private static final int VERSION = 1;

	public DatabaseHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every video field is text, so durations are kept as strings such as "01:02".
		db.execSQL("create table " + ViewHolder.MYVIDEO_TABLE_NAME
				+ "(PK_ID integer primary key autoincrement, VideoId text, VideoDuration text,"
				+ " VideoName text, VideoImageURL text, VideoSource text, VideoKeywords text,"
				+ " VideoPlayURL text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
