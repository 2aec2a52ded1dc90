/*
 * Holds display settings for the mobile app as a plain bean: eight colour values kept as boxed
 * Integers and two image links kept as Strings. Each field has a getter and a setter that return
 * or store the value unchanged, with no defaults or validation.
 */
package br.com.alrorel.umov.eca.connector.context.input;

public class MobileAppearance {

	/**
	 * Boxed Integer, so each colour is null until set and callers must check before unboxing. No
	 * setter checks a range, so any int, negative included, is accepted.
	 */
	private Integer iconColor;

	private Integer buttonIconColor;

	private Integer buttonAndHeaderColor;

	private Integer buttonFocussedColor;

	private Integer buttonTextColor;

	private Integer otherTextColor;

	private Integer backgroundColor;

	private Integer footerColor;

	/**
	 * Image links are stored as the given String with no format check. Null and empty values are
	 * kept as they are.
	 */
	private String linkMainImage;

	private String linkMenuImage;

	public Integer getIconColor() {
		return iconColor;
	}

	public void setIconColor(Integer iconColor) {
		this.iconColor = iconColor;
	}

	public Integer getButtonIconColor() {
		return buttonIconColor;
	}

	public void setButtonIconColor(Integer buttonIconColor) {
		this.buttonIconColor = buttonIconColor;
	}

	public Integer getButtonAndHeaderColor() {
		return buttonAndHeaderColor;
	}

	public void setButtonAndHeaderColor(Integer buttonAndHeaderColor) {
		this.buttonAndHeaderColor = buttonAndHeaderColor;
	}

	public Integer getButtonFocussedColor() {
		return buttonFocussedColor;
	}

	public void setButtonFocussedColor(Integer buttonFocussedColor) {
		this.buttonFocussedColor = buttonFocussedColor;
	}

	public Integer getButtonTextColor() {
		return buttonTextColor;
	}

	public void setButtonTextColor(Integer buttonTextColor) {
		this.buttonTextColor = buttonTextColor;
	}

	public Integer getOtherTextColor() {
		return otherTextColor;
	}

	public void setOtherTextColor(Integer otherTextColor) {
		this.otherTextColor = otherTextColor;
	}

	public Integer getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(Integer backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public Integer getFooterColor() {
		return footerColor;
	}

	public void setFooterColor(Integer footerColor) {
		this.footerColor = footerColor;
	}

	public String getLinkMainImage() {
		return linkMainImage;
	}

	public void setLinkMainImage(String linkMainImage) {
		this.linkMainImage = linkMainImage;
	}

	public String getLinkMenuImage() {
		return linkMenuImage;
	}

	public void setLinkMenuImage(String linkMenuImage) {
		this.linkMenuImage = linkMenuImage;
	}

}
