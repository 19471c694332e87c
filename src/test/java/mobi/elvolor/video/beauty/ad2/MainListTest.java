/*
 * Drives the main list screen KBM against pages served by AppTestCase: the first load behind the
 * loading row llMore, paging on scroll, search, New pressed while a page is still loading, an
 * unreadable page, starring, tapping rows, and thumbnails. Each test builds the activity through
 * Robolectric and then waits with idleUntil, because the lists arrive on worker threads and reach
 * the screen through posted main-thread work. Rows are read through the ViewHolder tag of the
 * list's child views, and drawables through the resource id they were created from.
 */
package mobi.elvolor.video.beauty.ad2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import mobi.elvolor.video.beauty.ad2.entitys.ViewHolder;
import mobi.elvolor.video.beauty.ad2.resourse.DBMovieBriefInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainListTest extends AppTestCase {
	private KBM kbm;
	private ListView list;
	private View llMore;

	/** Opens the main list on a first page of nine videos a0 ... a8 and waits for it. */
	private void openList() throws Exception {
		// The first page always comes from /beautyhp.asp, here nine items with a total of nine.
		answer("/beautyhp.asp", page("a", 9, 9));
		kbm = Robolectric.buildActivity(KBM.class).setup().get();
		list = kbm.getListView();
		llMore = kbm.findViewById(R.id.llMore);
		// The list counts as loaded once an adapter is set and the loading row is hidden again.
		idleUntil(() -> list.getAdapter() != null && llMore.getVisibility() == View.GONE);
	}

	private ViewHolder row(int position) {
		// getChildAt counts the views on screen, so the index matches the data position only while
		// the list is scrolled to the top.
		return (ViewHolder) list.getChildAt(position).getTag();
	}

	private static int drawn(View view) {
		// Gives the resource id the background drawable was built from, for comparison with
		// R.drawable ids.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstPageLoadsWhileTheLoadingRowShowsThenEachRowShowsItsVideo() throws Exception {
		// The gate is closed first so the first page is held and the loading row can be seen while
		// it waits.
		gate = new CountDownLatch(1);
		answer("/beautyhp.asp", page("a", 9, 9));
		kbm = Robolectric.buildActivity(KBM.class).setup().get();
		llMore = kbm.findViewById(R.id.llMore);
		assertEquals(View.VISIBLE, llMore.getVisibility());
		gate.countDown();
		list = kbm.getListView();
		idleUntil(() -> list.getAdapter() != null && llMore.getVisibility() == View.GONE);

		assertEquals(9, list.getAdapter().getCount());
		ViewHolder vh = row(2);
		assertEquals("Name a2", vh.tv.getText().toString());
		// Row 2 of page("a", ...) has name "Name a2", duration "01:02" and source "Src", which is
		// shown after a fixed prefix; an unstarred row has tag "0" and the star_0 background.
		assertEquals(Color.WHITE, vh.tv.getCurrentTextColor());
		assertEquals("01:02", vh.tvDuration.getText().toString());
		assertEquals("来源:Src", vh.tvSource.getText().toString());
		assertEquals("0", vh.ivStar.getTag());
		assertEquals(R.drawable.star_0, drawn(vh.ivStar));
	}

	@Test
	public void scrollingToTheBottomAppendsTheNextPageUntilAShortPage() throws Exception {
		openList();
		// Later plain pages come from /beauty.asp starting at pg=1; three items, fewer than the
		// nine of a full page, make this the last one.
		answer("/beauty.asp?pg=1", page("b", 3, 3));
		// Selecting the last of the nine rows reaches the bottom and starts the next page.
		list.setSelection(8);
		idleUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals(Arrays.asList("/beautyhp.asp", "/beauty.asp?pg=1"), listRequests());
		assertEquals("b2", KBM.aList.get(11).getID());

		// After the short page, reaching the bottom again must start no request; one idle is
		// enough because nothing is expected to wait on the network.
		list.setSelection(11);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, llMore.getVisibility());
		assertEquals(2, listRequests().size());
	}

	@Test
	public void searchTogglesItsBarLoadsTheStrippedWordsAndPagesOn() throws Exception {
		openList();
		View btSearch = kbm.findViewById(R.id.btSearch), rlSearch = kbm.findViewById(R.id.rlSearch);
		btSearch.performClick();
		assertEquals(View.VISIBLE, rlSearch.getVisibility());
		assertEquals(R.drawable.arrow, drawn(btSearch));

		// The typed "a.b, c" is expected to be sent as "ab c", encoded "ab+c"; the first search
		// page has no pg, and the second is pg=2.
		answer("/search.asp?k=ab+c", page("s", 9, 12));
		answer("/search.asp?k=ab+c&pg=2", page("u", 3, 12));
		((TextView) kbm.findViewById(R.id.etSearch)).setText("a.b, c");
		kbm.findViewById(R.id.btSearchGo).performClick();
		TextView tvSearch = kbm.findViewById(R.id.tvSearch);
		// The count shown is the VideoTotal of 12, not the nine items on the first search page.
		idleUntil(() -> "12条".equals(tvSearch.getText().toString()));
		assertEquals("搜索结果：12条", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, rlSearch.getVisibility());
		assertEquals(R.drawable.search, drawn(btSearch));
		assertEquals("Name s0", row(0).tv.getText().toString());

		list.setSelection(8);
		idleUntil(() -> list.getAdapter().getCount() == 12);
		// Index 2, after the first-page request and the first search request.
		assertEquals("/search.asp?k=ab+c&pg=2", listRequests().get(2));
	}

	@Test
	public void newRestartsThePlainListFromItsFirstPage() throws Exception {
		openList();
		answer("/beautyhp.asp", page("n", 9, 9));
		answer("/beauty.asp?pg=1", page("b", 9, 18));
		// New is pressed while the next page from a scroll still loads.
		gate = new CountDownLatch(1);
		list.setSelection(8);
		idleUntil(() -> requests.contains("/beauty.asp?pg=1"));
		// The scrolling thread is kept here because pressing New replaces kbm.loadThread.
		Thread scrolling = kbm.loadThread;
		kbm.findViewById(R.id.btNew).performClick();
		assertEquals(View.VISIBLE, llMore.getVisibility());
		// The third list request is New's own /beautyhp.asp, which is also held at the gate.
		idleUntil(() -> listRequests().size() == 3);
		gate.countDown();
		// Waits until both threads have ended and the loading row is hidden, then idles once more
		// to run anything they posted last.
		idleUntil(() -> !scrolling.isAlive() && !kbm.loadThread.isAlive() && llMore.getVisibility() == View.GONE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The late pg=1 answer of nine b items, with a total of 18, must not be appended: the list
		// holds only New's nine n items.
		assertEquals(Arrays.asList("/beautyhp.asp", "/beauty.asp?pg=1", "/beautyhp.asp"), listRequests());
		assertEquals(9, list.getAdapter().getCount());
		assertEquals("n0", KBM.aList.get(0).getID());

		// Paging goes on from New's first page.
		list.setSelection(8);
		// Paging after New asks for pg=1 again, which brings the count to 18.
		idleUntil(() -> list.getAdapter().getCount() == 18);
		assertEquals("/beauty.asp?pg=1", listRequests().get(3));
	}

	@Test
	public void anUnreadableLaterPageToastsAndHidesTheLoadingRow() throws Exception {
		openList();
		// HTML where JSON is expected stands for an unreadable page.
		answer("/beauty.asp?pg=1", "<html>busy</html>");
		list.setSelection(8);
		idleUntil(() -> "获取数据失败请检查网络连接！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, llMore.getVisibility());
	}

	@Test
	public void starringARowTogglesItsStarAndItsFavouriteRow() throws Exception {
		openList();
		ImageView star = row(1).ivStar;
		star.performClick();
		assertEquals("1", star.getTag());
		assertEquals(R.drawable.star_1, drawn(star));
		// Starring writes the video to the favourites table, where DBMovieBriefInfo.findList reads
		// it back.
		assertEquals("Name a1", new DBMovieBriefInfo().findList(kbm).get(0).getMovieName());

		// The reloaded list shows it unstarred; starring it again keeps one row.
		kbm.findViewById(R.id.btNew).performClick();
		idleUntil(() -> llMore.getVisibility() == View.GONE && "0".equals(row(1).ivStar.getTag()));
		row(1).ivStar.performClick();
		assertEquals(1, new DBMovieBriefInfo().findList(kbm).size());

		row(1).ivStar.performClick();
		assertEquals("0", row(1).ivStar.getTag());
		assertEquals(R.drawable.star_0, drawn(row(1).ivStar));
		assertTrue(new DBMovieBriefInfo().findList(kbm).isEmpty());
	}

	@Test
	public void tappingARowOpensThePlayerAndAStaleRowToasts() throws Exception {
		openList();
		// The player URL is built from the play URL, the name with its space as "+", the keywords
		// and the id, as in the expected string below.
		shadowOf(list).performItemClick(2);
		Intent intent = shadowOf(kbm).getNextStartedActivity();
		assertEquals(KBM_WebView.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://video.clipsite.example/play.asp?playurl=http://media.example/a2.mp4&n=Name+a2&k=kw+a2&vid=a2",
				intent.getStringExtra("url"));

		// A search has loaded two videos that the screen has not handled yet:
		// the rows shown scroll, and a tap opens one of them.
		answer("/search.asp?k=x", page("s", 2, 2));
		((TextView) kbm.findViewById(R.id.etSearch)).setText("x");
		kbm.findViewById(R.id.btSearchGo).performClick();
		// join waits for the search thread without running the main looper, so nothing it posted
		// has reached the list yet.
		kbm.loadThread.join(10000);
		list.scrollListBy(200);
		shadowOf(list).performItemClick(3);
		// The tap at position 3 still opens a3, the video the list showed there before the search.
		assertTrue(shadowOf(kbm).getNextStartedActivity().getStringExtra("url").endsWith("&vid=a3"));

		// A row without a play URL toasts instead.
		KBM.aList.get(3).setVideoPlayUrl(null);
		shadowOf(list).performItemClick(3);
		assertEquals("数据错误！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(kbm).getNextStartedActivity());
	}

	@Test
	public void thumbnailsComeFromTheKeptFileOrLoadInTheBackground() throws Exception {
		// Only t0's thumbnail is served; t1 already has a kept file, and t2 to t8 get 404s.
		answers.put("/t0.png", png());
		new File("/sdcard/kbm").mkdirs();
		// The kept file is named .jpg but holds PNG bytes; decoding reads the content, not the
		// file name.
		Files.write(new File("/sdcard/kbm/t1.jpg").toPath(), png());
		answer("/beautyhp.asp", page("t", 9, 9));
		kbm = Robolectric.buildActivity(KBM.class).setup().get();
		list = kbm.getListView();
		// Waits until t0 has been downloaded, stored, and set on the ImageView tagged with its
		// image URL.
		idleUntil(() -> list.getAdapter() != null && new File("/sdcard/kbm/t0.jpg").exists()
				&& list.findViewWithTag("http://img.example/t0.png") != null
				&& ((ImageView) list.findViewWithTag("http://img.example/t0.png")).getDrawable() instanceof BitmapDrawable);

		assertEquals(8, ((BitmapDrawable) row(0).iv.getDrawable()).getBitmap().getWidth());
		assertEquals(8, ((BitmapDrawable) row(1).iv.getDrawable()).getBitmap().getWidth());
		assertFalse(requests.contains("/t1.png"));
		assertTrue(requests.contains("/t2.png"));
		// A thumbnail that got a 404 never calls back, so its row keeps the ic_menu_upload
		// placeholder.
		assertEquals(android.R.drawable.ic_menu_upload, shadowOf(row(2).iv.getDrawable()).getCreatedFromResId());
	}
}
