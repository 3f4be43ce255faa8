/*
 * Two separate raw lists; nothing links or checks them, so whoever sets them must keep their sizes
 * and order equal.
 */
package vallavia.cenmapsdk.android.search;

import java.util.ArrayList;

/**
 * The point-of-interest categories: their ids and names, in the same order.
 */
public class CNMKCategoryResult {
	private ArrayList categoryIds;
	private ArrayList categoryNames;

	public ArrayList getCategoryIds() {
		return categoryIds;
	}

	public void setCategoryIds(ArrayList categoryIds) {
		this.categoryIds = categoryIds;
	}

	public ArrayList getCategoryNames() {
		return categoryNames;
	}

	public void setCategoryNames(ArrayList categoryNames) {
		this.categoryNames = categoryNames;
	}
}
