/*
 * Feedback screen that checks the text and email fields, then posts them to Urls.suggest_url on a
 * background thread. send rejects empty content. While isEmailNotNull is true, it also rejects an
 * email that Patterns.EMAIL_ADDRESS does not match. A JSON reply with code "1" shows the success
 * toast and closes the screen; any other code, or any exception, shows the failure toast.
 */
package com.ellavel.setting;

import android.app.Activity;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ellavel.R;
import com.ellavel.dao.ClientInfo;
import com.utils.Urls;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 用户反馈：把意见和邮箱发给服务器。
 */
public class FeedBack extends Activity {
	/** 为 true 时必须填写邮箱 */
	protected boolean isEmailNotNull = true;
	EditText content, email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.st_feedback);
		content = (EditText) findViewById(R.id.suggest_info);
		email = (EditText) findViewById(R.id.qq_info);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	void send() {
		// Both fields are trimmed, so input made only of spaces counts as empty.
		final String text = content.getText().toString().trim();
		final String mail = email.getText().toString().trim();
		if (text.length() == 0) {
			Toast.makeText(this, R.string.feed_back_data_not_null, Toast.LENGTH_SHORT).show();
			return;
		}
		// With isEmailNotNull true, an empty email fails the pattern and is rejected as well; when
		// it is false, whatever was typed is sent, even an empty string.
		if (isEmailNotNull && !Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
			Toast.makeText(this, R.string.regular_email_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("action", "feedback"));
				params.add(new BasicNameValuePair("content", text));
				params.add(new BasicNameValuePair("email", mail));
				try {
					// getString throws if the reply has no code field; the catch then falls
					// through to the failure toast.
					JSONObject obj = new JSONObject(ClientInfo.getinfo(Urls.suggest_url, params));
					if ("1".equals(obj.getString("code"))) {
						Utils.showToast(R.string.send_success);
						// finish is posted through Utils.h rather than called from this worker
						// thread, and the return skips the failure toast below.
						Utils.h.post(new Runnable() {
							public void run() {
								finish();
							}
						});
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Utils.showToast(R.string.send_failure);
			}
		}.start();
	}
}
