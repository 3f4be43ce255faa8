/*
 * Subclasses set the protected mType; until one does, getType returns 0.
 */
package vallavia.cenmapsdk.android.search;

/**
 * Base of the steps of a route.
 */
public class CNMKStep {
	protected int mType;

	public int getType() {
		return mType;
	}
}
