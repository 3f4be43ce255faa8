/*
 * Holds the context for subclasses and builds every backend address from one configured server
 * address.
 */
package com.belrero.cscxy.webserver;

import android.content.Context;

import com.belrero.cscxy.common.AppConfig;

/**
 * Base of the backend's web-service classes.
 */
public class CXYBaseWS {

	protected Context mContext;

	public CXYBaseWS(Context context) {
		mContext = context;
	}

	/**
	 * The address of a backend method, named "module/method".
	 */
	public String GetMethodURLByFunCode(String funCode) {
		// For example, "poi/likeCamera" becomes the server address followed by
		// "/api/poi/likeCamera".
		return AppConfig.getServerURL() + "/api/" + funCode;
	}
}
