/*
 * Holds one transit leg of a route: the boarding and alighting stations, a title, the number of
 * intermediate stations and whether the leg is subway or bus, all read and written through plain
 * accessors. The leg defaults to bus until setTransitType is called, and setTransitType stores any
 * int it is given.
 */
package vallavia.cenmapsdk.android.search;

public class CNMKTransitStep extends CNMKStep {
	public final static int TRANSIT_TYPE_SUBWAY = 1;
	public final static int TRANSIT_TYPE_BUS = 2;
	private String title;
	private CNMKPoiInfo onStation;
	private CNMKPoiInfo offStation;
	private int numViaStations = 0;
	private int transitType = TRANSIT_TYPE_BUS;

	public CNMKTransitStep() {
		super();
		// Replaces whatever mType the CNMKStep constructor set with the value 2.
		mType = 2;
	}

	public int getNumViaStations() {
		return numViaStations;
	}

	public CNMKPoiInfo getOffStation() {
		return offStation;
	}

	public CNMKPoiInfo getOnStation() {
		return onStation;
	}

	public String getTitle() {
		return title;
	}

	public int getTransitType() {
		return transitType;
	}

	public void setNumViaStations(int numViaStations) {
		this.numViaStations = numViaStations;
	}

	public void setOffStation(CNMKPoiInfo offStation) {
		this.offStation = offStation;
	}

	public void setOnStation(CNMKPoiInfo onStation) {
		this.onStation = onStation;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTransitType(int transitType) {
		this.transitType = transitType;
	}

}
