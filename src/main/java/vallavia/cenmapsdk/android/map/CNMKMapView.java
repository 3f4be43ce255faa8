/*
 * Joins an Android ViewGroup to the map engine reached through mMgr.getMapMgr(). Size changes set
 * the engine's stage size, the engine's update callback brings a new layout and redraw, and
 * drawing goes engine first, then overlays. Gestures become engine calls in pixel offsets from the
 * stage centre or from the drag anchor. Child views, including a built-in ZoomControls, are placed
 * on every layout pass by projecting their geo point, so they follow the map after each update.
 */
package vallavia.cenmapsdk.android.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

import vallavia.cenmapsdk.android.GeoPoint;
import vallavia.cenmapsdk.android.control.CNMKManager;
import vallavia.cenmapsdk.android.control.CNMKMapMgr;
import vallavia.cenmapsdk.android.control.ICNMapUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The map view: its own CNMKManager draws the tiles, then the overlays are drawn in list order,
 * then the child views, each pinned to its GeoPoint. A drag pans the map, a tap goes to the
 * overlays from the top-most down, a double tap zooms in on the tapped point. The SDK
 * (CNMKAPImgr) must be created before the view is.
 */
public class CNMKMapView extends ViewGroup implements ICNMapUpdateListener {
    public static final int LayoutParams_TOP_LEFT = 0;
    public static final int LayoutParams_BOTTOM_CENTER = 1;

    /** Told the time of each traffic data update. */
    public interface TrafficUpdateListener {
        void onUpdate(int hour, int min, int sec);
    }

    /**
     * Static, so one listener is shared by every map view in the process.
     */
    private static TrafficUpdateListener trafficUpdateListener = null;

    /**
     * Each new map view overwrites this, so it holds the context of the view constructed most
     * recently.
     */
    public static Context mContext;

    public CNMKManager mMgr;

    private final List<CNMKOverlay> mOverlays = new ArrayList<CNMKOverlay>();
    private final Projection mProjection = new Projection();
    private final Controller mController = new Controller();
    private final ZoomControls mZoomControls;
    private final GestureDetector mGestures;
    private boolean mDrawOverlayWhenZooming = true;
    /** The map point under the finger when it came down; a drag keeps it under the finger. */
    private GeoPoint mDragPoint;

    public CNMKMapView(Context context) {
        this(context, null);
    }

    public CNMKMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CNMKMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        // ViewGroup skips onDraw by default; this turns it on so the map and overlays get painted.
        setWillNotDraw(false);
        // The manager is created, initialised and started in that order before the listener is
        // set, so the engine exists before mapMgr() is first used.
        mMgr = new CNMKManager(this);
        mMgr.init();
        mMgr.start();
        // Registers this view, so engine updates come back through onMapUpdated.
        mapMgr().setMapUpdateListener(this);

