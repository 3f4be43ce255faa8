package vallavia.cenmapsdk.android.search.driver;

/**
 * The length of one step of a drive route, with its unit.
 */
public class Dist extends CNMKDistsum {
}
