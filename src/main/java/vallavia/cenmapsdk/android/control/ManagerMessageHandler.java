/*
 * Gives each message to CNMKManager first and passes it to the map manager only when that returns
 * false.
 */
package vallavia.cenmapsdk.android.control;

import android.os.Handler;
import android.os.Message;

class ManagerMessageHandler extends Handler {

	final CNMKManager manager;
	ManagerMessageHandler(CNMKManager mgr) {
		manager = mgr;
	}

	@Override
	public void handleMessage(Message msg) {
		if (!manager.handleMessage(msg)) {
			manager.mapMgr.handleMessage(msg);
		}
	}
}
