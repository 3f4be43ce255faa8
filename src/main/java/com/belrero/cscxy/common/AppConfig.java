/*
 * Holds the preferences file name and the server address that other classes read.
 */
package com.belrero.cscxy.common;

/**
 * App-wide settings.
 */
public class AppConfig {

	/** Name of the preferences file that caches the home screen's data and the screens' flags. */
	public static final String Default_SharedPreferencesName = "cscxy_config";

	/**
	 * Address of the backend and of the fuel-price and traffic-police services. The system
	 * property "cscxy.server" sets it; by default it is this machine.
	 */
	public static String getServerURL() {
		// The property is read on every call, so a value set later applies to the next call.
		return System.getProperty("cscxy.server", "http://127.0.0.1:8090");
	}
}
