/*
 * Places draggable marker icons for a route's plan nodes over a CNMKMapView, one AbsoluteLayout
 * per node, and moves them with the map. initViaPoint must run first: it removes earlier markers
 * and stores each layout, ImageView and LayoutParams at the same index as its node in planNodes.
 * reloadRouteMarkerPoint recomputes positions from the nodes, and deleteViaPoint empties the
 * layouts and blocks reloads until the next initViaPoint. The drag and click listeners find their
 * node through the ImageView id.
 */
package vallavia.cenmapsdk.android.search.driver;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import vallavia.cenmapsdk.android.CNMKCommon;
import vallavia.cenmapsdk.android.map.CNMKMapView;
import vallavia.cenmapsdk.android.map.CNMKOverlayRoute;

import java.util.ArrayList;

/**
 * 在地图上显示可拖拽的路线起点、终点及途经点图标。
 */
public class CNMKRouteMarkerPoint {
	CNMKMapView mapView;
	ArrayList planNodes;
	/**
	 * Static, so all instances share it; a null slot falls back to a bundled image file.
	 */
	private static Drawable[] markerIcons;
	protected ArrayList mALayouts = new ArrayList();
	protected ArrayList mLayoutParams = new ArrayList();
	protected ArrayList mImageViews = new ArrayList();
	Point pixelPoint;
	private boolean viaRemoved = false;
	
	public CNMKRouteMarkerPoint(){
		this.pixelPoint = new Point();
	}
	
	/**
	 * Index 0 gives the start icon, 1 the end icon and any other index the via icon, so with four
	 * nodes, indexes 2 and 3 both get the via icon. The file name uses getDispSizeType to pick l,
	 * m or h: size type 1 for the end marker gives icon_nav_end_m.png. It reads this.mapView, so
	 * it only works after initViaPoint has stored the map view.
	 */
	private Drawable loadMarkerIcon(int type) {
		char[] flag_type_l_m_h = { 'l', 'm', 'h' };
		String[] defaultSymbol = { "start", "end", "via" };
		StringBuilder fileNameBuilder = new StringBuilder(32);

		if (type == 0) { // 起点
			if (markerIcons == null ||markerIcons[0] == null) {
				fileNameBuilder.append("icon_nav_");
				fileNameBuilder.append(defaultSymbol[0]).append('_');
				fileNameBuilder.append(flag_type_l_m_h[CNMKOverlayRoute
						.getDispSizeType()]).append(".png");
			} else {
				return markerIcons[0];
			}
		} else if (type == 1) {// 终点
			if (markerIcons == null || markerIcons[1] == null) {
				fileNameBuilder.append("icon_nav_");
				fileNameBuilder.append(defaultSymbol[1]).append('_');
				fileNameBuilder.append(flag_type_l_m_h[CNMKOverlayRoute
						.getDispSizeType()]).append(".png");
			} else {
				return markerIcons[1];
			}
		} else {
			if (markerIcons == null || markerIcons[2] == null) {
				fileNameBuilder.append("icon_nav_");
				fileNameBuilder.append(defaultSymbol[2]).append('_');
				fileNameBuilder.append(flag_type_l_m_h[CNMKOverlayRoute
						.getDispSizeType()]).append(".png");
			} else {
				return markerIcons[2];
			}
		}

		return CNMKCommon.loadBmp(mapView.getContext(),
				fileNameBuilder.toString());

	}

	/**
	 * 设置标记图标。
	 * 
	 * @param icons
	 *            0）起点，1）终点，2）..
	 */
	public static void setDrawables(Drawable[] icons) {
		// Copies the elements into a new array, so later changes to the caller's array do not
		// change the icons.
		markerIcons = new Drawable[icons.length];
		for (int i = 0; i < icons.length; i++) {
			markerIcons[i] = icons[i];
		}
	}

