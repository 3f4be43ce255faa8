/*
 * Checks connectivity: when connected it sends MSG_PERMISSION_STATE with 0, otherwise
 * MSG_NETWORK_STATE with 3. It returns 0 either way.
 */
package vallavia.cenmapsdk.android.control;

class NetworkCheckTask implements Task {
	final CNMKManager manager;

	NetworkCheckTask(CNMKManager mgr) {
		this.manager = mgr;
	}

	@Override
	public int run() {
		if (CNMKManager.isNetworkConn()) {
			this.manager.sendMessage(CNMKManager.MSG_PERMISSION_STATE, Integer.valueOf(0));
		} else {
			this.manager.sendMessage(CNMKManager.MSG_NETWORK_STATE, Integer.valueOf(3));
		}

		return 0;
	}
}
