package com.cyvavik.umovandroid;

/**
 * Build flags of the app; all off in a release build. DEBUG turns on the ECA connectors' debug
 * output, debugEnabled the logging of local task results, beta the beta label on the login
 * screen, and development the development sync endpoint of the first-run defaults.
 */
public class Version {

	public static final boolean DEBUG 			= false;
	public static final boolean debugEnabled 	= false;
	public static final boolean beta 			= false;
	public static final boolean development 	= false;
}
