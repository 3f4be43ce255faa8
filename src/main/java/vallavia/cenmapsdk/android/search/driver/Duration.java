package vallavia.cenmapsdk.android.search.driver;

/**
 * The time of a drive route, with its unit.
 */
public class Duration extends CNMKDistsum {
}
