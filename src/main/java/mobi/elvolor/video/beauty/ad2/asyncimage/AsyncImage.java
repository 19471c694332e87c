/*
 * Treats a null return as "still loading": the caller shows a placeholder and waits for the
 * callback, which comes only if the download succeeds and decodes. Each cache miss starts its own
 * thread, so two calls for the same id both download and both call back. The disk copy is written
 * before the callback is posted, so a later call for that id returns the bitmap at once.
 */
package mobi.elvolor.video.beauty.ad2.asyncimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads thumbnails. An image kept before as /sdcard/kbm/<id>.jpg is returned at once; otherwise
 * it is fetched on a worker thread, kept in that file and handed to the callback on the main
 * thread, with the same image URL so that the row tagged with it can be found.
 */
public class AsyncImage {

	/**
	 * Called on the main thread with the decoded bitmap and the exact imageUrl that was passed to
	 * loadBitmap.
	 */
	public interface ImageCb {
		void imagecb(Bitmap obj, String imageUrl);
	}

	/**
	 * Bound to the main looper, so the callback runs on the UI thread whichever thread called
	 * loadBitmap.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public Bitmap loadBitmap(final String imageUrl, final String id, final ImageCb cb) {
		final File file = new File("/sdcard/kbm/" + id + ".jpg");
		// decodeFile gives null both for a missing file and for one that does not decode, so
		// either case falls through to the network.
		Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
		if (bmp != null) {
			return bmp;
		}
		new Thread() {
			public void run() {
				byte[] data;
				try {
					InputStream in = new URL(imageUrl).openStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					// Reads in 4 KB chunks until read returns -1, so the whole body is held in
					// memory before decoding.
					for (int n; (n = in.read(buffer)) != -1;) {
						bytes.write(buffer, 0, n);
					}
					in.close();
					data = bytes.toByteArray();
				} catch (IOException e) {
					// On a network failure nothing is posted; the caller keeps its placeholder.
					e.printStackTrace();
					return;
				}
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// A body that is not an image, such as an HTML error page, is neither stored nor
				// reported.
				if (bitmap == null) {
					return;
				}
				try {
					// Creates /sdcard/kbm on the first download.
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					out.write(data);
					out.close();
				} catch (IOException e) {
					// A failed write still lets the bitmap reach the callback; only the disk copy
					// is lost.
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					public void run() {
						cb.imagecb(bitmap, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}
}
