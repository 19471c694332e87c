/*
 * Shows a paged list of videos fetched over HTTP, either a default listing or keyword search
 * results, and lets the user open a video in KBM_WebView or star it into the tMyVideo table.
 * Loading runs in loadPage on a worker thread, started by showall or by a scroll listener once the
 * last row is visible. The result is posted back to the UI thread, where it replaces the static
 * aList, advances page and goes to handler, which attaches or refreshes MyAdapater. MoreFlag,
 * ScorllFlag, UrlSearchFlag, page and passUrl are shared between the UI thread and the worker and
 * decide which URL the next load uses. When gFlag is set and aList already holds items from an
 * earlier instance, that list is shown without a fetch.
 */
package mobi.elvolor.video.beauty.ad2;

import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.elvolor.video.beauty.ad2.asyncimage.AsyncImage;
import mobi.elvolor.video.beauty.ad2.db.DataBaseOperate;
import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;
import mobi.elvolor.video.beauty.ad2.pojo.MovieBriefPojo;
import mobi.elvolor.video.beauty.ad2.resourse.MovieBriefInfo;
import mobi.elvolor.video.beauty.ad2.resourse.newMovieBriefInfo;

public class KBM extends ListActivity {
	
	//用来存储加载的信息
	public static List<MovieBriefPojo> aList;

	/**
	 * Scratch holder for the item last bound, clicked or starred; each of those paths overwrites
	 * it before use.
	 */
	MovieBriefPojo mbp;
	
	/**
	 * Replaced with a new instance when New or a search starts, and attached to the list by
	 * handler only once the first page of that load arrives.
	 */
	private MyAdapater myAdapater;
	
	/**
	 * gFlag, together with a non-empty aList, makes onCreate reuse the static list instead of
	 * fetching; ScorllFlag must be true for reaching the end of the list to start another load.
	 */
	public static boolean gFlag = false,ScorllFlag=true;
	
	//获取图片
	AsyncImage asyncImage;
	private ListView listView;
	private LinearLayout llMore;
	
	/**
	 * Base URL of the current listing, either the default feed or the search URL built in
	 * btSearchGo; search pages are requested by appending a page parameter to it.
	 */
	private String passUrl = "http://videoapi.clipsite.example/beautyhp.asp";
	/**
	 * MoreFlag is set false when a load starts and true only after a successful one, so scrolling
	 * starts no second load while one is pending, and after a failed load scrolling fetches
	 * nothing more. SearchFlag tracks whether the search panel is open, and UrlSearchFlag marks
	 * passUrl as a search URL.
	 */
	private boolean MoreFlag,SearchFlag=false,UrlSearchFlag=false;
	/**
	 * Number of pages already in aList; 0 means nothing has been loaded for the current listing,
	 * which makes loadPage fetch a fresh list instead of appending.
	 */
	private int page;
	/**
	 * Result count shown after a search; cleared to an empty string when a search starts and
	 * displayed when its first page is handled.
	 */
	public static String VideoNum;

	private Button btNew, btMyVideo, btSearch,btSearchGo;
	private EditText etSearch;
	private TextView tvSearch;
	private RelativeLayout rlSearch;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		// MoreFlag starts false so no scroll event can start a load before the first page is
		// handled.
		MoreFlag=false;mbp = new MovieBriefPojo();
		myAdapater = new MyAdapater();
		ScorllFlag=true;
		
		btNew = findViewById(R.id.btNew);
		btMyVideo = findViewById(R.id.btMyVideo);
		btSearch = findViewById(R.id.btSearch);
		btSearchGo = findViewById(R.id.btSearchGo);
		
		
		btNew.setOnClickListener(new btNew());
		btMyVideo.setOnClickListener(new btMyVideo());
		btSearch.setOnClickListener(new btSearch());
		btSearchGo.setOnClickListener(new btSearchGo());
		tvSearch = findViewById(R.id.tvSearch);
		etSearch = findViewById(R.id.etSearch);
		llMore = findViewById(R.id.llMore);
		rlSearch = findViewById(R.id.rlSearch);
		
