// Stand-in for the ad service SDK (not available here): every method shows no ad.
package com.ellavel.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListAdapter;

public class ClientShowAd {

	public void showAdPOP_UP(Activity activity, int adType, int adPos, String keyword) {
	}

	public void showAdPOP_UP(Activity activity, int adType, int adPos, String keyword, int viewId) {
	}

	public void showAdFIXED_Out(Activity activity, int adType, int adPos, View view, String keyword) {
	}

	public void showAdFIXED(Context context, int adType, int adPos, ListAdapter adapter, String keyword) {
	}
}
