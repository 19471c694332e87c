// Stand-in for the ad SDK's view, which can't be had here. It shows no ad: once a listener is
// set, it reports one ad event to it on the main thread, as the SDK does after an ad.
package com.madhouse.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs, int defStyle, String appId, int interval,
			int measure, boolean debug) {
		super(context, attrs, defStyle);
	}

	public void setListener(final AdListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdEvent(AdView.this, 0);
			}
		});
	}
}
