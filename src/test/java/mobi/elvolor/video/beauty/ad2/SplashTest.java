/*
 * Covers the splash screen MainActivity. An ad event makes it fetch 20 random videos and open KBM
 * with them, so the list does not fetch again. Ad status 400 or 405 opens the list at once, while
 * 200 keeps it waiting.
 */
package mobi.elvolor.video.beauty.ad2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestCase {

	@Test
	public void adEventFetchesTwentyVideosThenOpensTheListWithoutFetchingAgain() throws Exception {
		// AdView posts one ad event to the main thread once a listener is set, and that event
		// starts this fetch.
		answer("/read/list/?ps=20&isRnd=1&rCate=0", page("r", 20, 20));
		final MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The array carries the started intent out of the lambda, whose captured locals must be
		// effectively final.
		idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);

		assertEquals(KBM.class.getName(), next[0].getComponent().getClassName());
		assertTrue(splash.isFinishing());
		KBM kbm = Robolectric.buildActivity(KBM.class, next[0]).setup().get();
		idleUntil(() -> kbm.getListView().getAdapter() != null);
		assertEquals(20, kbm.getListView().getAdapter().getCount());
		// The only list request is the splash's fetch, so KBM showed the 20 videos it was handed.
		assertEquals(1, listRequests().size());
	}

	@Test
	public void adStatus400Or405OpensTheListAtOnce() throws Exception {
		for (int status : new int[] { 400, 405 }) {
			// create() without setup is enough to call onAdStatus directly.
			MainActivity splash = Robolectric.buildActivity(MainActivity.class).create().get();
			splash.onAdStatus(status);
			assertEquals(KBM.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			assertTrue(splash.isFinishing());
		}
		MainActivity waiting = Robolectric.buildActivity(MainActivity.class).create().get();
		waiting.onAdStatus(200);
		assertNull(shadowOf(waiting).getNextStartedActivity());
		assertFalse(waiting.isFinishing());
		// The ad events of these screens have started their fetches too; let them end here.
		idleUntil(() -> requests.size() == 3);
	}
}
