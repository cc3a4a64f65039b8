/*
 * Runs the app's main screen: a sliding side menu whose entries swap the fragment in R.id.content,
 * with a welcome cover inside leftPanel that pans back and forth above it. onCreate sizes the menu
 * from the screen width and shows the main_part2 entry first. It then calls initWelcome, which
 * shows the bundled or downloaded cover and starts a thread that fetches new cover data into
 * PerfHelper for a later launch. panOutListener and panBackListener chain 5-second pans without
 * end, and a menu tap swaps fragments only after the menu's slide finishes, through mFinished.
 */
package com.ellavel.cloudnews.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavel.ad.ClientShowAd;
import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.fragment.CommonListFragment;
import com.ellavel.cloudnews.fragment.HomeFragment;
import com.ellavel.cloudnews.fragment.JBFFragment;
import com.ellavel.cloudnews.fragment.MobileFragment;
import com.ellavel.cloudnews.fragment.SettingsFragment;
import com.ellavel.cloudnews.fragment.TestPicListFragment;
import com.ellavel.cloudnews.fragment.TestWeiboListFragment;
import com.ellavel.cloudnews.ui.slidingmenu.CustomViewAbove;
import com.ellavel.cloudnews.view.Panel;
import com.ellavel.dao.ClientInfo;
import com.ellavel.entity.DataTransport;
import com.ellavel.fragment.HomeGalleryFragment;
import com.ellavel.fragment.ListFragment;
import com.utils.FileUtils;
import com.utils.Urls;
import com.utils.cache.ImageLoadUtils;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * frag, mHelper, hasHome and toggle are not declared here, so they come from SlidingMainActivity;
 * frag always holds the fragment that changePart last put in R.id.content.
 */
public class MainActivitys extends SlidingMainActivity {
	private String welcomeUrl;
	private String welcomeDesc;
	private String welcomeUpdate;
	private TextView mWelcomeDesc;
	private ImageView mWelcomeView;

	 /**
	  * Both are set in onCreate from the value stored under PerfHelper.phone_w; with 480 stored,
	  * welcomeHeight is 480*1160/800 = 696 and welcomeWidth is 480*1733/800 = 1039 after integer
	  * division, wider than the screen so the cover has room to pan.
	  */
	 int welcomeHeight ;
	 int welcomeWidth ;

	private static final String TAG = "MainActivity";
	/**
	 * Indexed by menu position: main_partN uses index N-1, so main_part1 takes index 0 and
	 * main_part11 takes index 10; a new menu entry needs a slot here and a branch in both
	 * changePart methods.
	 */
	private static final int[] mSlideBarRes = {
		R.drawable.sidebar_menu_btn,
		R.drawable.slidebar_menu_new_btn,
		R.drawable.slidebar_menu_yunnan_btn,
		R.drawable.slidebar_menu_affairs_btn,
		R.drawable.slidebar_menu_comment_btn,
		R.drawable.slidebar_menu_picture_btn,
		R.drawable.slidebar_menu_youyunnan_btn,
		R.drawable.slidebar_menu_jinbifang_btn,
		R.drawable.slidebar_menu_mobile_btn,
		R.drawable.slidebar_menu_weibo_btn,
		R.drawable.slidebar_menu_settings_btn
	};

	/**
	 * Scratch result of the latest findFragmentByTag call, shared by every branch of changePart.
	 */
	Fragment findresult = null;
	// 分别为不同的列表fragment
	HomeGalleryFragment home_frag;
	/**
	 * Each field caches its entry's fragment, so a later tap on the same entry reuses it instead
	 * of building a new one.
	 */
	ListFragment zuixin_frag;
	ListFragment yunnan_frag;
	ListFragment zhenwu_frag;
	ListFragment pinlun_frag;
	ListFragment dutu_frag;
	ListFragment youyunnan_frag;
	JBFFragment jinbifang_frag;
	ListFragment mobile_frag;
	ListFragment weibo_frag;
	SettingsFragment settings_frag;
	/**
	 * Becomes true once a cover image has been set and its first pan started; the touch listener
	 * on mWelcomeView acts only after that.
	 */
	private boolean isDisplay = false;

