package vallavia.cenmapsdk.android.search;

// Pending: a bare stand-in for the search facade, with only what the map core calls, until the
// search issue writes the real one. Delete this file then.
public class CNMKSearch {
    public void init() {
    }

    public void destory() {
    }
}
