package com.selnotra.godargo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;

import java.util.ArrayList;
import java.util.List;

/**
 * Marker icons and coordinates for the neighbour-case map.
 */
public class MapHandler {

    /**
     * Size of a case marker icon in dp, and of its white rim.
     */
    private static final int MARKER_DP = 40;
    private static final int RIM_DP = 2;

    /**
     * Rings the marker's icon in the given colour; -1 puts the plain icon back. A copy of the plain
     * icon is kept in the marker's object the first time it is ringed; the map only gets copies.
     */
    public static void setMarkerSelectFlag(Marker marker, int colour) {
        if (marker == null) {
            return;
        }
        Bitmap plain = marker.getObject() instanceof Bitmap ? (Bitmap) marker.getObject() : null;
        if (plain == null) {
            ArrayList<BitmapDescriptor> icons = marker.getIcons();
            if (colour == -1 || icons == null || icons.isEmpty() || icons.get(0).getBitmap() == null) {
                return;
            }
            plain = icons.get(0).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
            marker.setObject(plain);
        }
        if (colour == -1) {
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(plain.copy(Bitmap.Config.ARGB_8888, false)));
            return;
        }
        int ring = Math.max(4, plain.getWidth() / 8);
        Bitmap ringed = Bitmap.createBitmap(plain.getWidth() + 2 * ring, plain.getHeight() + 2 * ring,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(ringed);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colour);
        canvas.drawCircle(ringed.getWidth() / 2f, ringed.getHeight() / 2f,
                Math.min(ringed.getWidth(), ringed.getHeight()) / 2f, paint);
        canvas.drawBitmap(plain, ring, ring, null);
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(ringed));
    }

    /**
     * Draws the (round) case image into a marker-sized bitmap on a white disc.
     */
    public static Bitmap getMarkerBitmap(Context context, Drawable drawable) {
        int size = VwUtils.dp2px(context, MARKER_DP);
        int rim = VwUtils.dp2px(context, RIM_DP);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        drawable.setBounds(rim, rim, size - rim, size - rim);
        drawable.draw(canvas);
        return bitmap;
    }

    public static LatLng createLatLng(String lat, String lng) {
        return new LatLng(Double.valueOf(lat), Double.valueOf(lng));
    }

    /**
     * The first marker at exactly this position, or null.
     */
    public static Marker getMarkerByLatLng(List<Marker> markers, LatLng latLng) {
        if (markers == null || latLng == null) {
            return null;
        }
        for (Marker marker : markers) {
            if (latLng.equals(marker.getPosition())) {
                return marker;
            }
        }
        return null;
    }

    /**
     * The visible part of the map: [0] south-west corner, [1] north-east corner.
     */
    public static LatLng[] getMapLocationArea(AMap aMap, MapView mapView) {
        LatLngBounds bounds = aMap.getProjection().getVisibleRegion().latLngBounds;
        return new LatLng[]{bounds.southwest, bounds.northeast};
    }
}
