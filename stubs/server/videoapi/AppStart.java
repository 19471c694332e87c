// Stand-in for the phone that hosts the app: starts the video API stand-in, launches MainActivity
// under Robolectric, lets the ad event and the splash's wait run, opens the screen that it starts
// and prints what the main list shows. Run by the README's start command, not by the tests.
package videoapi;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import mobi.elvolor.video.beauty.ad2.KBM;
import mobi.elvolor.video.beauty.ad2.MainActivity;
import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		HttpServer server = VideoApiServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		try {
			MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
			Intent next = null;
			for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end;) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				next = shadowOf(splash).getNextStartedActivity();
			}
			System.out.println("Splash opened: " + next.getComponent().getShortClassName());
			KBM kbm = Robolectric.buildActivity(KBM.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			ListAdapter adapter = kbm.getListView().getAdapter();
			System.out.println("Main list, " + adapter.getCount() + " rows:");
			for (int i = 0; i < adapter.getCount(); i++) {
				// A null convertView makes getView build a fresh row for every position, including
				// rows a ListView on a phone would not build until they scroll into view.
				View row = adapter.getView(i, null, kbm.getListView());
				ViewHolder vh = (ViewHolder) row.getTag();
				System.out.println(vh.tv.getText() + " | " + vh.tvDuration.getText() + " | "
						+ vh.tvSource.getText() + " | " + ("1".equals(vh.ivStar.getTag()) ? "starred" : "not starred"));
			}
		} finally {
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
