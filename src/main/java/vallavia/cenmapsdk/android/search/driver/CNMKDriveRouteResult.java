/*
 * Collects routes one at a time through addRoute or all at once through setRoutes; routes starts
 * empty, so addRoute works on a new object.
 */
package vallavia.cenmapsdk.android.search.driver;

import java.util.ArrayList;

/**
 * The drive routes (CNMKRoute) the server found, with its status and response id.
 */
public class CNMKDriveRouteResult {
	private int statusCode;
	private String responseID;
	private ArrayList routes = new ArrayList();

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getResponseID() {
		return responseID;
	}

	public void setResponseID(String responseID) {
		this.responseID = responseID;
	}

	public ArrayList getRoutes() {
		return routes;
	}

	/**
	 * Replaces the list that addRoute appends to; passing null makes the next addRoute throw
	 * NullPointerException.
	 */
	public void setRoutes(ArrayList routes) {
		this.routes = routes;
	}

	public void addRoute(CNMKRoute route) {
		routes.add(route);
	}
}