	public void deleteViaPoint(CNMKMapView mapView) {

		// The flag makes reloadRouteMarkerPoint skip all work, so the removed icons stay off the
		// map until initViaPoint rebuilds them; the empty layouts stay attached to the map view.
		viaRemoved = true;
		for(int i = 0; i < mLayoutParams.size();i++){
			((AbsoluteLayout)mALayouts.get(i)).removeAllViews();
		}

	}
	/**
	 * 在 AbsoluteLayout 上绘制各节点图标，并支持拖拽操作。
	 * @param planNodes
	 * @param mapView
	 */
	public void initViaPoint(final ArrayList planNodes, final CNMKMapView mapView) {
		// The markers of an earlier route leave the map first.
		for (int i = 0; i < mALayouts.size(); i++) {
			// This uses the map view stored by the previous call; on the first call the list is
			// empty, so the field is not read.
			this.mapView.removeView((View) mALayouts.get(i));
		}
		mALayouts.clear();
		mLayoutParams.clear();
		mImageViews.clear();
		viaRemoved = false;
		this.planNodes = planNodes;
		this.mapView = mapView;

		if (planNodes.size() > 0) {
			for (int i = 0; i < planNodes.size(); i++) {
				mapView.getProjection().toPixels(((CNMKPlanNode) planNodes.get(i)).getPos(), pixelPoint);
				final AbsoluteLayout absoluteLayout = new AbsoluteLayout(mapView.getContext());
				final ImageView imageView = new ImageView(mapView.getContext());
				imageView.setClickable(true);
				final Drawable drawable = loadMarkerIcon(i);
				imageView.setImageDrawable(drawable);
				// 设置可以拖动及点击
				imageView.setId(i);
				imageView.setOnTouchListener(new RouteMarkerDragListener(this, absoluteLayout, drawable, imageView));
				imageView.setOnClickListener(new RouteMarkerClickListener(this, imageView));
				// Puts the icon's bottom centre on the node: a 40x60 icon at pixel (200, 300) is
				// placed at x 180, y 240.
				final AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight(), pixelPoint.x
						- drawable.getIntrinsicWidth() / 2, pixelPoint.y
						- drawable.getIntrinsicHeight());
				
				//设置位置
				absoluteLayout.addView(imageView, lp);
				Log.d("route", "marker：h="+drawable.getIntrinsicHeight() + ",w=" +
						""+drawable.getIntrinsicWidth()+",x="+pixelPoint.x+",y="+pixelPoint.y);
				mapView.addView(absoluteLayout,CNMKOverlayRoute.mScreenWidth, CNMKOverlayRoute.mScreenHeight);
				
				mImageViews.add(imageView);
				mALayouts.add(absoluteLayout);
				mLayoutParams.add(lp);
			}
		}

	}

	public void reloadRouteMarkerPoint(CNMKMapView mapView) {
		
		// Each child is removed and re-added with its updated LayoutParams so the new x and y take
		// effect. The loop relies on planNodes and the three lists still having the matching sizes
		// set by initViaPoint.
		if (!viaRemoved) {
			for(int i = 0; i < mLayoutParams.size();i++){
				((AbsoluteLayout)mALayouts.get(i)).removeAllViews();
				mapView.getProjection().toPixels(((CNMKPlanNode) planNodes.get(i)).getPos(), pixelPoint);
				//设置位置
				((AbsoluteLayout.LayoutParams)mLayoutParams.get(i)).x = pixelPoint.x
						- ((ImageView)mImageViews.get(i)).getDrawable().getIntrinsicWidth() / 2;
				((AbsoluteLayout.LayoutParams)mLayoutParams.get(i)).y = pixelPoint.y
						- ((ImageView)mImageViews.get(i)).getDrawable().getIntrinsicHeight();
				//添加位置
				((AbsoluteLayout)mALayouts.get(i)).addView((View) mImageViews.get(i),
						((ViewGroup.LayoutParams) mLayoutParams.get(i)));
			}
		}
	}

}