	// Animation
	Handler coverHandler = new Handler() {
		// Receives the result of ImageLoadUtils.downloadFileForSave; a message with a null obj
		// changes nothing, so the view keeps whatever it showed before.
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				DataTransport data = (DataTransport) msg.obj;
				isDisplay = true;
				mWelcomeDesc.setVisibility(View.VISIBLE);
				// data.bit must be a BitmapDrawable, otherwise this cast throws ClassCastException
				// on the main thread.
				BitmapDrawable bitmap = (BitmapDrawable) data.bit;
				mWelcomeView.setImageBitmap(bitmap.getBitmap());
				// The view starts with a left margin of minus the overflow, so moving it right by
				// welcomeWidth minus the screen width brings its left edge to 0; with 1039 and 480
				// it moves from 0 to 559.
				TranslateAnimation anim = new TranslateAnimation(0, welcomeWidth - getWindowManager().getDefaultDisplay().getWidth(),
						0, 0);
				anim.setAnimationListener(panOutListener);
				anim.setDuration(5000);
				// 通常情况下加入这两句，保证动画结束后View能够停留在最后的位置上
				anim.setFillAfter(true);
				anim.setFillBefore(true);
				mWelcomeView.startAnimation(anim);
			}
		};
	};

	/**
	 * Runs when the background download of a new cover finishes and saves its URL, so the next
	 * launch's initWelcome finds it; it reads welcomeUrl, which the thread in initWelcome has
	 * already overwritten.
	 */
	Handler coverSavedHandler = new Handler() {
		public void handleMessage(Message msg) {
				PerfHelper.setInfo("welcome_url", welcomeUrl);
		};
	};

	/**
	 * Each outward pan, once finished, starts the matching return pan, so the two listeners keep
	 * the cover moving for as long as the view lives.
	 */
	Animation.AnimationListener panOutListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			TranslateAnimation anim = new TranslateAnimation(welcomeWidth
					- getWindowManager().getDefaultDisplay().getWidth(), 0, 0,
					0);
			anim.setAnimationListener(panBackListener);
			anim.setDuration(5000);
			// 通常情况下加入这两句，保证动画结束后View能够停留在最后的位置上
			anim.setFillAfter(true);
			anim.setFillBefore(true);
			mWelcomeView.startAnimation(anim);
			// Closes the cover panel at the end of every outward pan, so the cover shows for about
			// five seconds per cycle unless it was already closed.
			if (leftPanel.isOpen()) {
				leftPanel.setOpen(false, true);
			}
		}
	};
	/**
	 * Runs the outward pan again when the return pan ends, closing the loop with panOutListener.
	 */
	Animation.AnimationListener panBackListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			TranslateAnimation anim = new TranslateAnimation(0, welcomeWidth
					- getWindowManager().getDefaultDisplay().getWidth(), 0, 0);
			anim.setAnimationListener(panOutListener);
			anim.setDuration(5000);
			// 通常情况下加入这两句，保证动画结束后View能够停留在最后的位置上
			anim.setFillAfter(true);
			anim.setFillBefore(true);
			mWelcomeView.startAnimation(anim);
		}
	};
	Panel leftPanel;

	private TextView mOldClick;
	private ImageView mSlideBar;
	private View mPageBack;
	private View mPageForward;
	View mCurrentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so anything the superclass reads during its creation
		// already sees false.
		hasHome = false;
		super.onCreate(savedInstanceState);
		setBehindContentView(R.layout.slidingmenu);
		setSlidingActionBarEnabled(true);

		//初始化侧滑菜单的宽度
		int displayWidth = getResources().getDisplayMetrics().widthPixels;
		// The menu takes 112/480 of the screen width: 480 px gives 112 and 1080 px gives 252, and
		// the behind offset below is the rest, 828 for 1080.
		int menuWidth = displayWidth * 112 / 480;
		View menuView = findViewById(R.id.slidingmenu);
		CustomViewAbove.LayoutParams params = new CustomViewAbove.LayoutParams(menuWidth);
		menuView.setLayoutParams(params);
		
		getSlidingMenu().setBehindOffset(displayWidth-menuWidth); // 设置菜单宽度
		getSlidingMenu().setBehindScrollScale(0.25f); // 设置菜单滚动比例
		mOldClick = (TextView)findViewById(R.id.main_part2);
		mSlideBar = (ImageView)findViewById(R.id.sidebar);
		mPageBack = findViewById(R.id.page_back);
		mPageForward = findViewById(R.id.page_forward);
		mPageBack.setOnClickListener(mPageListener);
		mPageForward.setOnClickListener(mPageListener);

		welcomeHeight = PerfHelper.getIntData(PerfHelper.phone_w) * 1160 / 800;
		welcomeWidth = PerfHelper.getIntData(PerfHelper.phone_w) * 1733 / 800;

		// Needs mSlideBar, mPageBack and mPageForward found above, because changePart sets their
		// background and visibility.
		changePart(mOldClick,getSupportFragmentManager());
		
		
		// Tapping a menu entry only records it; the fragment is swapped in mFinished once the
		// menu's slide animation ends.
		getSlidingMenu().getCustomViewAbove().setOnAnimationFinished(mFinished);

		mWelcomeDesc = (TextView) findViewById(R.id.welcome_desc);
		mWelcomeView = (ImageView) findViewById(R.id.welcome_view);
		leftPanel = (Panel) findViewById(R.id.leftPanel);
		// Must run after welcomeWidth is computed and after mWelcomeDesc, mWelcomeView and
		// leftPanel are found, since initWelcome uses all of them.
		initWelcome();
		
		mWelcomeView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = 0, cx = 0;
				int action = event.getAction();
				switch(action) {
				case MotionEvent.ACTION_DOWN:
		  			x = event.getX();
					break;
				case MotionEvent.ACTION_UP:
		  			cx = event.getX();
					break;
				}
				if (x > cx && isDisplay) {
					leftPanel.setOpen(false, true);
				}
				// Returning false leaves the touch unconsumed, so the view's normal touch handling
				// still runs.
				return false;
			}
		});
		// A posted Runnable runs on the main thread without passing through handleMessage, so this
		// 15 s ad delay does not trigger the cover logic of coverHandler.
		coverHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				new ClientShowAd().showAdPOP_UP(MainActivitys.this, 2, 2, "", R.id.adwebview);
			}
		}, 15000);
	}
	
	@Override
	protected void onDestroy() {
		// The pending ad popup is dropped, so it never runs against a finished screen.
		coverHandler.removeCallbacksAndMessages(null);
		// Removing callbacks here comes before super.onDestroy, so the queue is cleared while the
		// activity is still finishing.
		super.onDestroy();
	}

	/**
	 * Sends an empty parameter list to ClientInfo.getinfo and returns its response text; it does
	 * network work on the calling thread, so initWelcome calls it from a worker thread.
	 */
	public static String getInfo(String url) throws Exception {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		return ClientInfo.getinfo(url, param);
	}
	
	private void initWelcome() {
		// Height / Width = 1160 / 800
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(welcomeWidth, PerfHelper.getIntData(PerfHelper.phone_h));
		// 主要是添加下面这句,
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Pushes the wide image left by its overflow so its right edge lines up with the screen;
		// with 1039 and 480 the left margin is -559.
		rlp.setMargins(-(welcomeWidth - PerfHelper.getIntData(PerfHelper.phone_w)), 0, 0, 0);
		mWelcomeView.setLayoutParams(rlp);
		// The panel is opened at once, without animation, so the cover is the first thing shown.
		leftPanel.setOpen(true, false);
		// These keys are written by the background thread below, so they hold what a previous
		// launch fetched.
		welcomeDesc = PerfHelper.getStringData("welcome_desc");
		welcomeUrl = PerfHelper.getStringData("welcome_url");
		welcomeUpdate = PerfHelper.getStringData("welcome_update");
		// With a saved URL but no cached file, the bundled image is shown and animated at once.
		// Otherwise the image comes through downloadFileForSave, and panning starts only when
		// coverHandler receives it.
		if ( !TextUtils.isEmpty(welcomeUrl) ) {
			// 已保存封面地址
			mWelcomeDesc.setText(welcomeDesc);
			String imagename = FileUtils.converPathToName(welcomeUrl);
			File file = new File(FileUtils.savePath + imagename);
			if( !file.exists() ){
				mWelcomeView.setImageResource(R.drawable.welcom);
				isDisplay = true;
				TranslateAnimation anim = new TranslateAnimation(0, welcomeWidth
						- getWindowManager().getDefaultDisplay().getWidth(), 0, 0);
				anim.setAnimationListener(panOutListener);
				anim.setDuration(5000);
				// 通常情况下加入这两句，保证动画结束后View能够停留在最后的位置上
				anim.setFillAfter(true);
				anim.setFillBefore(true);
				mWelcomeView.startAnimation(anim);
			}else{
				ImageLoadUtils.downloadFileForSave(welcomeUrl,
						coverHandler);
			}	
			
		} else {
			// 没有封面地址时使用资源文件的图片
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.welcom);
			mWelcomeView.setImageBitmap(bm);
			isDisplay = true;
			TranslateAnimation anim = new TranslateAnimation(0, welcomeWidth
					- getWindowManager().getDefaultDisplay().getWidth(), 0, 0);
			anim.setAnimationListener(panOutListener);
			anim.setDuration(5000);
			// 通常情况下加入这两句，保证动画结束后View能够停留在最后的位置上
			anim.setFillAfter(true);
			anim.setFillBefore(true);
			mWelcomeView.startAnimation(anim);
		}
		// Asks the server for the current cover; only when code is "1" and update_time differs
		// from the stored one does it save the new time and text, delete any cached file for the
		// new URL and download it, with coverSavedHandler storing the URL when done.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String json = getInfo(Urls.main + "/api_v2.php?action=cover");
					JSONObject obj = new JSONObject(json);
					if ("1".equals(obj.getString("code"))){
						
						String imagename=null;
						try {
							
							// These writes replace the fields on the worker thread; the cover
							// already on screen is not changed by this thread.
							welcomeDesc = obj.getString("txt");
							welcomeUrl = obj.getString("icon");
							String temp = obj.getString("update_time");
							// A missing field makes getString throw, which the inner catch prints
							// and ignores, so a bad reply leaves the stored cover as it was.
							if (!welcomeUpdate.equals(temp)) {
								PerfHelper.setInfo("welcome_update", temp);
								imagename = FileUtils.converPathToName(welcomeUrl);
								File file = new File(FileUtils.savePath + imagename);
								// File.delete just returns false if no file exists, so a first
								// download is not blocked.
								file.delete();
								PerfHelper.setInfo("welcome_desc", welcomeDesc);
								ImageLoadUtils.downloadFileForSave(welcomeUrl,
										coverSavedHandler);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}
	/**
	 * Acts only when the finished slide reports position 1, and then only if no entry is recorded
	 * yet or the tapped view differs from the one last shown, so tapping the current entry again
	 * does not rebuild its fragment.
	 */
	public CustomViewAbove.OnAnimationFinished mFinished = new CustomViewAbove.OnAnimationFinished() {
		@Override
		public void onAnimationFinished(int position) {
			if (position == 1) {
				if (mOldClick == null || (mCurrentView != null && mOldClick.getId() != mCurrentView.getId())) {
					mOldClick = (TextView)mCurrentView;
					changePart(mCurrentView, getSupportFragmentManager());
				}
			}
		}
		
	};

	/**
	 * hasHome is cleared before the superclass's beginCreate runs, the same order onCreate keeps.
	 */
	public void beginCreate() {
		sethasHome(false);
		super.beginCreate();
	}

	public void onSideBar(View view) {
		toggle();
	}
	public void dothings(View current_view) {
	}
	/**
	 * The sidebar icon changes at once through the one-argument changePart, while the fragment
	 * waits for mFinished after toggle's slide ends.
	 */
	public void onSlidingMenu(View view) {
		toggle();
		mCurrentView = view;
		changePart(view);
	}

	/**
	 * Only updates the sidebar icon from mSlideBarRes; a view whose id matches no entry leaves the
	 * icon as it is.
	 */
	private void changePart(View current_view) {
		if(current_view.getId() == R.id.main_part1){
			mSlideBar.setBackgroundResource(mSlideBarRes[0]);
		}else if (current_view.getId() == R.id.main_part2) {
			mSlideBar.setBackgroundResource(mSlideBarRes[1]);
		} else if (current_view.getId() == R.id.main_part3) {
			mSlideBar.setBackgroundResource(mSlideBarRes[2]);
		} else if (current_view.getId() == R.id.main_part4) {
			mSlideBar.setBackgroundResource(mSlideBarRes[3]);
		} else if (current_view.getId() == R.id.main_part5) {
			mSlideBar.setBackgroundResource(mSlideBarRes[4]);
		} else if (current_view.getId() == R.id.main_part6) {
			mSlideBar.setBackgroundResource(mSlideBarRes[5]);
		} else if (current_view.getId() == R.id.main_part7) {
			mSlideBar.setBackgroundResource(mSlideBarRes[6]);
		} else if (current_view.getId() == R.id.main_part8) {
			mSlideBar.setBackgroundResource(mSlideBarRes[7]);
		} else if (current_view.getId() == R.id.main_part9) {
			mSlideBar.setBackgroundResource(mSlideBarRes[8]);
		} else if (current_view.getId() == R.id.main_part10) {
			mSlideBar.setBackgroundResource(mSlideBarRes[9]);
		} else if (current_view.getId() == R.id.main_part11) {
			mSlideBar.setBackgroundResource(mSlideBarRes[10]);
		}
	}
	/**
	 * Each branch prefers a fragment found by its tag, then the cached field, then a new instance,
	 * removes frag, and replaces R.id.content under the tag String.valueOf of the entry's id; an
	 * id matching no entry only hides the page buttons and commits nothing.
	 */
	@Override
	public void changePart(View current_view, FragmentManager fm) {
		// 跳转部分
		FragmentTransaction ft = fm.beginTransaction();
		// The page buttons are hidden for every entry and shown again only in the main_part8
		// branch, so they appear only alongside jinbifang_frag.
		mPageBack.setVisibility(View.GONE);
		mPageForward.setVisibility(View.GONE);
		if (current_view.getId() == R.id.main_part1) {
			mSlideBar.setBackgroundResource(mSlideBarRes[0]);
			// The tag lookup finds a fragment that the FragmentManager already holds, for example
			// after the activity is recreated, and it takes priority over the cached field.
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part1));
			if (findresult != null)
				home_frag = (HomeGalleryFragment) findresult;
			if (home_frag == null)
				home_frag = HomeFragment.newInstance_2();
			// frag is null on the first call from onCreate, so nothing is removed then.
			if (frag != null)
				ft.remove(frag);
			
			frag = home_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part1));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part2) { // zuixin
			mSlideBar.setBackgroundResource(mSlideBarRes[1]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part2));
			if (findresult != null)
				zuixin_frag = (ListFragment) findresult;
			if (zuixin_frag == null)
				zuixin_frag = CommonListFragment.newInstance("zuixin");
			if (frag != null)
				ft.remove(frag);
			frag = zuixin_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part2));

			ft.commit();
		} else if (current_view.getId() == R.id.main_part3) { // yunnan
			mSlideBar.setBackgroundResource(mSlideBarRes[2]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part3));
			if (findresult != null)
				yunnan_frag = (ListFragment) findresult;
			if (yunnan_frag == null)
				yunnan_frag = CommonListFragment.newInstance("yunnan");
			if (frag != null)
				ft.remove(frag);
			frag = yunnan_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part3));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part4) { // zhenwu
			mSlideBar.setBackgroundResource(mSlideBarRes[3]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part4));
			if (findresult != null)
				zhenwu_frag = (ListFragment) findresult;
			if (zhenwu_frag == null)
				zhenwu_frag = CommonListFragment.newInstance("zhenwu");
			if (frag != null)
				ft.remove(frag);
			frag = zhenwu_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part4));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part5) { // pinlun
			mSlideBar.setBackgroundResource(mSlideBarRes[4]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part5));
			if (findresult != null)
				pinlun_frag = (ListFragment) findresult;
			if (pinlun_frag == null)
				pinlun_frag = CommonListFragment.newInstance("pinlun");
			if (frag != null)
				ft.remove(frag);
			frag = pinlun_frag;

			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part5));

			ft.commit();
		} else if (current_view.getId() == R.id.main_part6) { // dutu
			mSlideBar.setBackgroundResource(mSlideBarRes[5]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part6));
			if (findresult != null)
				dutu_frag = (ListFragment) findresult;
			if (dutu_frag == null) {
				dutu_frag = TestPicListFragment.newInstance("dutu");
				// The pic_list layout is set only on a newly created fragment; one found by tag or
				// cached keeps what it had.
				dutu_frag.setLayoutResource(R.layout.pic_list);
			}
			if (frag != null)
				ft.remove(frag);
			frag = dutu_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part6));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part7) {// youyunnan
			mSlideBar.setBackgroundResource(mSlideBarRes[6]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part7));
			if (findresult != null)
				youyunnan_frag = (ListFragment) findresult;
			if (youyunnan_frag == null)
				youyunnan_frag = CommonListFragment.newInstance("youyunnan");
			if (frag != null)
				ft.remove(frag);
			frag = youyunnan_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part7));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part8) {// jinbifang
			mSlideBar.setBackgroundResource(mSlideBarRes[7]);
			mPageBack.setVisibility(View.VISIBLE);
			mPageForward.setVisibility(View.VISIBLE);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part8));
			if (findresult != null)
				jinbifang_frag = (JBFFragment) findresult;
			if (jinbifang_frag == null)
				jinbifang_frag = JBFFragment.getInstance();
			if (frag != null)
				ft.remove(frag);
			frag = jinbifang_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part8));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part9) {// mobile
			mSlideBar.setBackgroundResource(mSlideBarRes[8]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part9));
			if (findresult != null)
				mobile_frag = (ListFragment) findresult;
			if (mobile_frag == null)
				mobile_frag = MobileFragment
						.newInstance("mobile_newspaper");
			if (frag != null)
				ft.remove(frag);
			frag = mobile_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part9));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part10) {// weibo
			mSlideBar.setBackgroundResource(mSlideBarRes[9]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part10));
			if (findresult != null)
				weibo_frag = (TestWeiboListFragment) findresult;

			if (weibo_frag == null) {
				weibo_frag = TestWeiboListFragment.newInstance("1959444680");
			}
			if (frag != null)
				ft.remove(frag);
			frag = weibo_frag;
			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part10));
			ft.commit();
		} else if (current_view.getId() == R.id.main_part11) {// setting
			mSlideBar.setBackgroundResource(mSlideBarRes[10]);
			findresult = fm.findFragmentByTag(String.valueOf(R.id.main_part11));
			if (findresult != null)
				settings_frag = (SettingsFragment) findresult;
			if (settings_frag == null)
				settings_frag = SettingsFragment.getInstance();
			if (frag != null)
				ft.remove(frag);
			frag = settings_frag;

			ft.replace(R.id.content, frag,String.valueOf(R.id.main_part11));

			ft.commit();
		}

	}
	/**
	 * 翻页
	 */
	private View.OnClickListener mPageListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both buttons forward to jinbifang_frag, which stays null until the main_part8 entry
			// is first opened, so clicks before that do nothing.
			switch (v.getId()) {
			case R.id.page_back:
				if (jinbifang_frag != null) {
					jinbifang_frag.onPageBack();
				}
				break;
			case R.id.page_forward:
				if (jinbifang_frag != null) {
					jinbifang_frag.onPageForward();
				}
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = mHelper.onKeyUp(keyCode, event);
		// When mHelper does not handle the key, Back with the cover panel closed reopens it with
		// animation and consumes the event, and every other key falls through to the default
		// handling.
		if (!b) {
			if(keyCode == KeyEvent.KEYCODE_BACK && !leftPanel.isOpen()){
				leftPanel.setOpen(true, true);
				return true;
			}else{
				return super.onKeyDown(keyCode, event);
			}
		}
		return b;
	}
}
