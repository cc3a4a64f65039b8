/*
 * Builds the settings screen from a layout in which most rows open a fixed activity, and two rows
 * are handled by the shared listener: a push on/off switch and cache clearing. The "push_switcher"
 * preference stores true when push is off. getViews reads it into isClose to pick the starting
 * icon, and each tap flips the preference, the icon and the PushService state together. Cache
 * clearing asks for confirmation, then on a new thread empties the database and deletes every file
 * under FileUtils.sdPath.
 */
package com.ellavel.cloudnews.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.setting.FeedBack;
import com.ellavel.cloudnews.setting.HelpActivity;
import com.ellavel.cloudnews.setting.ReporterActivity;
import com.ellavel.cloudnews.setting.SettingQuestion;
import com.ellavel.cloudnews.setting.TextSize;
import com.ellavel.cloudnews.setting.Version;
import com.ellavel.cloudnews.ui.FavoritesActivity;
import com.ellavel.push.PushService;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.utils.FileUtils;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

public class SettingsFragment extends Fragment {
	Activity context;
	private ImageView push_switcher;
	/**
	 * Mirrors the "push_switcher" preference: true means push is off and the service is stopped.
	 */
	private boolean isClose = false;
	
	private final static String TAG = "SettingsFragment";

	/**
	 * Shared by the push row, the push icon and the clear-cache row, so both push views toggle the
	 * same state.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			//Push开关
			case R.id.layout_push:
			case R.id.push_switcher:
				Intent i;
				// Each tap inverts all three together. When push is off, it stores false, shows
				// the "on" icon and starts PushService; the other branch does the reverse.
				if(isClose)
				{
					//已经处于关闭状态，打开
					PerfHelper.setInfo("push_switcher", false);
					push_switcher.setBackgroundResource(R.drawable.ic_setting_push_on);
					i = new Intent();
					i.setClass(context, PushService.class);
					context.startService(i);
					isClose = false;
				}
				else
				{
					//处于打开状态，关闭
					PerfHelper.setInfo("push_switcher", true);
					push_switcher.setBackgroundResource(R.drawable.ic_setting_push_off);
					i = new Intent();
					i.setClass(context, PushService.class);
					context.stopService(i);
					isClose = true;
				}
				break;
			case R.id.layout_clearcache:
				new AlertDialog.Builder(context).setMessage("是否清除缓存？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Utils.showProcessDialog(context, "正在清除缓存...");
						// The database wipe and the file deletion run off the UI thread. The
						// progress dialog is dismissed and the toast shown from that same thread
						// once both finish.
						new Thread() {
							public void run() {
								DBHelper db = DBHelper.getDBHelper();
  								db.deleteall();
								deleteFilesInfo(FileUtils.sdPath);
								Utils.dismissProcessDialog();
								Utils.showToast(R.string.setting_cleanup);
							}
						}.start();
					}

				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
				break;
			default:
				break;
			}
		}

	};
	public static SettingsFragment getInstance()
	{
		return new SettingsFragment();
	}
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		Log.e(TAG, "Fragment onAttach!");
	}
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.e(TAG, "Fragment onCreate!");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "Fragment onCreateView!");
		View v = inflater.inflate(R.layout.fragment_setttings, null);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		v.setBackgroundColor(Color.parseColor("#f5f5f5"));
		// context must be set before getViews, because the row listeners use it to build intents
		// and dialogs.
		context = getActivity();
		getViews(v);
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		Log.e(TAG, "Fragment onViewCreated!");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e(TAG, "Fragment onActivityCreated!");
	}
	public void onDestroyView()
	{
		super.onDestroyView();
		Log.e(TAG, "Fragment onDestroyView!");
	}
	@Override
	public void onDetach() {
		super.onDetach();
		Log.e(TAG, "Fragment onDetach!");
	}
	private void getViews(View v) {
		// Each pair maps a row id to the activity it opens. The last two rows carry null because
		// the shared listener handles them.
		Object[][] data = {
				{ 
					R.id.layout_favorite, FavoritesActivity.class 
				},
				{
					R.id.layout_share, WeiboGuanliActivity.class
				}, 
				{ 
					R.id.layout_textsize, TextSize.class
				},
				{
					R.id.layout_help, HelpActivity.class
				},
				{
					R.id.layout_question, SettingQuestion.class
				},
				{
					R.id.layout_baoliao, ReporterActivity.class
				},
				{	
					R.id.layout_feedback, FeedBack.class
				}, 
				{ 
					R.id.layout_version, Version.class
				}, 
				{//Push开关
					R.id.layout_push, null
				},
				{
					R.id.layout_clearcache, null
				}
		};
		int len = data.length;
		// The loop stops two short of the end, so only the first eight rows, all of which have an
		// activity class, get launch listeners.
		for (int i = 0; i < len - 2; i++) {
			if (data[i][1] != null) {
				View row = v.findViewById((Integer) data[i][0]);
				final Class c = (Class) data[i][1];
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent(context, c);
						startActivity(it);
					}
				});
			}
		}
		//处理Push开关
		v.findViewById(R.id.layout_push).setOnClickListener(listener);
		v.findViewById(R.id.layout_clearcache).setOnClickListener(listener);
		push_switcher = (ImageView)v.findViewById(R.id.push_switcher);
		push_switcher.setOnClickListener(listener);
		// The icon starts from the stored preference. An unset preference is read through
		// PerfHelper.getBooleanData, and the "on" icon is shown whenever that returns false.
		isClose = PerfHelper.getBooleanData("push_switcher");
		if(isClose)
		{
			push_switcher.setBackgroundResource(R.drawable.ic_setting_push_off);
		}
		else
		{
			push_switcher.setBackgroundResource(R.drawable.ic_setting_push_on);
		}
	}
	/**
	 * 删除文件夹下所有文件。
	 */
	private void deleteFilesInfo(String path) {
		// Deletes depth first: a directory's contents are removed before the directory itself. The
		// folder at the given path is kept, and nothing happens when listFiles returns null, as
		// for a missing path or a plain file.
		File f = new File(path);
		if (null != f.listFiles()) {
			File[] files = f.listFiles();
			for (File file : files) {
				if (file.isDirectory())
					deleteFilesInfo(file.getAbsolutePath());
				file.delete();
			}
		}
	}

}
