/*
 * Reads every row of the local video table, newest first, into a new list of MovieBriefPojo. Each
 * entry is marked with star tag "1" and the star_1 image. When the table is empty it shows a long
 * Toast and returns an empty list, so the call needs a thread that can show a Toast. The database
 * and cursor are closed before it returns.
 */
package mobi.elvolor.video.beauty.ad2.resourse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.beauty.ad2.R;
import mobi.elvolor.video.beauty.ad2.db.DatabaseHelper;
import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;
import mobi.elvolor.video.beauty.ad2.pojo.MovieBriefPojo;

public class DBMovieBriefInfo {

	public List<MovieBriefPojo> findList(Context context)
			throws ParserConfigurationException {
		List<MovieBriefPojo> result = new ArrayList<MovieBriefPojo>();

		// SQLite数据库的查询
		DatabaseHelper dbHelper = new DatabaseHelper(context, ViewHolder.DATABASE);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// Sorting by PK_ID DESC puts the row with the highest key first. For keys 1, 2, 3 the list
		// order is 3, 2, 1.
		Cursor cur = db.query(ViewHolder.MYVIDEO_TABLE_NAME, new String[] {
				"VideoId", "VideoDuration", "VideoName", "VideoImageURL",
				"VideoSource", "VideoKeywords", "VideoPlayURL" }, null, null,
				null, null, "PK_ID DESC");

		// A zero count skips the loop, so the only trace of an empty table is the Toast.
		if (cur.getCount() != 0) {
			while (cur.moveToNext()) {
				MovieBriefPojo movieBriefPojo = new MovieBriefPojo();

				movieBriefPojo.setID(cur.getString(cur.getColumnIndex("VideoId")));
				movieBriefPojo.setDuration(cur.getString(cur.getColumnIndex("VideoDuration")));
				movieBriefPojo.setMovieName(cur.getString(cur.getColumnIndex("VideoName")));
				movieBriefPojo.setImageUrl(cur.getString(cur.getColumnIndex("VideoImageURL")));
				movieBriefPojo.setSourceName(cur.getString(cur.getColumnIndex("VideoSource")));
				movieBriefPojo.setKeyWord(cur.getString(cur.getColumnIndex("VideoKeywords")));
				movieBriefPojo.setVideoPlayUrl(cur.getString(cur.getColumnIndex("VideoPlayURL")));

				// Every database row is tagged "1", in contrast to the "0" that the network
				// loaders set.
				movieBriefPojo.setStarTag("1");
				movieBriefPojo.setStarImage(R.drawable.star_1);
				result.add(movieBriefPojo);
			}
		} else {
			Toast.makeText(context, "您还未选中最爱视频。", Toast.LENGTH_LONG).show();
		}
		cur.close();
		db.close();
		return result;
	}
}
