/*
 * A Button subclass that carries its item, section and divider view, so whoever holds the button
 * can read them back through the getters. The three constructors only forward to Button, so the
 * button can be made in code or inflated from layout XML.
 */
package com.cyvavik.umovandroid.model.larepublica;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;

/**
 * Button of the data checking screen that keeps the item and section it acts on, and the divider
 * line shown with it.
 */
public class CheckDataButton extends Button {

	private Item item;
	private Section section;
	private View line;

	public CheckDataButton(Context context) {
		super(context);
	}

	public CheckDataButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CheckDataButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Sets state, label and a left icon in one call; the zeros leave the other three drawable
	 * slots empty. Only the section can be changed afterwards, through setSection.
	 */
	public void configureButton(Item item, Section section, int iconResourceId, String text, View line) {
		this.item = item;
		this.section = section;
		this.line = line;
		setText(text);
		setCompoundDrawablesWithIntrinsicBounds(iconResourceId, 0, 0, 0);
	}

	public Item getItem() {
		return item;
	}

	public Section getSection() {
		return section;
	}

	public void setSection(Section section) {
		this.section = section;
	}

	public View getLine() {
		return line;
	}
}
