/*
 * Turns off the title bar before setContentView, as requestWindowFeature requires, then hands the
 * intent's url extra straight to the WebView with no other settings.
 */
package mobi.elvolor.video.beauty.ad2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

/**
 * Player screen: loads the "url" extra that the list screens pass into WebView01.
 */
public class KBM_WebView extends Activity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.webview);

		webView = findViewById(R.id.WebView01);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
