/*
 * Holds an ordered list of pages for a tabbed ViewPager: each call to addFragment adds the next
 * position, and each tab title comes from that page's getTabDescription.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvavik.umovandroid.fragment.materialdesign.FragmentInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Adaptador que apresenta todos os fragmentos (páginas disponíveis).
 */
public class TaskFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
	
	private final List<FragmentInterface> fragments = new ArrayList<>();
	
	public TaskFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }
 	
	@Override
    public Fragment getItem(int position) {
        // Each FragmentInterface added must also be a Fragment, or this cast throws
        // ClassCastException when the page is requested.
        return  (Fragment) this.fragments.get(position);
    }
	
	@Override
    public int getCount() {
        return this.fragments.size();
    }
	
	@Override
	public CharSequence getPageTitle(int position) {
		return this.fragments.get(position).getTabDescription();
	}
    
	public void addFragment(FragmentInterface fragment){
		this.fragments.add(fragment);
	}
}
