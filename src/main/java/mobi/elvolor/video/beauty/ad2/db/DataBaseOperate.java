/*
 * Static helpers that each open the kbm_beauty_db database through DatabaseHelper, run one delete,
 * update, insert or single-column query, and close it again. No connection is held between calls.
 */
package mobi.elvolor.video.beauty.ad2.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;

public class DataBaseOperate {

	public static void Delete(Context context,String DBTableName,
			String whereClause, String[] whereArgs) {
		DatabaseHelper dh = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dh.getWritableDatabase();
		// Under SQLiteDatabase rules, a null whereClause deletes every row of the table.
		db.delete(DBTableName, whereClause, whereArgs);
		db.close();
	}
	
	public static void Update(Context context,String DBTableName,
			ContentValues values, String whereClause, String[] whereArgs) {
		DatabaseHelper dh = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dh.getWritableDatabase();
		db.update(DBTableName, values, whereClause, whereArgs);
		db.close();
	}
	
	public static void Insert(Context context,String DBTableName,
			ContentValues values) {
		DatabaseHelper dh = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dh.getWritableDatabase();
		db.insert(DBTableName, null, values);
		db.close();
	}

	public static String SelectOne(Context context,String DBTableName,
			String columnName, String selection, String[] selectionArgs) {
		String value = new String();
		DatabaseHelper dh = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dh.getReadableDatabase();
		Cursor cur = db.query(DBTableName, new String[] { columnName }, selection,
				selectionArgs, null, null, null);
		// Each row overwrites value, so the last matching row wins. With rows "a" then "b" the
		// result is "b", and with no match the result is the empty string from the constructor.
		while (cur.moveToNext()) {
			value = cur.getString(cur.getColumnIndex(columnName));
		}
		cur.close();
		db.close();
		return value;

	}
}
