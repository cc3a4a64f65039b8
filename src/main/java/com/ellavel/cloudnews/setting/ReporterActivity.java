/*
 * Lets the user attach a gallery image or a camera photo, add a description and an optional name
 * and phone, and upload them as one multipart POST. onCreate loads the user id, registering the
 * client through ClientInfo when none is stored, and then wires the listeners in findView.
 * onActivityResult fills the bitmap field. upImg validates the input and posts from a worker
 * thread. Handler h turns result codes into toasts on the UI thread, and msgs carries the text
 * shared between them.
 */
package com.ellavel.cloudnews.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellavel.cloudnews.R;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.info;
import com.utils.FileUtils;
import com.utils.FinalVariable;
import com.utils.FormFile;
import com.utils.HttpUtil;
import com.utils.cache.PerfHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReporterActivity extends Activity {
	EditText text;
	Bitmap bitmap;
	ImageView imageView, box;
	EditText text_name, text_phone;
	static final String base_url = "http://app.cms.newsservice.example/api/upimg.php";
	Activity ac;
	String imgPath;
	String uid = "";
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Gallery uses request code 1 and the camera uses request code 2; onActivityResult
			// branches on these codes.
			case R.id.rep_img:
				new AlertDialog.Builder(ac)
						.setTitle("图片选择")
						.setPositiveButton("调用相册",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent();
										/* 开启Pictures画面Type设定为image */
										intent.setType("image/*");
										// The crop and return-data extras ask the picker to return
										// the image inline as the "data" extra, which
										// onActivityResult reads for request 1.
										intent.putExtra("crop", "true");
										intent.putExtra("aspectX", 0);
										intent.putExtra("aspectY", 0);
										intent.putExtra("return-data", true);
										/* 使用Intent.ACTION_GET_CONTENT这个Action */
										intent.setAction(Intent.ACTION_GET_CONTENT);
										/* 取得相片后返回本画面 */
										ac.startActivityForResult(intent, 1);
									}
								})
						.setNegativeButton("照相拍摄",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Named by the current millis under sdPath/image, such as
										// 12345.png.
										File f1 = new File(
												FileUtils.sdPath,
												"/image/"
														+ String.valueOf(System
																.currentTimeMillis())
														+ ".png");
										File df = new File(FileUtils.sdPath
												+ "/image");
										// The directory has to exist before the camera writes to
										// the EXTRA_OUTPUT file.
										if (!df.exists())
											df.mkdirs();// 创建目录
										Uri tempImgUri = Uri.fromFile(f1);
										Intent intent1 = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										intent1.putExtra(MediaStore.EXTRA_OUTPUT,
												tempImgUri);// 指定拍摄出的图片路径
										// The path is saved in preferences because
										// onActivityResult reads it back from there for request 2.
										PerfHelper.setInfo("image",
												f1.getAbsolutePath());
										intent1.putExtra("return-data", true);
										ac.startActivityForResult(intent1, 2);
									}
								}).show();
				break;
			case R.id.back:
				finish();
				break;
			case R.id.rep_check:
			case R.id.send:
				// Both the check box and the send button start the upload. The spinner is shown
				// before validation, and every message handled by h hides it again.
				loading.setVisibility(View.VISIBLE);
				upImg();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reporter);
		ac = this;
		PerfHelper.getPreferences(ac);
		uid = PerfHelper.getStringData("set_user");
		// An empty id means no stored user, so the client is registered and the preference is read
		// again.
		if ("".equals(uid)) {
			try {
				ClientInfo.sendClient_UserInfo(FinalVariable.pid, ac);
			} catch (Exception e) {
				e.printStackTrace();
			}
			uid = PerfHelper.getStringData("set_user");
		}
		findView();
	}

	public void findView() {
		imageView = (ImageView) findViewById(R.id.rep_img);
		box = (ImageView) findViewById(R.id.rep_check);
		text = (EditText) findViewById(R.id.rep_content);
		text_name = (EditText) findViewById(R.id.reporter_name);
		text_phone = (EditText) findViewById(R.id.reporter_phone);
		loading = findViewById(R.id.loading);
		imageView.setOnClickListener(clickListener);
		box.setOnClickListener(clickListener);
		findViewById(R.id.send).setOnClickListener(clickListener);
		findViewById(R.id.back).setOnClickListener(clickListener);
	}

	View loading;

	private void upImg() {
		hideInput();
		final String dec = text.getText().toString();
		final String user = text_name.getText().toString();
		final String sjhm = text_phone.getText().toString();
		if (bitmap == null) {
			msgs = "图片不能为空";
			h.sendEmptyMessage(3);
			return;
		}
		// getText().toString() never returns null, so only the empty case matters here.
		if (dec == null || dec.length() == 0) {
			msgs = "评语不能为空";
			h.sendEmptyMessage(3);
			return;
		}
		// The phone number is optional: an empty one passes, but anything else must be exactly 11
		// characters, so "1234567890" is rejected.
		if (sjhm != null && !"".equals(sjhm) && sjhm.length() != 11) {
			msgs = "正确输入手机号码";
			h.sendEmptyMessage(3);
			return;
		}
		new Thread() {
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("dec", dec);
				map.put("user", user);
				map.put("sjhm", sjhm);
				try {
					InputStream input;
					if (bitmap != null) {
						ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
						// Sent at JPEG quality 100 as the "filedata" part named test.jpg.
						bitmap.compress(
								CompressFormat.JPEG, 100,
								bytearrayoutputstream);
						byte bt[] = bytearrayoutputstream.toByteArray();
						FormFile file1 = new FormFile("test.jpg", bt, "filedata",
								"application/x-jpg");
						FormFile file[] = new FormFile[] { file1 };
						input = HttpUtil.post(base_url, map, file);
					} else {
						input = HttpUtil.post(base_url, map, null);
					}
					ByteArrayOutputStream buffer = new ByteArrayOutputStream();
					byte[] b = new byte[1024];
					int r_len = 0;
					// The whole reply is buffered before it is decoded as UTF-8 JSON.
					while ((r_len = input.read(b)) != -1) {
						buffer.write(b, 0, r_len);
					}
					JSONObject obj = new JSONObject(buffer.toString("UTF-8"));
					info i = new info();
					i.code = obj.getString("code");
					i.msg = obj.getString("msg");
					msgs = i.code;
					// The server's code becomes the message id: 1 means success and 0 means
					// failure. A non-numeric code throws and is reported as 2.
					h.sendEmptyMessage(Integer.parseInt(msgs));
				} catch (Exception e) {
					e.printStackTrace();
					h.sendEmptyMessage(2);
				}
			}

		}.start();
	}

	/**
	 * Validation writes its text here before sending 3; the worker overwrites it with the server
	 * code.
	 */
	String msgs = "";
	/**
	 * Created on the UI thread, so the toasts and view changes caused by worker messages run
	 * there.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loading.setVisibility(View.INVISIBLE);
			switch (msg.what) {
			case 1:
				Toast.makeText(ac, "发送成功", 1000).show();
				// Closes the screen through the back-key path, which calls finish.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
				break;
			case 3:
				Toast.makeText(ac, msgs, 1000).show();
				break;
			case 0:
			case 2:
				Toast.makeText(ac, "发送失败", 1000).show();
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		PerfHelper.getPreferences(this);
		if (requestCode == 1) {
			try {
				// 取出数据转换成图像
				Bundle bundle = data.getExtras();
				bitmap = (Bitmap) bundle.get("data");
				imageView.setImageBitmap(bitmap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (requestCode == 2) {// 拍照
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Decodes at a quarter of the width and height, so a 3264x2448 photo becomes 816x612,
			// with one sixteenth of the pixels.
			o.inSampleSize = 4;
			String image = PerfHelper.getStringData("image");
			// Returns null if no file was written, and upImg then rejects the send with the
			// empty-image message.
			bitmap = BitmapFactory.decodeFile(image, o);
			imageView.setImageBitmap(bitmap);
		}
	}

	private void hideInput() {
		// Focus moves to the description field so its window token can be used to hide the
		// keyboard.
		text.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back always finishes directly, which is why the success path can pass a null event;
		// other keys use the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
