/*
 * Lets a user write and post a comment on one article, whose id comes in the "id" intent extra. A
 * text watcher weighs the input with getCharacterNum, shows half of what remains of num, and trims
 * the text at the limit. On send, onClick picks a stored "sina" account or else "qq", then calls
 * send on a worker thread; send reports its result to mHandler, which updates the UI on the main
 * thread.
 */
package com.ellavel.cloudnews.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellavel.cloudnews.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.ellavel.weibo.WeiboUserInfor;
import com.utils.Urls;
import com.utils.Utils;
import com.utils.cache.DBHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class AritcleCommentActivity extends Activity {
	public static final String TAG = "CommentActivity";
	public DBHelper db;
	public String mArticleId;
	public EditText mEditText; // 评论的内容
	public ImageView mBtnSend; // 发送按钮
	WeiboUserInfor info; // 当前用户的基本信息
	/**
	 * Weight budget: text is trimmed once its weight reaches this value, so 139 Chinese characters
	 * (278) fit but a 140th (280) is removed.
	 */
	public int num = 280;
	public TextView zishu_textView;
	/**
	 * Read from a boolean resource; when true, a user with no bound account is sent to
	 * WeiboGuanliActivity instead of posting anonymously.
	 */
	private boolean mCommentNeedBind = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		mCommentNeedBind = getResources().getBoolean(R.bool.comment_need_bind);
		init();
	}

	public void init() {
		Intent in = getIntent();
		mArticleId = in.getStringExtra("id");
		db = DBHelper.getDBHelper();
		initLayout();
	}

	public void initLayout() {
		mEditText = (EditText) findViewById(R.id.comment_article);
		mBtnSend = (ImageView) findViewById(R.id.send_btn);

		zishu_textView = (TextView) findViewById(R.id.zishu_textView);
		mEditText.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Example: "ab中" weighs 3 + 1 = 4, so number is 276 and the counter shows 138.
				int number = num
						- getCharacterNum(mEditText.getText().toString());
				zishu_textView.setText((number / 2) + "");
				// Integer division makes this true for number 1, 0 or -1.
				if (number / 2 == 0) {
					zishu_textView.setTextColor(getResources().getColor(
							R.color.red));
				}
				selectionStart = mEditText.getSelectionStart();
				selectionEnd = mEditText.getSelectionEnd();
				// At or over the limit, the character before the cursor is removed and the cursor
				// is set back to its old end position.
				if (getCharacterNum(mEditText.getText().toString()) >= num) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					mEditText.setText(s);
					mEditText.setSelection(tempSelection);

				}

			}
		});
	}

	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.comment_back) {
			AritcleCommentActivity.this.finish();
		} else if (id == R.id.send_btn) {
			// Falls back to "qq" when the sina userid is missing or the text "null".
			info = db.select_one("sina");
			if (info.userid == null || "null".equals(info.userid)) {
				info = db.select_one("qq");
			}
			final String content = mEditText.getText().toString();
			if (TextUtils.isEmpty(content)) {
				Toast.makeText(this, R.string.data_not_null, Toast.LENGTH_SHORT)
						.show();
				return;
			} else if (info != null && info.userid != null
					&& !"null".equals(info.userid)) {
				// A bound account exists: after this toast, control falls through to the thread
				// below, which posts under info.username.
				Utils.showToast(R.string.setting_account_load);
			} else {
				// No usable account: either redirect to binding, or post under the fixed name
				// "android客户端" and return so the second thread is not started.
				if (mCommentNeedBind) {
					Intent intent = new Intent();
					intent.setClass(this, WeiboGuanliActivity.class);
					startActivity(intent);
					Utils.showToast("请先绑定新浪或者腾讯微博，再进行评论");
					return;
				}
				new Thread() {
					public void run() {
						send(mArticleId, "android客户端", content, mHandler);
					}
				}.start();
				return;
			}
			new Thread() {
				public void run() {
					send(mArticleId, info.username, content, mHandler);
				}
			}.start();
		}
	}

	/**
	 * 发送评论的方法
	 * 
	 * @param id
	 *            文章的id
	 * @param username
	 *            当前的用户名
	 * @param comment
	 *            评论的内容
	 */
	public void send(String id, String username, String comment, Handler mHandler) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("action", "wzpl"));
		param.add(new BasicNameValuePair("id", id));
		param.add(new BasicNameValuePair("name", username));
		param.add(new BasicNameValuePair("content", comment));
		String rest = "";
		Message msg = new Message();
		try {
			String json = ClientInfo
					.getinfo(Urls.main + "/api_v2.php", param);
			JSONObject jo = new JSONObject(json);
			// Code "1" gives what 1 and any other code gives what 2; a network or JSON error also
			// gives what 2 with an empty message, so each call sends one message.
			if (jo.getString("code").equals("1")) {
				rest = jo.getString("msg");
				msg.what = 1;
			} else {
				rest = jo.getString("msg");
				msg.what = 2;
			}
		} catch (Exception e) {
			rest = "";
			msg.what = 2;
		}
		msg.obj = rest;
		mHandler.sendMessage(msg);
	}

	/**
	 * 得到字符串的长度，中文计2，英文计1
	 */
	public static int getCharacterNum(final String content) {

		// Example: "ab中" gives length 3 plus 1 extra for '中', so 4; null and empty give 0.
		return null == content || "".equals(content) ? 0
				: (content.length() + getChineseNum(content));

	}

	/**
	 * 得到中文字符的个数
	 */
	public static int getChineseNum(String s) {

		int num = 0;

		char[] myChar = s.toCharArray();

		for (int i = 0; i < myChar.length; i++) {

			// A byte round trip leaves only 0–127 and 0xFF80–0xFFFF unchanged, so 'a' is skipped
			// while '中' (0x4E2D becomes 0x2D) is counted.
			if ((char) (byte) myChar[i] != myChar[i]) {

				num++;

			}

		}

		return num;

	}

	/**
	 * This is built with the activity on the main thread, so results posted by send from a worker
	 * are handled there; success clears the input.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mEditText.setText("");
				Utils.showToast(R.string.send_success);
				break;
			case 2:
				Utils.showToast(R.string.send_failure);
				break;
			}
		}
	};
}
