/*
 * Keeps the listeners in a package-visible list, which lets the dispatcher built in init (it is
 * handed this object) read them. addSearchListener skips a listener already present by equals, and
 * removeSearchListener drops one. destory only empties the list and leaves whatever init installed
 * on the search manager.
 */
package vallavia.cenmapsdk.android.search;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;

import java.util.ArrayList;

/**
 * The search side of the SDK: init() makes the search manager hand every result to the listeners
 * added here, each in turn (through SearchResultDispatcher). The searches themselves are started
 * on CNMKAPImgr.getMgr().getSearchMgr().
 */
public class CNMKSearch {
	ArrayList listeners = new ArrayList();

	public void init() {
		CNMKAPImgr.getMgr().getSearchMgr().setSearchListener(new SearchResultDispatcher(this));
	}

	public void destory() {
		listeners.clear();
	}

	public void addSearchListener(ICNMKSearchListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeSearchListener(ICNMKSearchListener listener) {
		listeners.remove(listener);
	}
}
