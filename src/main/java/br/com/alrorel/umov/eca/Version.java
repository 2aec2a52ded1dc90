/*
 * Holds build constants: a beta flag and two version strings.
 */
package br.com.alrorel.umov.eca;

public class Version {

	public static final boolean IS_BETA 		= false;
	public static final String VERSION 			= "01.15";
	public static final String KXML2 			= "2.3.0";

	public Version() {
	}
}
