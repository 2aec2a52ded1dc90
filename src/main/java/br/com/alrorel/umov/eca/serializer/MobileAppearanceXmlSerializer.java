/*
 * Writes the context's mobile appearance as one "mobileAppearance" element with ten value children
 * named by the constants, in the order of the append calls. Its constructor runs no validation.
 */
package br.com.alrorel.umov.eca.serializer;

import br.com.alrorel.umov.eca.connector.Connector;
import br.com.alrorel.umov.eca.connector.context.input.InputContext;
import br.com.alrorel.umov.eca.exception.EcaException;

import org.kxml2.kdom.Document;
import org.kxml2.kdom.Element;

public class MobileAppearanceXmlSerializer extends XmlSerializer {

	/**
	 * Element names used by createMobileAppearanceTag; changing a value changes the tag written
	 * into the XML.
	 */
	public static final String MOBILE_APPEARANCE_TAG = "mobileAppearance";
	public static final String ICON_COLOR_TAG = "iconColor";
	public static final String BUTTON_ICON_COLOR_TAG = "buttonIconColor";
	public static final String BUTTON_AND_HEADER_COLOR_TAG = "buttonAndHeaderColor";
	public static final String BUTTON_FOCUSED_COLOR_TAG = "buttonFocussedColor";
	public static final String BUTTON_TEXT_COLOR_TAG = "buttonTextColor";
	public static final String OTHER_TEXT_COLOR_TAG = "otherTextColor";
	public static final String BACKGROUND_COLOR_TAG = "backgroundColor";
	public static final String FOOTER_COLOR_TAG = "footerColor";
	public static final String LINK_MAINS_IMAGE_TAG = "linkMainImage";
	public static final String LINK_MENU_IMAGE_TAG = "linkMenuImage";

	/**
	 * Protected, so only this package or subclasses can build it, as InputContextXmlSerializer
	 * does.
	 */
	protected MobileAppearanceXmlSerializer(Document xml, Connector connector, InputContext context, EcaException exception) {
		super(xml, connector, context, exception);
	}

	public void createMobileAppearanceTag(Element xmlSource) {
		// Returning here means a context without mobile appearance gets no empty tag; the getter
		// is then called again for every value instead of being held in a local.
		if(getMobileAppearance() == null) return;

		Element xmlMobileAppearance = createElement(MOBILE_APPEARANCE_TAG, "child");
		appendValueElement(xmlMobileAppearance, ICON_COLOR_TAG, getMobileAppearance().getIconColor());
		appendValueElement(xmlMobileAppearance, BUTTON_ICON_COLOR_TAG, getMobileAppearance().getButtonIconColor());
		appendValueElement(xmlMobileAppearance, BUTTON_AND_HEADER_COLOR_TAG, getMobileAppearance().getButtonAndHeaderColor());
		appendValueElement(xmlMobileAppearance, BUTTON_FOCUSED_COLOR_TAG, getMobileAppearance().getButtonFocussedColor());
		appendValueElement(xmlMobileAppearance, BUTTON_TEXT_COLOR_TAG, getMobileAppearance().getButtonTextColor());
		appendValueElement(xmlMobileAppearance, OTHER_TEXT_COLOR_TAG, getMobileAppearance().getOtherTextColor());
		appendValueElement(xmlMobileAppearance, BACKGROUND_COLOR_TAG, getMobileAppearance().getBackgroundColor());
		appendValueElement(xmlMobileAppearance, FOOTER_COLOR_TAG, getMobileAppearance().getFooterColor());
		appendValueElement(xmlMobileAppearance, LINK_MAINS_IMAGE_TAG, getMobileAppearance().getLinkMainImage());
		appendValueElement(xmlMobileAppearance, LINK_MENU_IMAGE_TAG, getMobileAppearance().getLinkMenuImage());

		this.appendChild(xmlSource, xmlMobileAppearance);
	}
}
