/*
 * Shows a static help screen of questions and answers. onCreate hides the title bar, inflates the
 * layout and then calls findView. findView wires the back image to finish() and attaches a
 * QuestionListAdapter to the list. The adapter fills its list of eight Question pairs once, in its
 * constructor. getView renders each pair as two HTML-formatted lines prefixed with Q： and A：.
 */
package com.ellavel.cloudnews.setting;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.cloudnews.R;

import java.util.ArrayList;
import java.util.List;

public class SettingQuestion extends Activity {
	private ListView listview = null;
	private QuestionListAdapter list_adapter = null;
	/**
	 * Holds this activity so the adapter created in findView can inflate rows with it; onCreate
	 * sets it before calling findView, and that order matters because a null context would fail in
	 * LayoutInflater.from.
	 */
	private Activity context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_question);
		context = this;
		findView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret = true;
		// Back is consumed after closing; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;

	}

	public void findView() {
		listview = (ListView) this.findViewById(R.id.infomationlist);
		ImageView btnBack = (ImageView) findViewById(R.id.back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter's data is complete when its constructor returns, so the list has all eight
		// rows as soon as it is attached.
		list_adapter = new QuestionListAdapter(this.context);
		listview.setAdapter(this.list_adapter);
	}

	/**
	 * Adapter over a fixed in-memory list; position n is list index n, so getItemId simply returns
	 * the position, for example 0 through 7.
	 */
	public class QuestionListAdapter extends BaseAdapter {
		private Activity context;
		private List<Question> list;

		public QuestionListAdapter(Activity context) {
			this.context = context;
			// Has to run here, because getCount and getItem dereference list and would throw if it
			// were still null.
			initData();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// A recycled row is reused as is and only its two text views are rewritten; a fresh
			// row is inflated with a null parent, so the item layout's root layout params are not
			// applied.
			if (v == null) {
				v = LayoutInflater.from(this.context).inflate(
						R.layout.listitem_question, null);
			}
			TextView questionView = (TextView) v.findViewById(R.id.item_question);
			TextView answerView = (TextView) v.findViewById(R.id.item_answer);
			// The question text is parsed as HTML, so any markup inside it is interpreted rather
			// than shown literally.
			questionView.setText(Html.fromHtml("<font size='30'>Q："
					+ "</font><font size='28'>" + list.get(position).question
					+ "</font>"));
			// Same markup as the question line; the last answer contains a <br>, which fromHtml
			// turns into a line break.
			answerView.setText(Html.fromHtml("<font size='30'>A："
					+ "</font><font size='28'>" + list.get(position).answer
					+ "</font>"));
			return v;
		}

		/**
		 * Insertion order is display order, so reordering or adding list.add calls changes which
		 * row each pair appears in.
		 */
		private void initData() {
			list = new ArrayList<Question>();
			Question question1 = new Question();
			question1.question = "关于广告";
			question1.answer = "如果可能，我们也不希望客户端里带上广告影响阅读。可是俗话说世上没有免费的午餐，开发费用、运营维护、人力成本等等都需要资金支持，在目前客户端免费提供的前提下，我们只能靠广告营收来平衡团队的成本，希望大家能够体谅，我们会用优质的内容作为回报。";
			Question question2 = new Question();
			question2.question = "一般操作性说明";
			question2.answer = "1.点击界面右上角的栏目列表按钮，可以打开“栏目列表”，可以进行其他栏目的选择以及设置。2.在内文页面，可以直接选择跳转到文字大小调节界面改变文字的大小。";
			Question question3 = new Question();
			question3.question = "关于分享";
			question3.answer = "分享前，请在“栏目列表”设置的“分享设置”中，设置好您用于分享的新浪微博、腾讯微博或者人人网账号。如您需要邮件分享，请先在手机中设置好邮箱。";
			Question question4 = new Question();
			question4.question = "关于推送通知";
			question4.answer = "我们希望能够把最新发布的信息通过推送系统及时发送给各位读者。不过如果您想要取消这个功能，请在设置中的通知选项中，关闭云新新闻的推送功能。";
			Question question5 = new Question();
			question5.question = "为什么我看不到微博的评论？";
			question5.answer = "在您查看更多微博评论前，请先在“分享设置”中，设置您的新浪微博账号。";
			Question question6 = new Question();
			question6.question = "在文章中如何选择特定的文字？";
			question6.answer = "用手指按住您想选择的文字，直至出现文字选择指示，选好后就可以进行拷贝和分享的操作了。";
			Question question7 = new Question();
			question7.question = "怎么反映客户端的问题？";
			question7.answer = "您可以在“栏目列表”设置的“用户反馈”中输入您的意见。不要忘记留下您的邮箱以便我们及时给您回复。您还可以在周一至周五的工作时间，拨打01234567890向我们直接反馈您的问题。";
			Question question8 = new Question();
			question8.question = "关于云新新闻";
			question8.answer = "世界看云南的窗口，云南看世界的视角。<br>　　云南网是云南省唯一重点新闻网站，是云南互联网新闻宣传的总平台，对外宣传的总窗口。其拥有云南日报报业集团十一报四刊三份手机报的媒体资源，与云南日报、云南人民广播电台、云南电视台形成传统媒体与新兴媒体结合的“一报两台一网站”的云南省级四大主流媒体格局。网站通过自身强大的复合传播力，以迅速、灵活和高效的信息发布机制，第一时间内满足公众知情权，确立了云南网作为云南省突发事件新闻信息的第一发布者的媒体地位。";
			list.add(question1);
			list.add(question2);
			list.add(question3);
			list.add(question4);
			list.add(question5);
			list.add(question6);
			list.add(question7);
			list.add(question8);
		}
	}

	/**
	 * Only a plain pair of strings with no behaviour; the adapter reads both fields directly in
	 * getView.
	 */
	private class Question {
		public String question;
		public String answer;
	}
}
