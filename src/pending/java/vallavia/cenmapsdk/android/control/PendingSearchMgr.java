package vallavia.cenmapsdk.android.control;

import android.os.Message;

// Pending: a bare stand-in for the search manager (src/main/java/.../control/CNMKSearchMgr.java,
// kept in a file of another name so that its exclusion in pom.xml does not drop this one too;
// excluded in pom.xml until the search issue brings it into the build), with only what the map
// core calls. Delete this file when the real one compiles.
class CNMKSearchMgr {
    static String urlPrefix = "";

    void enable() {
    }

    void stopAll() {
    }

    void cancelAll() {
    }

    int getStatus() {
        return 0;
    }

    int getState() {
        return 0;
    }

    boolean handleMessage(Message msg) {
        return false;
    }
}
