package com.cyvavik.umovandroid.model.eca.binder;

import br.com.alrorel.umov.eca.connector.context.input.MobileAppearance;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.SystemParameters;

/**
 * Maps the app theme to the ECA MobileAppearance: the theme's primary color for buttons and header,
 * the color of its icon group for icons, and the two logos as main and menu images.
 */
public class MobileAppearanceBinder extends GenericEcaBinder {

	public MobileAppearance createBinder(CustomTheme customTheme, SystemParameters systemParameters) {
		MobileAppearance binder = new MobileAppearance();
		int iconColor = customTheme.getColorByButtonGroup(UMovApplication.getInstance().getApplicationContext());
		binder.setIconColor(iconColor);
		binder.setButtonIconColor(iconColor);
		binder.setButtonAndHeaderColor(customTheme.getComponentsPrimaryColor());
		binder.setLinkMainImage(systemParameters.getUrlLogo1());
		binder.setLinkMenuImage(systemParameters.getUrlLogo2());
		return binder;
	}
}
