package vallavia.cenmapsdk.android;

/**
 * The same constant holder as CoordScale under its other name: AA.LV and AA.LV_flag are
 * CoordScale's own fields.
 */
public class AA extends CoordScale {
}
