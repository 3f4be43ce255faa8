/*
 * Plain record with no logic: package code fills its fields, and it keeps the DtmTileCache passed
 * to its constructor.
 */
package vallavia.cenmapsdk.android.control;

/**
 * One link group of a traffic region: its links' ids and kinds and their traffic levels (0..3).
 */
class LinkGroup {
    final DtmTileCache cache;
    int groupId;
    int[] linkIds;
    int[] linkKinds;
    int[] trafficLevels;

    LinkGroup(DtmTileCache cache) {
        this.cache = cache;
    }
}
