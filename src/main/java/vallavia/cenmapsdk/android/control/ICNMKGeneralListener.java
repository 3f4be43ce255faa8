/*
 * Callback interface through which the results of network and permission checks reach the app as
 * plain integer states.
 */
package vallavia.cenmapsdk.android.control;

/**
 * Told the network and permission states that the managers' checks send (0 or more is good).
 */
public interface ICNMKGeneralListener {
    void onGetNetworkState(int state);

    void onGetPermissionState(int state);
}
