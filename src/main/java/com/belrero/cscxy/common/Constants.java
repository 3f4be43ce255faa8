/*
 * Integer codes for the three traffic message kinds a list can be set to show.
 */
package com.belrero.cscxy.common;

/**
 * The kinds of traffic message a list shows; 0 is none of them.
 */
public class Constants {
	public static final int TRAFFIC_BROADCAST = 1;
	public static final int TRAFFIC_EVENT = 2;
	public static final int TRAFFIC_PLAN = 3;
}
