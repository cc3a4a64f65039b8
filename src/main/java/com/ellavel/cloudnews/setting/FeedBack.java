/*
 * Reuses the shared feedback screen, clearing isEmailNotNull after the parent's onCreate.
 */
package com.ellavel.cloudnews.setting;

import android.os.Bundle;

public class FeedBack extends com.ellavel.setting.FeedBack{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isEmailNotNull=false;
	}
	
}
