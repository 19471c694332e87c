/*
 * Shows the videos saved in the tMyVideo table as a list, using the same row layout as KBM, and
 * lets the user open one in KBM_WebView or change its star. showall reads the whole list
 * synchronously through DBMovieBriefInfo and attaches the adapter. The refresh button repeats
 * that, and the other button returns to KBM.
 */
package mobi.elvolor.video.beauty.ad2;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.beauty.ad2.asyncimage.AsyncImage;
import mobi.elvolor.video.beauty.ad2.db.DataBaseOperate;
import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;
import mobi.elvolor.video.beauty.ad2.pojo.MovieBriefPojo;
import mobi.elvolor.video.beauty.ad2.resourse.DBMovieBriefInfo;

public class KBM_MyVideo extends ListActivity{
	/**
	 * Instance field, unlike the static list in KBM; set by showall and read by the adapter and
	 * the click handlers.
	 */
	public List<MovieBriefPojo> aList;
	
	MovieBriefPojo mbp;
	private MyAdapater myAdapater;
	
	//获取图片
	AsyncImage asyncImage;
	private ListView listView;
	
	private Button btNew_my, btMyVideo_my;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myvideo);

		btNew_my = findViewById(R.id.btNew_my);
		btMyVideo_my = findViewById(R.id.btMyVideo_my);
		
		btNew_my.setOnClickListener(new btNew_my());
		btMyVideo_my.setOnClickListener(new btMyVideo_my());

		
		mbp = new MovieBriefPojo();
		myAdapater = new MyAdapater();
		showall();
		
		
	}

	/**
	 * Reads all saved items on the UI thread; if the parser configuration fails, aList keeps its
	 * previous value.
	 */
	public void showall(){
		try{
			aList = new DBMovieBriefInfo().findList(this);
		}catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		listView = getListView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setAdapter(myAdapater);
	}
	
	

	/**
	 * Builds the player URL the same way as KBM and opens it in KBM_WebView.
	 */
	@Override
	protected void onListItemClick(ListView l, View view, int position,
			long id) {
		mbp = aList.get(position);
		Intent intent = new Intent();
		intent.putExtra("url", "http://video.clipsite.example/play.asp?playurl="
				+ mbp.getVideoPlayUrl().toString() + "&n="
				+ URLEncoder.encode(mbp.getMovieName()) + "&k="
				+ URLEncoder.encode(mbp.getKeyWord()) + "&vid="
				+ URLEncoder.encode(mbp.getID()));			
		intent.setClass(this, KBM_WebView.class);
		startActivity(intent);
	}

	private int exit = 0;
	
	
	/**
	 * Same press-twice-to-exit rule as KBM: the first back press shows a toast and the second
	 * finishes, with the counter kept per instance.
	 */
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕捉返回事件
		boolean exitResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			exit++;
			switch (exit) {
			case 1:
				Toast.makeText(this, "再次点击退出", Toast.LENGTH_LONG).show();
				break;
			case 2:
				finish();
				break;
			}
			exitResult = true;
		} else {
			exitResult = super.onKeyDown(keyCode, event);
		}
		return exitResult;
	}
	/**
	 * 添加Item自定义适配器
	 */
	public class MyAdapater extends BaseAdapter {
		/**
		 * The row count comes from aList, so showall must have set it before the list first draws.
		 */
		@Override
		public int getCount() {
			return aList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new AsyncImage for each row, stored in the shared field that each later row
			// overwrites.
			asyncImage = new AsyncImage();
			View view = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.allmovieshow, null);
			final ViewHolder vh = new ViewHolder();

			
			vh.iv = view.findViewById(R.id.allimageview);
			vh.tv = view.findViewById(R.id.allname);
			vh.tvDuration = view.findViewById(R.id.tvDuration);
			vh.tvSource = view.findViewById(R.id.tvSource);
			vh.ivStar = view.findViewById(R.id.alllove);
			view.setTag(vh);

			mbp = aList.get(position);
			vh.iv.setTag(mbp.getImageUrl());
			// Unlike KBM, no local file is read here. A non-null bitmap returned by loadBitmap is
			// shown at once; otherwise the placeholder stays until the callback sets the bitmap on
			// the view tagged with that URL.
			try {Bitmap bmp = asyncImage.loadBitmap(mbp.getImageUrl(),mbp.getID(), new AsyncImage.ImageCb() {
						@Override					
						public void imagecb(Bitmap obj, String imageUrl) {
							ImageView iv = listView.findViewWithTag( imageUrl);
							if (iv != null) {
								iv.setImageBitmap(obj);
							}
						}
					});
					if(bmp==null){
						vh.iv.setImageResource(android.R.drawable.ic_menu_upload);
					}else{
						vh.iv.setImageBitmap(bmp);
					}
					vh.tvDuration.setText(mbp.getDuration());
					vh.tvSource.setText("来源:"+ mbp.getSourceName());
					vh.tv.setText(mbp.getMovieName());
					vh.tv.setTextColor(Color.WHITE);
					vh.ivStar.setBackgroundResource(mbp.getStarImage());
					vh.ivStar.setTag(mbp.getStarTag());
				} catch (Exception e) {
					e.printStackTrace();
				}

			//收藏按钮
			vh.ivStar.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mbp = aList.get(position);
					// Starring inserts without deleting first. Unstarring deletes the row, but the
					// item stays listed until the list is reloaded.
					if(vh.ivStar.getTag().equals("0")){
						vh.ivStar.setBackgroundResource(R.drawable.star_1);
						vh.ivStar.setTag("1");
						mbp.setStarImage(R.drawable.star_1);
						mbp.setStarTag("1");
						ContentValues cv = new ContentValues();
						cv.put("VideoId", mbp.getID());
						cv.put("VideoDuration", mbp.getDuration());
						cv.put("VideoName", mbp.getMovieName());
						cv.put("VideoImageURL", mbp.getImageUrl());
						cv.put("VideoSource", mbp.getSourceName());
						cv.put("VideoPlayURL", mbp.getVideoPlayUrl());
						cv.put("VideoKeywords", mbp.getKeyWord());
						DataBaseOperate.Insert(KBM_MyVideo.this, "tMyVideo", cv);
					}else{
						vh.ivStar.setBackgroundResource(R.drawable.star_0);
						vh.ivStar.setTag("0");
						mbp.setStarImage(R.drawable.star_0);
						mbp.setStarTag("0");
						DataBaseOperate.Delete(KBM_MyVideo.this, "tMyVideo", "VideoId=?", new String[]{mbp.getID()});
					}
				}
			});
			
			return view;
		}
	}
	
	/**
	 * Returns to KBM, whose onCreate decides whether to fetch or reuse its list, and finishes this
	 * screen.
	 */
	private class btNew_my implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(KBM_MyVideo.this, KBM.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Reloads the saved list from the database with a new adapter, so unstarred items disappear.
	 */
	private class btMyVideo_my implements View.OnClickListener {
		public void onClick(View v) {
			aList = null;
			mbp = new MovieBriefPojo();
			myAdapater = new MyAdapater();
			showall();
		}
	}
}
