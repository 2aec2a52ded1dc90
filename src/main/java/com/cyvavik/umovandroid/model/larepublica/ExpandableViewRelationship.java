package com.cyvavik.umovandroid.model.larepublica;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Ties an item card's hidden container to its show/hide icon and to the section it belongs to.
 * The icon is turned upside down while the container is shown.
 */
public class ExpandableViewRelationship {

	private long sectionId;
	private LinearLayout container;
	private ImageView buttonShowHide;

	public ExpandableViewRelationship(long sectionId, LinearLayout container, ImageView buttonShowHide) {
		this.sectionId = sectionId;
		this.container = container;
		this.buttonShowHide = buttonShowHide;
	}

	public long getSectionId() {
		return sectionId;
	}

	public void expandOrHide() {
		setExpanded(container.getVisibility() != View.VISIBLE);
	}

	/**
	 * Only a relationship of the given section is changed.
	 */
	public void expandView(long sectionId) {
		if (this.sectionId == sectionId) {
			setExpanded(true);
		}
	}

	public void hideView(long sectionId) {
		if (this.sectionId == sectionId) {
			setExpanded(false);
		}
	}

	private void setExpanded(boolean expanded) {
		container.setVisibility(expanded ? View.VISIBLE : View.GONE);
		buttonShowHide.setRotation(expanded ? 180 : 0);
	}
}
