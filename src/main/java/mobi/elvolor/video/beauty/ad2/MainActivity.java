/*
 * A splash screen that shows a full-screen ad layout and waits for callbacks from the ad library
 * before it moves on to KBM. On an ad event, a background thread fetches a video list into
 * KBM.aList, sets KBM.gFlag, waits three seconds, then opens KBM and finishes. On ad status 400 or
 * 405 it opens KBM at once, without loading the list or setting the flag.
 */
package mobi.elvolor.video.beauty.ad2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.madhouse.android.ads.AdListener;
import com.madhouse.android.ads.AdView;

import java.util.ArrayList;

import mobi.elvolor.video.beauty.ad2.pojo.MovieBriefPojo;
import mobi.elvolor.video.beauty.ad2.resourse.MovieBriefInfo;

public class MainActivity extends Activity implements AdListener {
	ArrayList<MovieBriefPojo> list=new ArrayList<MovieBriefPojo>();
	
	Runnable loadAndOpenList=new Runnable(){
		public void run(){
			String passUrl = "http://videoapi.example/read/list/?ps=20&isRnd=1&rCate=0";
			
			try {
				// SearchFlag is false, so KBM.VideoNum is left untouched. Fetch or parse failures
				// come back as an empty list rather than an exception.
				KBM.aList =new MovieBriefInfo().findList(passUrl,false);
				KBM.gFlag=true;
				// The screen stays up for 3000 ms after loading before it switches.
				Thread.sleep(3000);
				
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, KBM.class);
				
				MainActivity.this.startActivity(intent);
				MainActivity.this.finish();
			} catch (Exception e) {
				// If anything in the block throws, the stack trace is printed and this activity is
				// neither left nor finished.
				e.printStackTrace();
			}
			
			
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.ad);
		// Registering this activity as listener routes the ad's events and statuses to the two
		// callbacks below.
		AdView ad = new AdView(this, null, 0, "YOUR_AD_APP_ID", 0, 0, true);
		ad.setListener(this);
    }
   
   

    /**
     * 广告事件触发后，在后台加载视频列表并进入主界面。
     */
    @Override
    public void onAdEvent(AdView adView, int event) {
    	System.out.println("     finish");
			
    	// Each call starts a separate loader thread, so repeated events repeat the fetch and the
    	// navigation.
    	new Thread(loadAndOpenList).start();
    	
    }
    
    /**
     * 状态码为400或405时直接进入主界面。
     */
    @Override
    public void onAdStatus(int status) {
    	
    	System.out.println("aqi    "+status);
    	
    	// Any status other than 400 or 405 is only printed and does not navigate.
    	if(status==400){
			
			Intent intent=new Intent();
			intent.setClass(MainActivity.this, KBM.class);
			startActivity(intent);
    			MainActivity.this.finish();
	    	System.out.println(" bb ");
			}else if(status==405){
	    		Intent intent=new Intent();
				intent.setClass(MainActivity.this, KBM.class);
				startActivity(intent);
	    			MainActivity.this.finish();
	    		
	    	}
		
		
		
    } 
}
