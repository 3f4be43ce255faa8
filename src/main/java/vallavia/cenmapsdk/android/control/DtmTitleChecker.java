/*
 * Checks whether cached map data still matches the server and triggers redraws. Outside offline
 * mode it clears the engine caches and posts MSG_TRAFFIC_UPDATE. In offline mode it fetches
 * timestamp.txt for the current adcode. It clears the caches and stores the stamp in subDir only
 * when the first 12 characters differ from subDir.
 */
package vallavia.cenmapsdk.android.control;

import android.util.Log;

class DtmTitleChecker implements Task {
    final CNMKAnnoteCoreEngine engine;

    DtmTitleChecker(CNMKAnnoteCoreEngine engine) {
        this.engine = engine;
    }


    public int run() {
        if (CNMKAnnoteCoreEngine.offlineMode != true) {
            this.engine.clearCaches();
            CNMKAnnoteCoreEngine.manager.sendMessage(CNMKManager.MSG_TRAFFIC_UPDATE, CNMKAnnoteCoreEngine.manager);
        } else {
            String url = CNMKAnnoteCoreEngine.baseUrl + CNMKAnnoteCoreEngine.adcode + "/" + "timestamp.txt";
            HttpSession httpSession = new HttpSession();
            boolean connected = httpSession.open(url);
            if (connected) {
                connected = httpSession.connect(10000);
            }
            if (connected) {
                httpSession.readResponse();
                byte[] stampBytes = httpSession.getBytes();
                // A reply shorter than 12 characters makes substring throw, and run then ends
                // without sending MSG_MAP_UPDATE.
                String stamp = new String(stampBytes).substring(0, 12);
                if (!CNMKAnnoteCoreEngine.subDir.equals(stamp) || !CNMKAnnoteCoreEngine.offlineMode) {
                    this.engine.clearCaches();
                    CNMKAnnoteCoreEngine.subDir = new String(stampBytes).substring(0, 12);
                    CNMKAnnoteCoreEngine.manager.sendMessage(CNMKManager.MSG_TRAFFIC_UPDATE, CNMKAnnoteCoreEngine.manager);
                }
            }
            httpSession.disconnect();
            Log.e("dtmTitleTime", "dtmTitleTimeDownloadFailed=" + url);
        }
        // MSG_MAP_UPDATE is sent in both branches.
        CNMKAnnoteCoreEngine.manager.sendMessage(CNMKManager.MSG_MAP_UPDATE, CNMKAnnoteCoreEngine.manager);
        return 0;
    }
}
