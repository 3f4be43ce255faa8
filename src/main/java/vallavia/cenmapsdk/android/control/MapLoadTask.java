package vallavia.cenmapsdk.android.control;

class MapLoadTask
    implements Task
{

    byte data[];
    final CNMKMapMgr mgr;
    boolean loaded;
    TileCacheEntry region;

    MapLoadTask(CNMKMapMgr mapMgr)
    {
        mgr = mapMgr;
        loaded = false;
    }

    /**
     * Fetches the traffic status of the region (DtmTileCache.basePath + "status/" + its key) into
     * data, sets loaded when that worked, and always posts MSG_MAP_READY with this task, so the
     * manager applies the data and redraws the region's tiles.
     */
    @Override
    public int run()
    {
        HttpSession session = new HttpSession();
        if (session.open(DtmTileCache.basePath + "status/" + region.key) && session.connect(5000)) {
            session.readResponse();
            data = new byte[session.getLength()];
            System.arraycopy(session.getBytes(), 0, data, 0, data.length);
            loaded = true;
        }
        session.disconnect();
        mgr.mapView.mMgr.sendMessage(CNMKManager.MSG_MAP_READY, this);
        return 0;
    }
}
