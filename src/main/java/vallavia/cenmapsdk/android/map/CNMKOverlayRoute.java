/*
 * Holds one CNMKRoute and its CNMKRouteMarkerPoint. setData replaces the markers, records where
 * the first via node projects, and asks for a redraw. Each draw rebuilds one path through every
 * shape point of every step in the current projection and strokes it, then reloads the markers
 * only if that first node has moved on screen. The static screen size, set by the latest
 * constructor, feeds getDispSizeType.
 */
package vallavia.cenmapsdk.android.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.DisplayMetrics;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.search.driver.CNMKPlanNode;
import vallavia.cenmapsdk.android.search.driver.CNMKRoute;
import vallavia.cenmapsdk.android.search.driver.CNMKRouteMarkerPoint;

import java.util.ArrayList;

/**
 * Draws a drive route (CNMKRoute) over the map: the shape points of its steps as one line, and its
 * start, end and via points as markers (CNMKRouteMarkerPoint) that follow the map.
 */
public class CNMKOverlayRoute extends CNMKOverlay {
    /**
     * Static, so every instance shares it and the last one constructed overwrites it.
     */
    public static int mScreenWidth;
    public static int mScreenHeight;

    private final CNMKMapView mapView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CNMKRoute route;
    private CNMKRouteMarkerPoint markers;
    private final Point lastStart = new Point();

    public CNMKOverlayRoute(CNMKMapView mapView) {
        this.mapView = mapView;
        DisplayMetrics dm = mapView.getResources().getDisplayMetrics();
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(48, 96, 224));
        // The stroke is 5 dp wide with round joins, so bends in the line stay smooth.
        paint.setStrokeWidth(5 * dm.density);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** The marker icon size: 0 (l) up to 320 px across, 1 (m) up to 480, 2 (h) above. */
    public static int getDispSizeType() {
        // Uses the shorter screen side, so orientation does not change the result; e.g. 480x800
        // gives 480 and so type 1.
        int width = Math.min(mScreenWidth, mScreenHeight);
        return width <= 320 ? 0 : width <= 480 ? 1 : 2;
    }

    /** Shows this route; its markers are put on the map view at once. */
    public void setData(CNMKRoute route) {
        this.route = route;
        // The old route's markers are taken off the map view before new ones are made, so
        // switching routes leaves no old markers behind.
        if (markers != null) {
            markers.deleteViaPoint(mapView);
        }
        markers = new CNMKRouteMarkerPoint();
        markers.initViaPoint(route.getViaNodeList(), mapView);
        // The via node list must not be empty, since node 0 is read here and in draw; lastStart is
        // seeded so the first draw reloads the markers only if the map has moved since.
        mapView.getProjection().toPixels(((CNMKPlanNode) route.getViaNodeList().get(0)).getPos(), lastStart);
        mapView.invalidate();
    }

    @Override
    public void draw(Canvas canvas, CNMKMapView mapView, boolean shadow) {
        if (route == null) {
            return;
        }
        Path path = new Path();
        Point p = new Point();
        ArrayList steps = route.getShapePoints();
        // The first point starts the path and every later one, even across steps, joins it with a
        // line, so all steps are drawn as one unbroken line.
        boolean first = true;
        for (int i = 0; i < steps.size(); i++) {
            ArrayList points = (ArrayList) steps.get(i);
            for (int j = 0; j < points.size(); j++) {
                mapView.getProjection().toPixels((GeoPoint) points.get(j), p);
                if (first) {
                    path.moveTo(p.x, p.y);
                    first = false;
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
        }
        canvas.drawPath(path, paint);
        // The markers are moved only when the map has moved, as moving them asks for a redraw.
        mapView.getProjection().toPixels(((CNMKPlanNode) route.getViaNodeList().get(0)).getPos(), p);
        if (!p.equals(lastStart)) {
            lastStart.set(p.x, p.y);
            markers.reloadRouteMarkerPoint(mapView);
        }
    }
}
