/*
 * Covers the favourites screen KBM_MyVideo, the player, the double back press on both list
 * screens, and the DataBaseOperate helpers on tMyVideo. The favourites test stars rows on the main
 * list, follows the intent that btMyVideo starts into KBM_MyVideo, and checks the order,
 * unstarring, reloading, tapping a row and going back. The helper test shows that SelectOne
 * returns the last matching row's value, or an empty string when no row matches.
 */
package mobi.elvolor.video.beauty.ad2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import mobi.elvolor.video.beauty.ad2.db.DataBaseOperate;
import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MyVideoTest extends AppTestCase {

	@Test
	public void favouritesListTheStarredVideosNewestFirstAndToggleReloadAndGoBack() throws Exception {
		answer("/beautyhp.asp", page("a", 9, 9));
		KBM kbm = Robolectric.buildActivity(KBM.class).setup().get();
		ListView main = kbm.getListView();
		// More than three children ensures that child 3 exists before its star is clicked.
		idleUntil(() -> main.getAdapter() != null && main.getChildCount() > 3);
		((ViewHolder) main.getChildAt(1).getTag()).ivStar.performClick();
		((ViewHolder) main.getChildAt(3).getTag()).ivStar.performClick();
		kbm.findViewById(R.id.btMyVideo).performClick();
		Intent intent = shadowOf(kbm).getNextStartedActivity();
		assertEquals(KBM_MyVideo.class.getName(), intent.getComponent().getClassName());
		// The main screen finishes itself when it opens the favourites.
		assertTrue(kbm.isFinishing());

		// Built from the intent the main screen started, as the system would do.
		KBM_MyVideo my = Robolectric.buildActivity(KBM_MyVideo.class, intent).setup().get();
		ListView list = my.getListView();
		ViewHolder newest = (ViewHolder) list.getChildAt(0).getTag();
		// a3 was starred after a1, so it has the larger PK_ID and is listed first.
		assertEquals("Name a3", newest.tv.getText().toString());
		assertEquals("Name a1", ((ViewHolder) list.getChildAt(1).getTag()).tv.getText().toString());
		assertEquals("1", newest.ivStar.getTag());
		assertEquals(R.drawable.star_1, shadowOf(newest.ivStar.getBackground()).getCreatedFromResId());

		newest.ivStar.performClick();
		assertEquals("0", newest.ivStar.getTag());
		// SelectOne gives "" when no row matches, so unstarring deleted a3's row at once.
		assertEquals("", DataBaseOperate.SelectOne(my, "tMyVideo", "VideoName", "VideoId=?", new String[] { "a3" }));
		my.findViewById(R.id.btMyVideo_my).performClick();
		// The shown rows stay until btMyVideo_my reloads the list, which then holds only a1.
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		intent = shadowOf(my).getNextStartedActivity();
		assertEquals(KBM_WebView.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getStringExtra("url").endsWith("&vid=a1"));
		my.findViewById(R.id.btNew_my).performClick();
		assertEquals(KBM.class.getName(), shadowOf(my).getNextStartedActivity().getComponent().getClassName());
		assertTrue(my.isFinishing());
	}

	@Test
	public void noFavouritesToasts() {
		// Without starred rows the screen toasts and still sets an empty adapter.
		KBM_MyVideo my = Robolectric.buildActivity(KBM_MyVideo.class).setup().get();
		assertEquals("您还未选中最爱视频。", ShadowToast.getTextOfLatestToast());
		assertEquals(0, my.getListView().getAdapter().getCount());
	}

	@Test
	public void playerLoadsTheUrlItIsGiven() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KBM_WebView.class).putExtra("url", "http://video.example/p");
		KBM_WebView player = Robolectric.buildActivity(KBM_WebView.class, intent).setup().get();
		assertEquals("http://video.example/p", shadowOf((WebView) player.findViewById(R.id.WebView01)).getLastLoadedUrl());
	}

	@Test
	public void theFirstBackPressToastsAndTheSecondFinishes() {
		KBM kbm = Robolectric.buildActivity(KBM.class).setup().get();
		KBM_MyVideo my = Robolectric.buildActivity(KBM_MyVideo.class).setup().get();
		// The same pair of presses is checked on both screens: the first is consumed and only
		// toasts, and the second finishes the activity.
		for (Activity screen : new Activity[] { kbm, my }) {
			KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, back));
			assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
			assertFalse(screen.isFinishing());
			screen.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void dataBaseOperateInsertsUpdatesSelectsTheLastMatchAndDeletes() {
		Context context = RuntimeEnvironment.getApplication();
		// Two rows share VideoId v1, and SelectOne returns "Two", the value of the later insert.
		for (String name : new String[] { "One", "Two" }) {
			ContentValues cv = new ContentValues();
			cv.put("VideoId", "v1");
			cv.put("VideoName", name);
			DataBaseOperate.Insert(context, "tMyVideo", cv);
		}
		assertEquals("Two", DataBaseOperate.SelectOne(context, "tMyVideo", "VideoName", "VideoId=?", new String[] { "v1" }));
		ContentValues cv = new ContentValues();
		cv.put("VideoName", "Three");
		DataBaseOperate.Update(context, "tMyVideo", cv, "VideoId=?", new String[] { "v1" });
		assertEquals("Three", DataBaseOperate.SelectOne(context, "tMyVideo", "VideoName", "VideoId=?", new String[] { "v1" }));
		// Delete removes every row matching v1, so SelectOne falls back to "".
		DataBaseOperate.Delete(context, "tMyVideo", "VideoId=?", new String[] { "v1" });
		assertEquals("", DataBaseOperate.SelectOne(context, "tMyVideo", "VideoName", "VideoId=?", new String[] { "v1" }));
	}
}
