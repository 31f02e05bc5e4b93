/*
 * Backs a fragment pager with a caller-supplied fragment list, which it holds by reference, so
 * page count and page order always follow that list; destroying a page only takes the fragment's
 * view out of the pager container.
 */
package com.teldanix.ada;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Stores the caller's list itself, so any change the caller makes to it alters the pages, and
 * getItem throws IndexOutOfBoundsException for a position outside it.
 */
public class AbFragmentPagerAdapter extends FragmentPagerAdapter{
	
	private ArrayList<Fragment> mFragmentList = null;

	public AbFragmentPagerAdapter(FragmentManager fm,ArrayList<Fragment> list) {
		super(fm);
		this.mFragmentList = list;
	}
	
	@Override
	public Fragment getItem(int postion) {
		int size = mFragmentList.size();
		return mFragmentList.get(postion);
	}
	
	@Override
	public int getCount() {
		return mFragmentList.size();
	}
	
	
	/**
	 * Does not call super, so the fragment is not detached through the FragmentManager; only its
	 * view is removed from the container.
	 */
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(mFragmentList.get(position).getView());
    }

}
