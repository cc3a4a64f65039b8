/*
 * Receives broadcasts that either start the push service after boot or check for a pushed message
 * and show it as a notification. On boot completion it starts PushService unless the stored
 * "push_switcher" flag is true; any other broadcast starts a CheckUpdate thread. That thread
 * parses a remote XML reply with XmlHandler, stores the resulting pushinfo under "push", and posts
 * a runnable to this receiver's Handler. The runnable builds the target intent and passes it down
 * the setNotiActivity to setNotiType chain. The static m_NotificationManager is shared by these
 * steps: the runnable fills it lazily before calling setNotiActivity, and setNotiType calls notify
 * on it.
 */
package com.ellavel.cloudnews.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.ellavel.app.ShareApplication;
import com.ellavel.cloudnews.R;
import com.ellavel.entity.Listitem;
import com.ellavel.push.PushService;
import com.ellavel.push.pushinfo;
import com.ellavel.ui.AbsMainActivity;
import com.utils.FinalVariable;
import com.utils.JniUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyPushReceiver extends BroadcastReceiver {
	/**
	 * Every push notification is posted under this id, so a newer message replaces the one still
	 * showing.
	 */
	public static final int TO_DO_TASK = 10001111;
	public static final String taskName = "AbsMainActivity";
	@Override
	public void onReceive(Context context, Intent intent) {
		// Kept in a field because CheckUpdate reads it later, both on its own thread and inside
		// the runnable it posts.
		con = context;
		DBHelper.getDBHelper();
		PerfHelper.getPreferences(con);
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			// The service starts only when the stored push_switcher flag is not true.
			if (!PerfHelper.getBooleanData("push_switcher")) {
				Intent i = new Intent();
				i.setClass(context, PushService.class);
				context.startService(i);
			}
		} else {
			// 检测更新
			new CheckUpdate().start();
		}
	}

	/**
	 * Set on first use by CheckUpdate's runnable; setNotiType depends on it already being set.
	 */
	public static NotificationManager m_NotificationManager = null;
	public static void setNotiActivity(String tag, int nID, int icoid,
			String tickerText, String text,
			Class<? extends Activity> activity, Context context, boolean f) {
		Intent notifyIntent = new Intent(context, activity);
		// SINGLE_TOP reuses an instance of the target activity that is already on top instead of
		// stacking a second one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		setNotiActivity(tag, nID, icoid, tickerText, text, notifyIntent, context, f);
	}

	public static void setNotiActivity(String tag, int nID, int icoid,
			String tickerText, String text, Intent notifyIntent, final Context context,
			boolean f) {
		// 当点击消息时就会向系统发送appIntent
		PendingIntent appIntent = PendingIntent.getActivity(context, 0, notifyIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// Request code 0 with FLAG_UPDATE_CURRENT updates an existing matching PendingIntent, so a
		// second push overwrites the extras, such as "item", of the first.
		setNotiType(tag, nID, icoid, tickerText, text, appIntent, context, f);
	}

	public static void setNotiType(String tag, int nID, int icoid,
			String tickerText, String text, PendingIntent appIntent,
			Context con, boolean f) {
		Notification myNoti = new Notification();
		myNoti.icon = icoid;
		// The text argument is used as the ticker, and tickerText becomes the title; CheckUpdate
		// passes app_name plus "信息推送" as the title and pi.info as the body.
		myNoti.tickerText = text;
		myNoti.defaults = Notification.DEFAULT_SOUND;
		// AUTO_CANCEL removes the notification once it is tapped.
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.setLatestEventInfo(con, tickerText, text, appIntent);
		m_NotificationManager.notify(TO_DO_TASK, myNoti);
	}
	
	/**
	 * Created with the receiver on the thread that builds it, so runnables posted from CheckUpdate
	 * run on that thread rather than the worker.
	 */
	Handler handler = new Handler();
	 public Context con;

	 class CheckUpdate extends Thread {
	    public void run() {
	    	// The query carries FinalVariable.pid, the device's ANDROID_ID, fixed cid and push
	    	// values, and the key from JniUtils.getkey().
	    	String url="http://push.cms.newsservice.example/api/getdevid.php?sid="+FinalVariable.pid+"&devid="+Settings.Secure.getString(con.getContentResolver(), Settings.Secure.ANDROID_ID)+"&cid=3&push=1&e="+JniUtils.getkey();

	        XmlHandler h=new XmlHandler();
	        SAXParserFactory sp= SAXParserFactory.newInstance();
	        try {
	            SAXParser sa=sp.newSAXParser();
	            // Fetches and parses the URL synchronously on this worker thread; any network or
	            // parse failure drops to the catch, so nothing is stored or shown.
	            sa.parse(url, h);
	            final pushinfo pi=h.pi;
	            // The record is stored even when it has no message text, because the emptiness
	            // check only happens in the runnable.
	            DBHelper.getDBHelper().insertObject(pi, "push");
	            handler.post(new Runnable() {
	                public void run() {
	                    if (pi.info == null || "".equals(pi.info.trim()))
	                        return;
	                    Intent intent;
	                    Listitem li = new Listitem();
	                    li.nid = pi.nid;
	                    li.title = pi.info;
	                    Class c = null;
	                    // A non-empty nid opens the activity named by the push_article string with
	                    // the item; otherwise the activity named by push_main opens without
	                    // extras.
	                    if (li.nid != null && !"".equals(li.nid)) {
	                        try {
	                            c = Class.forName(con.getResources().getString(R.string.push_article));
	                        } catch (ClassNotFoundException e) {
	                            e.printStackTrace();
	                        }
	                        intent = new Intent(con, c);
	                        List<Listitem> lis = new ArrayList<Listitem>();
	                        lis.add(li);
	                        // The one-item list goes into the shared ShareApplication.items field
	                        // as well as into the "item" extra.
	                        ShareApplication.items = lis;
	                        intent.putExtra("item", li);
	                    } else {
	                        try {
	                            c = Class.forName(con.getResources().getString(
	                                    R.string.push_main));
	                        } catch (ClassNotFoundException e) {
	                            e.printStackTrace();
	                        }
	                        intent = new Intent(con, c);
	                    }
	                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    intent.setAction("android.intent.action.TASK");

	                    if (m_NotificationManager == null) {
	                        m_NotificationManager = (NotificationManager) con
	                                .getSystemService(Context.NOTIFICATION_SERVICE);
	                    }
	                    setNotiActivity(taskName, TO_DO_TASK,R.drawable.ic_push, con.getResources().getString(R.string.app_name) + "信息推送", pi.info,intent, con, false);
	                }
	            });
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}


	 /**
	  * SAX handler that fills one pushinfo: the lastupdate element's aid and datetime attributes
	  * become nid and pushdate, and text inside msg elements builds up info.
	  */
	 class XmlHandler extends DefaultHandler {
	        String type;
	        pushinfo pi=new pushinfo();

	        // 不解析外部实体
	        @Override
	        public InputSource resolveEntity(String publicId, String systemId) {
	            // An empty reader is returned instead of null, because a null return would make
	            // the parser fetch the systemId itself.
	            return new InputSource(new StringReader(""));
	        }

	        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
	            // type keeps the last opened element name and is not cleared at end tags, so text
	            // after a closing msg tag and before the next opening tag also counts as msg text.
	            this.type=localName;
	            if("lastupdate".equals(localName)) {
	                pi.nid=attributes.getValue("aid");
	                pi.pushdate=attributes.getValue("datetime");
	            }
	        }


	        public void characters(char[] ch, int start, int length) throws SAXException {
	            if("msg".equals(type)&&ch!=null&&length>0) {
	                String temp=new String(ch, start, length);
	                // SAX may split one text node into several chunks. Leading whitespace-only
	                // chunks are skipped until some text is held; after that every chunk is
	                // appended. For example, "  ", "Hello", " world" gives "Hello world".
	                if(temp!=null&&(pi.info!=null||!"".equals(temp.trim()))) {
	                    pi.info=pi.info==null?temp:pi.info+temp;
	                }
	            }
	        }
	    }
}
