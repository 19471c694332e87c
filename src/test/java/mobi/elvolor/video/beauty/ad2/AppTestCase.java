/*
 * Before each test, starts the server on a free port, saves the JVM proxy properties and points
 * them at it, makes invalid image data decode to null, and clears the static fields of KBM that
 * would otherwise carry over from an earlier test in the same JVM. After each test, opens the gate
 * so no handler thread stays parked, stops the server, restores the saved proxy properties and
 * deletes cached thumbnails whose names start with "t". Subclasses fill answers, may close the
 * gate to hold responses while they act, and call idleUntil to run main-thread callbacks while
 * network threads finish.
 */
package mobi.elvolor.video.beauty.ad2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * Runs each test against an HTTP peer on 127.0.0.1 that the app's URLs reach through the JVM's
 * proxy settings. It answers a request "path?query" from answers, else with 404, and records it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	/**
	 * Concurrent, because server threads read it while the test thread may still be adding
	 * answers.
	 */
	protected final Map<String, byte[]> answers = new ConcurrentHashMap<String, byte[]>();
	/**
	 * Copy-on-write, because server threads append while the test thread iterates it.
	 */
	protected final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Every answer waits until this is counted down. */
	protected volatile CountDownLatch gate = new CountDownLatch(0);
	private HttpServer server;
	private String proxyHost, proxyPort;

	@Before
	public void startServer() throws IOException {
		// Port 0 asks for a free port; the chosen one is read back when the proxy port is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String uri = exchange.getRequestURI().getRawPath()
					+ (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
			// Recorded before waiting at the gate, so a test can see that a request is in flight
			// while its answer is held.
			requests.add(uri);
			try {
				gate.await();
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			byte[] body = answers.get(uri);
			// A length of -1 tells HttpServer there is no body, so a 404 is sent empty.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body == null ? new byte[0] : body);
			out.close();
		});
		// A cached pool gives each request its own thread, so a request held at the gate does not
		// block a later one.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		// The previous values are kept so that stopServer can put them back, or clear them if they
		// were unset.
		proxyHost = System.getProperty("http.proxyHost");
		proxyPort = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		// As on a phone, a missing or unreadable image decodes to null.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		KBM.aList = null;
		KBM.gFlag = false;
		KBM.ScorllFlag = true;
	}

	@After
	public void stopServer() {
		// Counted down before stopping, so a handler still waiting at a closed gate returns
		// instead of hanging.
		gate.countDown();
		server.stop(0);
		restore("http.proxyHost", proxyHost);
		restore("http.proxyPort", proxyPort);
		// Only files starting with "t" are removed, which matches the t0, t1, ... thumbnails that
		// the tests cause to be written.
		File[] kept = new File("/sdcard/kbm").listFiles(f -> f.getName().startsWith("t"));
		for (int i = 0; kept != null && i < kept.length; i++) {
			kept[i].delete();
		}
	}

	private static void restore(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	/** The requests for lists, without those for thumbnails. */
	protected List<String> listRequests() {
		// Thumbnail URLs built by page all end in ".png", so this keeps only the list and search
		// requests.
		return requests.stream().filter(r -> !r.endsWith(".png")).collect(Collectors.toList());
	}

	protected void answer(String uri, String body) {
		answers.put(uri, body.getBytes(StandardCharsets.UTF_8));
	}

	/** One line of JSON as the API sends it: count items with ids prefix0, prefix1, ... */
	protected static String page(String prefix, int count, int total) {
		// ItemCount is a number and VideoTotal a quoted string; page("a", 2, 5) starts
		// {"ItemCount":2,"VideoTotal":"5", followed by items "0" and "1" with ids a0 and a1.
		StringBuilder json = new StringBuilder("{\"ItemCount\":" + count + ",\"VideoTotal\":\"" + total + "\"");
		for (int i = 0; i < count; i++) {
			String id = prefix + i;
			json.append(",\"" + i + "\":{\"VideoId\":\"" + id + "\",\"VideoName\":\"Name " + id
					+ "\",\"VideoDuration\":\"01:0" + i % 10 + "\",\"VideoSource\":\"Src\",\"VideoKeywords\":\"kw "
					+ id + "\",\"VideoPlayURL\":\"http://media.example/" + id
					+ ".mp4\",\"VideoImageURL\":\"http://img.example/" + id + ".png\"}");
		}
		return json.append("}\n").toString();
	}

	protected static byte[] png() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// An 8 by 6 image, so tests can tell a decoded thumbnail by its width of 8.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** Runs the main looper, while worker threads go on, until the condition holds. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 seconds, running posted main-thread work on each pass; if
		// the condition never holds, the test fails.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
		}
		fail("timed out");
	}
}
