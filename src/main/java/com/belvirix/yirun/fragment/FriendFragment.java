/*
 * Fragment that only supplies the fragment_friend layout; its data and listener hooks are empty.
 */
package com.belvirix.yirun.fragment;

import com.belvirix.yirun.R;
import com.lanrilor.fragment.ZDevFragment;

public class FriendFragment extends ZDevFragment{

	@Override
	public int initLayoutView() {
		return R.layout.fragment_friend;
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void initViewListener() {
		
	}

}
