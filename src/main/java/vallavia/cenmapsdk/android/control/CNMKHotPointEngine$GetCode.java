package vallavia.cenmapsdk.android.control;

import vallavia.cenmapsdk.android.GeoPoint;

/**
 * The hot-point engine's twin of CNMKAnnoteCoreEngine$GetCode: the same area codes, and a
 * refresh of the hot points when the map centre is set.
 */
public class CNMKHotPointEngine$GetCode extends CNMKAnnoteCoreEngine.GetCode {
    final CNMKHotPointEngine hotPointEngine;

    public CNMKHotPointEngine$GetCode(CNMKHotPointEngine engine) {
        super(null);
        this.hotPointEngine = engine;
    }

    final void start(String data) {
        parseCodeAreas(data);
    }

    @Override
    public void getCurAdcode(GeoPoint curPostion) {
        CNMKHotPointEngine.mapManager.getRequestHelper().post(new ClearHotPointTask(this.hotPointEngine));
    }
}
