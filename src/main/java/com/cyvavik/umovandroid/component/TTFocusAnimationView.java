/*
 * Works out the size and offsets of a focus overlay for one menu item, then passes them on.
 * setAnimationFocusOnSearchBarWithMenu picks a padding, height cut and vertical offset from the
 * icon's minimum width. It then multiplies the padded width by the number of menu items, capped at
 * three, and subtracts the result from the anchor given to the constructor to get the horizontal
 * offset. The numbers, along with the tt_focus_animation_view layout, go through the d.a_2 chain,
 * and a() is called on the result.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvavik.twi.R;

import me.b.a.d;

public class TTFocusAnimationView {

	private Activity activity;
	private int focusWidth;
	private int focusHeight;
	private MenuItem menuItem;
	/**
	 * The horizontal position from which focusWidth is subtracted to get xOffset.
	 */
	private int anchorX;
	
	public TTFocusAnimationView(Activity activity, final int anchorX) {
		this.activity = activity;
		this.anchorX = anchorX;
	}

	public void setAnimationFocusOnSearchBarWithMenu(Menu menu, final MenuItem item){
		menuItem = item;
		int xOffset = 0;
		// Default vertical offset; the 24-wide branch is the only one that keeps it.
		int yOffset = 15;
		// The icon's minimum width selects the padding set, e.g. a 48-wide icon with two menu
		// items gives (48 + 15) * 2 = 126, a height of the icon height minus 10, and a yOffset of
		// 30.
		if(menuItem.getIcon().getMinimumWidth() == 48){
			focusWidth = menuItem.getIcon().getMinimumWidth();
			focusHeight = menuItem.getIcon().getMinimumHeight() - 10;
			yOffset = 30;
			
			if(menu.size()== 1) { 
				focusWidth = focusWidth * 1;
			}else if(menu.size()== 2){ 
				focusWidth += 15;
				focusWidth = focusWidth * 2;
			}else{
				focusWidth += 25;
				focusWidth = focusWidth * 3;
			}
		}else if(menuItem.getIcon().getMinimumWidth() == 96){
			focusWidth = menuItem.getIcon().getMinimumWidth();
			focusHeight = menuItem.getIcon().getMinimumHeight() - 10;
			yOffset = 60;
			
			if(menu.size()== 1){
				focusWidth = focusWidth - 5;
				focusWidth = focusWidth * 1;
			}else if(menu.size()== 2){ 
				focusWidth += 30;
				focusWidth = focusWidth * 2;
			}else{
				focusWidth += 45;
				focusWidth = focusWidth * 3;
			}
		}else if(menuItem.getIcon().getMinimumWidth() == 32){
			focusWidth = menuItem.getIcon().getMinimumWidth();
			focusHeight = menuItem.getIcon().getMinimumHeight() - 10;
			yOffset = 30;
			
			if(menu.size()== 1) { 
				focusWidth = focusWidth * 1;
			}else if(menu.size()== 2){ 
				focusWidth += 10;
				focusWidth = focusWidth * 2;
			}else{
				focusWidth += 15;
				focusWidth = focusWidth * 3;
			}
		}else if(menuItem.getIcon().getMinimumWidth() == 24){
			focusWidth = menuItem.getIcon().getMinimumWidth();
			// For this width and for 84, the height cut is 5 in place of 10.
			focusHeight = menuItem.getIcon().getMinimumHeight() - 5;
			
			if(menu.size()== 1) { 
				focusWidth = focusWidth * 1;
			}else if(menu.size()== 2){ 
				focusWidth += 8;
				focusWidth = focusWidth * 2;
			}else{
				focusWidth += 10;
				focusWidth = focusWidth * 3;
			}
		}else if(menuItem.getIcon().getMinimumWidth() == 24){
			focusWidth = menuItem.getIcon().getMinimumWidth();
			focusHeight = menuItem.getIcon().getMinimumHeight() - 5;
			
			if(menu.size()== 1) { 
				focusWidth = focusWidth * 1;
			}else if(menu.size()== 2){ 
				focusWidth += 8;
				focusWidth = focusWidth * 2;
			}else{
				focusWidth += 10;
				focusWidth = focusWidth * 3;
			}
		}else if(menuItem.getIcon().getMinimumWidth() == 84){
			focusWidth = menuItem.getIcon().getMinimumWidth();
			focusHeight = menuItem.getIcon().getMinimumHeight() - 5;
			yOffset = 50;
			
			if(menu.size()== 1) {
				focusWidth = focusWidth - 5;
				focusWidth = focusWidth * 1;
			}else if(menu.size()== 2){ 
				focusWidth += 25;
				focusWidth = focusWidth * 2;
			}else{
				focusWidth += 40;
				focusWidth = focusWidth * 3;
			}
		}else{
			focusWidth = menuItem.getIcon().getMinimumWidth();
			focusHeight = menuItem.getIcon().getMinimumHeight() - 10;
			yOffset = 45;
			
			if(menu.size()== 1) { 
				focusWidth = focusWidth + 2;
				focusWidth = focusWidth * 1;
			}else if(menu.size()== 2){ 
				focusWidth += 20;
				focusWidth = focusWidth * 2;
			}else{
				focusWidth += 30;
				focusWidth = focusWidth * 3;
			}
		}
		
		// For example, anchorX 500 with focusWidth 126 gives xOffset 374; the result is negative
		// when focusWidth is greater than anchorX.
		xOffset = anchorX - focusWidth;

		d focusView = new d.a_2(activity)
		.a(xOffset, focusHeight, yOffset)
		.a(R.layout.tt_focus_animation_view, null)
		.a();

		focusView.a();

	}
	
}
