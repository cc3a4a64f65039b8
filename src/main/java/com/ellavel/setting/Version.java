/*
 * Shows the app version as the setting_version_no label followed by ShareApplication's version
 * name, plus a back button that closes the screen. The two strings are joined with nothing between
 * them, so any space has to come from the string resource.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

/**
 * 版本信息。
 */
public class Version extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.st_version);
		((TextView) findViewById(R.id.version)).setText(getString(R.string.setting_version_no)
				+ ShareApplication.getApplication().getVersionName());
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
