/*
 * Lists the comments of one article, whose id comes in the "id" intent extra, by adding an
 * ArticleCommentListFragment for that id into R.id.content. The header count starts at "(0)" and
 * is rewritten each time the fragment reports through OnReflashTotal. The comment image opens
 * AritcleCommentActivity with the same id so a new comment can be written.
 */
package com.ellavel.cloudnews.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.cloudnews.R;
import com.ellavel.entity.Data;
import com.ellavel.fragment.ArticleCommentListFragment;

public class ArticleCommentsActivity extends FragmentActivity {
	public ImageView comment_view;
	public FragmentManager fragmentManager = null;
	private String mId;

	public TextView how_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The id is read before the layout is set, because both the click listener and the
		// fragment below use it.
		mId = getIntent().getStringExtra("id");
		setContentView(R.layout.article_comments);
		comment_view = (ImageView) findViewById(R.id.article_comment_img);
		how_text = (TextView) findViewById(R.id.how_comments);
		how_text.setText("(0)");
		comment_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("id", mId);
				intent.setClass(ArticleCommentsActivity.this,
						AritcleCommentActivity.class);
				startActivity(intent);
			}
		});
		/* 添加评论列表 */
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ArticleCommentListFragment fragment = ArticleCommentListFragment
				.newInstance(mId);
		fragment.setNoDataText(R.string.article_comments_nodata);
		fragment.setOnReflashTotal(mOnReflashTotal);
		fragmentTransaction.add(R.id.content, fragment);
		fragmentTransaction.commit();

	}

	/**
	 * Finishes the screen for the comment_back view; other ids are ignored.
	 */
	public void onClick(View view) {
		int id = view.getId();
		if (R.id.comment_back == id) {
			ArticleCommentsActivity.this.finish();
		}
	}

	private ArticleCommentListFragment.OnReflashTotal mOnReflashTotal = new ArticleCommentListFragment.OnReflashTotal() {

		@Override
		public void onReflash(Data data) {
			// The count shown is the date field of the reported Data, wrapped in parentheses.
			how_text.setText("(" + data.date + ")");
		}
	};

}
