/*
 * Holds the product id, read from the main_pid string resource when the class first loads, so the
 * application must exist by then.
 */
package com.utils;

import com.ellavel.R;
import com.ellavel.app.ShareApplication;

/**
 * 产品编号。
 */
public class FinalVariable {
	public static String pid = ShareApplication.getApplication().getString(R.string.main_pid);
}
