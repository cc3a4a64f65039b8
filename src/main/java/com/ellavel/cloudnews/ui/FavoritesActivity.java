/*
 * Shows a two-tab favorites screen, with an article list and a picture list, and swaps one list
 * fragment at a time into the content container. onCreate sets the animation flag and part count,
 * beginCreate selects the first tab, and btn_click tracks the selected label in m_Oldclick.
 * Because animation is off, every tab tap goes straight to changePart, which recolours the label
 * and replaces the shown fragment.
 */
package com.ellavel.cloudnews.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.cloudnews.R;
import com.ellavel.cloudnews.fragment.CommonListFragment;
import com.ellavel.cloudnews.fragment.TestPicListFragment;
import com.ellavel.fragment.ListFragment;
import com.ellavel.setting.AbsFavoritesActivity;

public class FavoritesActivity extends AbsFavoritesActivity{

	/**
	 * Created lazily on the first visit to each tab, then reused on later switches so each list
	 * keeps its instance.
	 */
	ListFragment pic_frag,article_frag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the values are in place while the base setup runs.
		hasAnimation = false;
		m_PartSize = 2;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void beginCreate() {
		// m_Oldclick is still null here, so no previous label is reset before the article tab is
		// selected.
		btn_click(findViewById(R.id.main_part1));
	}

	@Override
	public ImageView[] initMoveView(int sum) {
		// Fills exactly two slots, so a sum below 2 throws ArrayIndexOutOfBoundsException.
		ImageView [] m_MoveView = new ImageView[sum];
		m_MoveView[0] = (ImageView) findViewById(R.id.main_part1_move);
		m_MoveView[1] = (ImageView) findViewById(R.id.main_part2_move);
		return m_MoveView;
	}

	@Override
	public void btn_click(View current_view) {
		if(m_Oldclick != null){
			// Tapping the tab that is already selected does nothing, which avoids re-adding the
			// same fragment.
			if(m_Oldclick.getId() == current_view.getId()){
				return;
			}else{
				m_Oldclick.setTextColor(Color.parseColor("#878787"));
			}
		}
		m_Oldclick = (TextView)current_view;
		// Without animation the content is swapped at once; otherwise the slide starts on the move
		// view that belongs to the tapped tab.
		if(!hasAnimation){
			changePart(current_view,getSupportFragmentManager());
		}else{
			if(current_view.getId() == R.id.main_part1){
				startSlip(current_view,m_MoveView[0]);
			}else if(current_view.getId() == R.id.main_part2){
				startSlip(current_view,m_MoveView[1]);
			}
		}
	}
	@Override
	public void changePart(View current_view, FragmentManager fragmentManager) {
		// Removes the current fragment and adds the chosen one in a single commit; for example,
		// going from tab 2 to tab 1 removes pic_frag and adds article_frag.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		((TextView)current_view).setTextColor(Color.parseColor("#cf0b00"));
		if(current_view.getId() == R.id.main_part2){
			if(null == pic_frag){
				pic_frag = TestPicListFragment.newInstance("AbsFavoritesActivitylistitempicfa");
			}
			if (null != frag){
				fragmentTransaction.remove(frag);
			}
			frag = pic_frag;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		}else if(current_view.getId() == R.id.main_part1){
			if(null != frag){
				fragmentTransaction.remove(frag);
			}
			if(null == article_frag){
				article_frag = CommonListFragment.newInstance("AbsFavoritesActivitylistitemarticlefa");
			}
			frag = article_frag;
			fragmentTransaction.add(R.id.content, frag);
			fragmentTransaction.commit();
		}
	}
}
