/*
 * Fetches one page of videos from a URL in the same one-line JSON format as MovieBriefInfo. It
 * appends each item, tagged "0", to the caller's list and returns that same list. When the page
 * holds fewer than nine items it sets the shared KBM.ScorllFlag to false. The flag is only ever
 * cleared here, never set back to true.
 */
package mobi.elvolor.video.beauty.ad2.resourse;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.beauty.ad2.KBM;
import mobi.elvolor.video.beauty.ad2.R;
import mobi.elvolor.video.beauty.ad2.pojo.MovieBriefPojo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class newMovieBriefInfo {
	
	public List<MovieBriefPojo> findList(List<MovieBriefPojo> list,String Url) throws ParserConfigurationException,SAXException,IOException { 
	
		String JsonString = null;
		JSONObject response = null;
		
		URL url = new URL(Url);
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			JsonString = buffer.readLine();
			in.close();
		}catch(IOException e) {
			Log.e("URLERROR", "IOException");
			e.printStackTrace();
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}
		try {
			response = new JSONObject(JsonString);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			int i;
			// i is declared outside the loop so that after it ends, i equals the number of items
			// added from this page.
			for(i=0;i<response.getInt("ItemCount");i++){
				MovieBriefPojo movieBriefPojo=new MovieBriefPojo();
				JSONObject JsonValue;
				JsonValue = response.getJSONObject(""+i);
			
				movieBriefPojo.setID(JsonValue.getString("VideoId"));
				movieBriefPojo.setDuration(JsonValue.getString("VideoDuration"));
				movieBriefPojo.setMovieName(JsonValue.getString("VideoName"));
				movieBriefPojo.setImageUrl(JsonValue.getString("VideoImageURL"));
				movieBriefPojo.setSourceName(JsonValue.getString("VideoSource"));	
				movieBriefPojo.setVideoPlayUrl(JsonValue.getString("VideoPlayURL"));
				movieBriefPojo.setKeyWord(JsonValue.getString("VideoKeywords"));
				movieBriefPojo.setStarTag("0");
				movieBriefPojo.setStarImage(R.drawable.star_0);

				// The caller's list is changed in place, and items from earlier pages stay ahead
				// of these.
				list.add(movieBriefPojo);
			}
			
			// 本页不足9条时不再加载更多
			if(i<9)
				KBM.ScorllFlag=false;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
