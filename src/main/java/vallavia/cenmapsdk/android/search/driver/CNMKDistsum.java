/*
 * Pairs a float value with a unit string; the unit starts null and the value 0, and the three
 * subclasses add no members.
 */
package vallavia.cenmapsdk.android.search.driver;

/**
 * The whole length of a drive route, with its unit; Dist, Duration and Consumption take its form.
 */
public class CNMKDistsum {
	private String unit;
	private float value;

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public float getValue() {
		return value;
	}

	public void setValue(float value) {
		this.value = value;
	}
}
