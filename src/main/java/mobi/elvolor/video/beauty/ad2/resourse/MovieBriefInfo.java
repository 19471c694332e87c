/*
 * Downloads one line from a URL and parses it as a JSON object. The object carries ItemCount and
 * items keyed "0", "1", … as strings, and each item becomes a new MovieBriefPojo tagged "0". The
 * IOerr flag records read or parse failure so that parsing is skipped and an empty list comes
 * back. For searches it also copies VideoTotal into the shared KBM.VideoNum.
 */
package mobi.elvolor.video.beauty.ad2.resourse;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import mobi.elvolor.video.beauty.ad2.KBM;
import mobi.elvolor.video.beauty.ad2.R;
import mobi.elvolor.video.beauty.ad2.pojo.MovieBriefPojo;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public class MovieBriefInfo {
	
	public List<MovieBriefPojo> findList(String Url, boolean SearchFlag) throws ParserConfigurationException,SAXException,IOException { 
		String JsonString = null;
		JSONObject response = null;
		boolean IOerr=false;
		
		List<MovieBriefPojo> result=new ArrayList<MovieBriefPojo>();
		// A malformed URL throws here, before the try, so it leaves the method as an IOException.
		URL url = new URL(Url);
		
		HttpURLConnection urlConn = null;
		try {
			urlConn = (HttpURLConnection) url.openConnection();
			InputStreamReader in = new InputStreamReader(urlConn.getInputStream());
			BufferedReader buffer = new BufferedReader(in);
			// Only the first line is read, so the whole JSON response must sit on one line.
			JsonString = buffer.readLine();
			in.close();
		}catch(IOException e) {
			e.printStackTrace();
			IOerr=true;
		} finally {
			if (urlConn != null)
				urlConn.disconnect();
		}
		
		if (JsonString == null) {
			// 没有读到数据时不再解析
			IOerr=true;
		} else {
			try {
				response = new JSONObject(JsonString);
				// A missing VideoTotal throws and sets IOerr, so no items are parsed even if they
				// are present.
				if(SearchFlag) {
					KBM.VideoNum = response.getString("VideoTotal");
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				IOerr=true;
			}
		}
		
		if(!IOerr) {
			try {
				// Items are looked up by index string. With ItemCount 3, the keys "0", "1" and "2"
				// are read.
				for(int i=0;i<response.getInt("ItemCount");i++){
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
					result.add(movieBriefPojo);
				}
			} catch (JSONException e) {
				// Items added before the failing one stay in the list. If item "2" lacks a key,
				// only items 0 and 1 are returned.
				e.printStackTrace();
			}
		}
		return result;
	}
}
