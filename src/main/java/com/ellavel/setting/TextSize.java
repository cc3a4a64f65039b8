/*
 * Each of the three size buttons stores s, m or b under set_text in PerfHelper, then returns
 * RESULT_OK and closes; AbsArticleActivity reads that key to call fontSize in the page.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.ellavel.R;
import com.utils.cache.PerfHelper;

/**
 * 文章字号：小、中、大分别记为 set_text 的 s、m、b。
 */
public class TextSize extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_textsize);
		findViewById(R.id.samll).setOnClickListener(this);
		findViewById(R.id.middle).setOnClickListener(this);
		findViewById(R.id.big).setOnClickListener(this);
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.samll) {
			PerfHelper.setInfo("set_text", "s");
		} else if (id == R.id.middle) {
			PerfHelper.setInfo("set_text", "m");
		} else {
			// Any click that is not samll or middle stores b; only the big button is left among
			// the three wired in onCreate.
			PerfHelper.setInfo("set_text", "b");
		}
		// RESULT_OK tells a caller that started this screen for a result that a size was chosen.
		setResult(RESULT_OK);
		finish();
	}
}
