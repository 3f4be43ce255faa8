package vallavia.cenmapsdk.android.search.driver;

/**
 * The consumption of a drive route, with its unit.
 */
public class Consumption extends CNMKDistsum {
}
