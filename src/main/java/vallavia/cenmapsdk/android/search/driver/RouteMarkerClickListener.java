/*
 * Shows a long toast with the name of the plan node whose marker was tapped, using the ImageView
 * id as an index into the owner's planNodes; a node with no name shows nothing.
 */
package vallavia.cenmapsdk.android.search.driver;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

class RouteMarkerClickListener implements View.OnClickListener {
	final CNMKRouteMarkerPoint owner;
	private final ImageView imageView;

	RouteMarkerClickListener(CNMKRouteMarkerPoint owner, ImageView imageView) {
		this.owner = owner;
		this.imageView = imageView;
	}

	public void onClick(View v) {
		String szName = ((CNMKPlanNode) (owner.planNodes.get(imageView.getId())))
				.getChiName();
		if (szName != null) {
			Toast.makeText(owner.mapView.getContext(), szName,
					Toast.LENGTH_LONG).show();
		}
	}

}
