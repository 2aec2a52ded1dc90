/*
 * Treats two list elements as equal when both their internal and external values are equal, and
 * hashes on the internal value alone, so equal elements always share a hash. Both values must be
 * non-null, or these methods throw NullPointerException.
 */
package com.cyvavik.umovandroid.model;

import com.cyvavik.umovandroid.lib.vo.SimpleModel;

public class ActivityListContentElement extends SimpleModel {

	public ActivityListContentElement() {
		super();
	}
		
	@Override
	public int hashCode() {
		return getInternalValue().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ActivityListContentElement))
			return false;
		if (o == this)
			return true;
		ActivityListContentElement c = (ActivityListContentElement) o;
		if (!c.getInternalValue().equals(getInternalValue())
				|| !c.getExternalValue().equals(getExternalValue()))
			return false;
		return true;
	}
}
