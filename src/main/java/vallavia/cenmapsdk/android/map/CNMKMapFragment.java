/*
 * Ties a CNMKMapView's CNMKManager to the fragment lifecycle: resume starts it and refreshes the
 * map, pause stops it, and destroy destroys it. The host supplies the map view through setMapView,
 * and until then every lifecycle hook skips the map. startSdk does nothing once the global
 * CNMKAPImgr exists.
 */
package vallavia.cenmapsdk.android.map;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import vallavia.cenmapsdk.android.control.CNMKAPImgr;

/**
 * A fragment that shows a map view: it sets the SDK going before its view is made, and takes its
 * map view through setMapView and initMapActivity to follow the fragment's resume, pause and
 * destroy.
 */
public class CNMKMapFragment extends Fragment {
    private CNMKMapView mMapView = null;

    /** Creates and starts the SDK once for the application, before any map view is made. */
    public static void startSdk(Context context) {
        // getMgr() returns null until createMgr has run, so only the first call creates,
        // initialises and starts the manager.
        if (CNMKAPImgr.getMgr() == null) {
            CNMKAPImgr mgr = CNMKAPImgr.createMgr(context.getApplicationContext());
            mgr.init(context.getPackageName(), null);
            mgr.start();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startSdk(getActivity());
    }

    public void setMapView(CNMKMapView mapView) {
        this.mMapView = mapView;
    }

    /** Starts the map view's manager, so the map follows the fragment from here on. */
    public void initMapActivity() {
        // Throws NullPointerException if setMapView was not called first.
        mMapView.mMgr.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.mMgr.start();
            mMapView.mMgr.getMapMgr().flashMap();
        }
    }

    @Override
    public void onPause() {
        // The manager is stopped before super.onPause, the reverse of the order onResume uses.
        if (mMapView != null) {
            mMapView.mMgr.stop();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mMapView != null) {
            mMapView.mMgr.destroy();
        }
        super.onDestroy();
    }
}