        mZoomControls = new ZoomControls(context);
        mZoomControls.setOnZoomInClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom steps one level from the engine's current zoom.
                mapMgr().setZoom(getZoomLevel() + 1);
            }
        });
        mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMgr().setZoom(getZoomLevel() - 1);
            }
        });
        // Hidden until setBuiltInZoomControls(true); it is added as a child so that onLayout pins
        // it to the bottom-right corner.
        mZoomControls.setVisibility(View.GONE);
        addView(mZoomControls, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Remembers the geo point under the finger at touch down; every later scroll is
                // measured against it, not against the previous event.
                mDragPoint = mProjection.fromPixels(Math.round(e.getX()), Math.round(e.getY()));
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Passes the gap between where the anchor point now projects and where the finger
                // is, e.g. an anchor at (200,300) and a finger at (180,340) give
                // moveMapCenter(20,-40); the detector's own dx and dy are not needed.
                Point p = mProjection.toPixels(mDragPoint, null);
                mapMgr().moveMapCenter(p.x - Math.round(e2.getX()), p.y - Math.round(e2.getY()));
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The casts truncate, while onDown rounds; the point is offered to overlays from
                // the last added down until one returns true.
                GeoPoint point = mProjection.fromPixels((int) e.getX(), (int) e.getY());
                for (int i = mOverlays.size() - 1; i >= 0; i--) {
                    if (mOverlays.get(i).onTap(point, CNMKMapView.this)) {
                        break;
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Passes the tap's offset from the stage centre with the next zoom level; e.g.
                // with the stage centre at (360,640), a tap at (500,400) gives (140,-240).
                mapMgr().moveMapCenterAndZoom((int) e.getX() - mapMgr().getMapStageCenterX(),
                        (int) e.getY() - mapMgr().getMapStageCenterY(), getZoomLevel() + 1);
                return true;
            }
        });
    }

    private CNMKMapMgr mapMgr() {
        return mMgr.getMapMgr();
    }

    public static TrafficUpdateListener getTrafficUpdateListener() {
        return trafficUpdateListener;
    }

    /**
     * Builds this view's own LayoutParams, the only kind onLayout places on the map; children with
     * plain ViewGroup.LayoutParams end up at (0,0).
     */
    public static LayoutParams newLayoutParams(int width, int height, GeoPoint point, int alignment) {
        return new LayoutParams(width, height, point, alignment);
    }

    public Projection getProjection() {
        return mProjection;
    }

    public Controller getController() {
        return mController;
    }

    public List<CNMKOverlay> getOverlays() {
        return mOverlays;
    }

    public void setBuiltInZoomControls(boolean on) {
        mZoomControls.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    public void setDrawOverlayWhenZooming(boolean on) {
        mDrawOverlayWhenZooming = on;
    }

    public void setTraffic(boolean on) {
        mapMgr().setTraffic(on);
    }

    public void setHotPoint(boolean on) {
        mapMgr().setHotPoint(on);
    }

    public int getZoomLevel() {
        return mapMgr().getZoom();
    }

    public int getMaxZoomLevel() {
        return mapMgr().mMaxScale;
    }

    @Override
    public void onMapUpdated() {
        // requestLayout is needed as well as invalidate, because child positions come from map
        // points and change whenever the map moves.
        requestLayout();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Passes each new pixel size to the engine, so its stage matches the view after a rotation
        // or resize.
        mapMgr().setMapStageSize(w, h);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with the parent's specs; the view itself takes the full size the
        // parent offers, or its minimum when the spec is unspecified.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    /** Pins each child by its LayoutParams: on its point (or at 0,0 without one), by its alignment. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x = 0;
            int y = 0;
            // The ZoomControls is pinned to the bottom-right corner whatever its LayoutParams say.
            if (child == mZoomControls) {
                x = getWidth() - w;
                y = getHeight() - h;
            } else if (child.getLayoutParams() instanceof LayoutParams) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                if (lp.point != null) {
                    Point p = mProjection.toPixels(lp.point, null);
                    x = p.x;
                    y = p.y;
                }
                // BOTTOM_CENTER shifts the child so its bottom centre sits on the point, e.g. a
                // 40x60 child on pixel (100,200) is laid out at (80,140)-(120,200); TOP_LEFT
                // leaves its top-left corner on the point.
                if (lp.alignment == LayoutParams_BOTTOM_CENTER) {
                    x -= w / 2;
                    y -= h;
                }
            }
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Tiles are rendered first, so overlays, drawn in list order, paint over them; draw is
        // always called here with shadow false.
        mapMgr().render(canvas);
        for (int i = 0; i < mOverlays.size(); i++) {
            mOverlays.get(i).draw(canvas, this, false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch goes to the gesture detector; onDown returning true keeps the rest of the
        // gesture's events coming to this view.
        return mGestures.onTouchEvent(event);
    }

    /** Where a child view stands on the map: its point and how it is aligned on it. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public GeoPoint point;
        public int alignment;

        public LayoutParams(int width, int height, GeoPoint point, int alignment) {
            super(width, height);
            this.point = point;
            this.alignment = alignment;
        }
    }

    /** Turns map points into the view's pixels and back. */
    public class Projection {
        public Point toPixels(GeoPoint in, Point out) {
            // The engine takes longitude first, then latitude, both in the GeoPoint's E6 units.
            Point p = mapMgr().convertMap2Scr(in.getLongitudeE6(), in.getLatitudeE6());
            // With a null out, the engine's own Point is returned; otherwise its values are copied
            // into out, which lets callers reuse one Point.
            if (out == null) {
                return p;
            }
            out.set(p.x, p.y);
            return out;
        }

        public GeoPoint fromPixels(int x, int y) {
            return mapMgr().convertScr2Map(x, y);
        }
    }

    /** Moves the map: centre, animated centre and zoom level. */
    public class Controller {
        public void setCenter(GeoPoint point) {
            mapMgr().setMapCenter(point);
        }

        public void animateTo(GeoPoint point) {
            mapMgr().animateTo(point);
        }

        public void setZoomLevel(int zoom) {
            mapMgr().setZoom(zoom);
        }
    }
}
