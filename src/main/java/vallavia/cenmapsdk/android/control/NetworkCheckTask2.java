/*
 * Reports connectivity to the API manager: with a connection it sends MSG_PERMISSION_STATE with 0,
 * without one it sends MSG_NETWORK_STATE with 3.
 */
package vallavia.cenmapsdk.android.control;

class NetworkCheckTask2 implements Task{
    final CNMKAPImgr apiManager;
    NetworkCheckTask2(CNMKAPImgr mgr) {
        this.apiManager = mgr;
    }

    public int run() {
        if(CNMKAPImgr.isNetworkConn()) {
            apiManager.sendMessage(CNMKManager.MSG_PERMISSION_STATE, Integer.valueOf(0));
        } else {
            apiManager.sendMessage(CNMKManager.MSG_NETWORK_STATE, Integer.valueOf(3));
        }

        return 0;
    }
}
