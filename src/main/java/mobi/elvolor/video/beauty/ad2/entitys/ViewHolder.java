/*
 * Constants for server URL prefixes and local database names, plus the view references for one
 * list row.
 */
package mobi.elvolor.video.beauty.ad2.entitys;

import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
	public static final String RandomUrl="http://videoapi.example/beautyhp.asp";
	public static final String searchUrl = "http://videoapi.example/search.asp?k=";
	public static final String searchPageUrl = "&pg=";
	public static final String PageUrl="http://videoapi.example/beauty.asp?pg=";
	public static final String PlayUrl="http://video.example/play.asp?playurl=";
	/**
	 * Name passed to DatabaseHelper by DataBaseOperate and DBMovieBriefInfo.
	 */
	public static final String DATABASE="kbm_beauty_db";
	/**
	 * Table read by DBMovieBriefInfo.findList.
	 */
	public static final String MYVIDEO_TABLE_NAME="tMyVideo";
	
	public TextView tv;//视频名
	public TextView tvDuration;//视频时长
	public TextView tvSource;//视频来源
	public ImageView iv;//视频缩略图
	public ImageView ivStar;//视频Favorites链接
}
