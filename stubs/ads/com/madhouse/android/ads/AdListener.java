// Stand-in for the ad SDK's listener, which can't be had here: only the members the app calls.
package com.madhouse.android.ads;

public interface AdListener {
	void onAdEvent(AdView adView, int event);

	void onAdStatus(int status);
}