		// Built on the main thread before showall runs, so worker results from loadPage always find
		// a handler and are handled on the UI thread.
		handler = new Handler() {
			@Override  
		     public void handleMessage(Message msg) {
				// The worker sets obj to either "OK" or "err", so any other value lands in the
				// failure branch.
				if (((String)msg.obj).equals("OK")) {
					try{
						// page is incremented before "OK" is handled, so page 1 here means the first
						// page just arrived; the adapter is attached only then, and later pages
						// only notify it.
						if(page==1)
							listView.setAdapter(myAdapater);
						myAdapater.notifyDataSetChanged();
						// Re-enables scroll loading now that this page is shown.
						MoreFlag = true;
						
						//对搜索页面的处理
						if(UrlSearchFlag&&page==1){
							// Only the first page of a search closes the keyboard and the search
							// panel and reports the count; later search pages skip this.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							  if (imm.isActive()) {  
							   imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY,  
							     InputMethodManager.HIDE_NOT_ALWAYS);  
							    // 隐藏软键盘
							  }
							btSearch.setBackgroundResource(R.drawable.search);
							rlSearch.setVisibility(View.GONE);
							SearchFlag = false;
					        tvSearch.setText(VideoNum+"条");
							Toast.makeText(KBM.this, "搜索结果："+VideoNum+"条", Toast.LENGTH_LONG).show();
						}
					}catch(Exception e){
						Toast.makeText(KBM.this, "获取数据失败，请检查网络连接！", Toast.LENGTH_LONG).show();
					}
				} else{
					Toast.makeText(KBM.this, "获取数据失败请检查网络连接！", Toast.LENGTH_LONG).show();
				}
				// Hides the loading footer after both success and failure.
				llMore.setVisibility(View.GONE);
		     }
		};

		//如果列表不为空就直接加载数据
		page=0;
			// Reuses the list an earlier instance left in the static aList; page is set to 1 so
			// handler attaches the adapter, just as after a fresh first load.
			if (aList != null && aList.size() > 0 && gFlag) {
			// 已经获取过数据直接显示数据
			System.out.println(aList.size()+"        11111111");
			Message message = Message.obtain();
			message.obj = "OK";
			page ++;
			listView = getListView();
			listView.setVerticalScrollBarEnabled(false);
			// Only the scroll listener is attached here; showall is skipped, so no fetch starts.
			jiazai();
			KBM.this.handler.sendMessage(message);
		} else {
			showall();
			// Clears the reuse flag, so a later onCreate fetches again rather than reusing aList
			// while gFlag stays false.
			gFlag = false;
		}
	}

	
	/**
	 * Attaches the end-of-list listener used on the reuse path; unlike the one in showall, it does
	 * not show the loading footer.
	 */
	private void jiazai(){
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The last row is visible when the first visible index plus the visible count
				// equals the total; for example 10 + 8 with 18 rows starts the next page.
				if (firstVisibleItem + visibleItemCount == totalItemCount&& MoreFlag && ScorllFlag) {
					MoreFlag = false;
					loadThread = new Thread(loadPage);
					loadThread.start();
				}
			}
		});
	}

	Thread loadThread;
	Handler handler;
	/**
	 * Runs on a worker thread and loads into a new list, which replaces aList on the UI thread.
	 * Paging example after the first load (page 1): a search asks for pg=2, the plain list for pg=1.
	 */
	Runnable loadPage = new Runnable(){
		public void run(){
			// Captured so the UI-thread part can tell whether a newer load has since replaced this
			// one in loadThread.
			final Thread self = Thread.currentThread();
			final Message message = Message.obtain();
			List<MovieBriefPojo> list = null;
			try {
				// Page 0 fetches the first page of passUrl. Later pages pass a copy of aList, so
				// whatever the fetcher does to that list leaves the list the adapter shows
				// unchanged until the swap on the UI thread.
				if(page==0){
					list = new MovieBriefInfo().findList(passUrl,UrlSearchFlag);
				}else{
					if(UrlSearchFlag){
						list = new newMovieBriefInfo().findList(new ArrayList<MovieBriefPojo>(aList),passUrl+"&pg="+(page+1));
					}else{
						list = new newMovieBriefInfo().findList(new ArrayList<MovieBriefPojo>(aList),"http://videoapi.clipsite.example/beauty.asp?pg="+page);
					}
				}				
				message.obj = "OK";
			} catch (Exception e) {
				e.printStackTrace();
				message.obj = "err";
			}	
			// Final copy for the posted runnable; null when the fetch threw.
			final List<MovieBriefPojo> loaded = list;
			handler.post(new Runnable(){
				public void run(){
					// A worker started since (New or search) makes this result stale.
					if (loadThread != self)
						return;
					// A failed fetch leaves aList and page as they were, so the same page is
					// requested next time.
					if (loaded != null) {
						aList = loaded;
						page++;
					}
					// Called directly rather than sent, so it runs inside this posted runnable
					// after aList and page are updated.
					handler.handleMessage(message);
				}
			});
		}
	};
	
	/**
	 * Starts the first load for the current passUrl and page, shows the loading footer and
	 * installs the scroll listener that loads each following page. Callers reset page to 0 and
	 * MoreFlag to false beforehand.
	 */
	public void showall(){
		loadThread = new Thread(loadPage);
		loadThread.start();
		
		llMore.setVisibility(View.VISIBLE);
		
		listView = getListView();
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount&& MoreFlag && ScorllFlag) {
					MoreFlag = false;
					loadThread = new Thread(loadPage);
					loadThread.start();
					// Shows the loading footer for each scroll-triggered load; handler hides it
					// again.
					llMore.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Builds the player URL from the clicked item's play URL and its URL-encoded name, keywords
	 * and ID, then opens it in KBM_WebView. Any exception, such as an out-of-range position, shows
	 * an error toast instead.
	 */
	@Override
	protected void onListItemClick(ListView l, View view, int position,
			long id) {
		try {
			mbp = aList.get(position);
			Intent intent = new Intent();
			intent.putExtra("url", "http://video.clipsite.example/play.asp?playurl="
					+ mbp.getVideoPlayUrl().toString() + "&n="
					+ URLEncoder.encode(mbp.getMovieName()) + "&k="
					+ URLEncoder.encode(mbp.getKeyWord()) + "&vid="
					+ URLEncoder.encode(mbp.getID()));			
			intent.setClass(this, KBM_WebView.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "数据错误！", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Counts back presses for the press-twice-to-exit behaviour.
	 */
	private int exit = 0;
	
	public  boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕捉返回事件
		boolean exitResult = false;
		// Only the first event of a key press counts, so holding back does not exit. The first
		// press shows a toast, the second finishes the activity, and the event is consumed either
		// way.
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
		 * Counts rows straight from the static aList, so it reflects whatever list the last load
		 * swapped in.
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

		/**
		 * Inflates a fresh row on every call without reusing convertView, and binds the item at
		 * this position in aList.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			System.out.println(position);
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
			// The image view is tagged with its image URL so the async callback can find it with
			// findViewWithTag; if no view in the list carries that tag, the lookup returns null
			// and the bitmap is dropped.
			vh.iv.setTag(mbp.getImageUrl());
			try {
				// A copy saved on external storage under the item ID is tried first; only when
				// decoding gives null is the placeholder shown and the image requested by URL.
				Bitmap bmp = BitmapFactory.decodeFile("/sdcard/kbm/" + mbp.getID()+".jpg"); 
				
				if(bmp==null){
					vh.iv.setImageResource(android.R.drawable.ic_menu_upload);
					asyncImage.loadBitmap(mbp.getImageUrl(),mbp.getID(), new AsyncImage.ImageCb() {
						@Override
						public void imagecb(Bitmap obj, String imageUrl) {						
							ImageView iv = listView.findViewWithTag( imageUrl);
							if (iv != null) {
								iv.setImageBitmap(obj);
							}
						}
					});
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
			
			// The star toggles by its tag: "0" stars the item and anything else unstars it. The
			// pojo is updated too, so a rebuilt row shows the same state.
			vh.ivStar.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					mbp = aList.get(position);
					if(vh.ivStar.getTag().equals("0")){
						vh.ivStar.setBackgroundResource(R.drawable.star_1);
						vh.ivStar.setTag("1");
						mbp.setStarImage(R.drawable.star_1);
						mbp.setStarTag("1");
						// Deleting before inserting keeps one tMyVideo row per VideoId when an
						// item is starred again.
						DataBaseOperate.Delete(KBM.this, "tMyVideo", "VideoId=?", new String[]{mbp.getID()});
						ContentValues cv = new ContentValues();
						cv.put("VideoId", mbp.getID());
						cv.put("VideoDuration", mbp.getDuration());
						cv.put("VideoName", mbp.getMovieName());
						cv.put("VideoImageURL", mbp.getImageUrl());
						cv.put("VideoSource", mbp.getSourceName());
						cv.put("VideoPlayURL", mbp.getVideoPlayUrl());
						cv.put("VideoKeywords", mbp.getKeyWord());
						DataBaseOperate.Insert(KBM.this, "tMyVideo", cv);
					}else{
						vh.ivStar.setBackgroundResource(R.drawable.star_0);
						vh.ivStar.setTag("0");
						mbp.setStarImage(R.drawable.star_0);
						mbp.setStarTag("0");
						DataBaseOperate.Delete(KBM.this, "tMyVideo", "VideoId=?", new String[]{mbp.getID()});
					}
				}
			});		
			return view;
		}
	}

	/**
	 * Restarts the default listing from page 0 with a new adapter; a load still running is then
	 * ignored by the staleness check in loadPage.
	 */
	private class btNew implements View.OnClickListener {
		public void onClick(View v) {
			ScorllFlag=true;
			MoreFlag=false;
			UrlSearchFlag = false;
			passUrl = "http://videoapi.clipsite.example/beautyhp.asp";
			page=0;
			mbp = new MovieBriefPojo();
			myAdapater = new MyAdapater();
			showall();
		}
	}

	/**
	 * Switches to the saved-videos screen and finishes this one.
	 */
	private class btMyVideo implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(KBM.this, KBM_MyVideo.class);
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Toggles the search panel and swaps the button icon between search and arrow.
	 */
	private class btSearch implements View.OnClickListener {
		public void onClick(View v) {
			if(SearchFlag==true){
				btSearch.setBackgroundResource(R.drawable.search);
				rlSearch.setVisibility(View.GONE);
				SearchFlag = false;
			}else{
				btSearch.setBackgroundResource(R.drawable.arrow);
				rlSearch.setVisibility(View.VISIBLE);
				SearchFlag = true;
			}
		}
	}
	
	/**
	 * Starts a search listing from page 0 with the typed text. UrlSearchFlag makes later pages use
	 * the search paging URL and makes the first page close the panel.
	 */
	private class btSearchGo implements View.OnClickListener {
		public void onClick(View v) {
			ScorllFlag=true;
			MoreFlag=false;
			UrlSearchFlag = true;
			VideoNum = "";
			// Strips these punctuation characters before encoding, so "cat-video?" becomes
			// "catvideo"; other text, including spaces, is kept.
			String p = etSearch.getText().toString().
			replace(",", "").
			replace(".", "").
			replace(";", "").
			replace("\"", "").
			replace("\\", "").
			replace("%", "").
			replace("#", "").
			replace("$", "").
			replace("@", "").
			replace("!", "").
			replace("~", "").
			replace("^", "").
			replace("*", "").
			replace("&", "").
			replace("(", "").
			replace(")", "").
			replace("-", "").
			replace("_", "").
			replace("/", "").
			replace("、", "").
			replace("？", "").
			replace("?", "").
			replace("￥", "").
			replace("`", "");
			passUrl = "http://videoapi.clipsite.example/search.asp?k="+URLEncoder.encode(p);
			page=0;
			mbp = new MovieBriefPojo();
			myAdapater = new MyAdapater();
			showall();
		}
	}	

}
