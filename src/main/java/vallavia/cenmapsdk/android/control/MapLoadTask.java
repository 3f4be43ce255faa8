package vallavia.cenmapsdk.android.control;

class MapLoadTask
    implements Task
{

    byte data[];
    final CNMKMapMgr mgr;
    boolean loaded;
    TileCacheEntry state;

    MapLoadTask(CNMKMapMgr cnmkmapmgr)
    {
        mgr = cnmkmapmgr;
        loaded = false;
    }

    /**
     * Does no work and always returns 0.
     */
    @Override
    public int run()
    {
        return 0;
    }
}
