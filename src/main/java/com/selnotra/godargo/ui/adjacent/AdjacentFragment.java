/*
 * Shows a map of cases near the device, with one photo marker per case fetched for the visible
 * area and a paging gallery of the same cases. A successful location fix moves the camera and
 * requests cases for the viewport's corners. The reply replaces pbMarkers, redraws the markers and
 * refills the adapter. Marker taps highlight a marker and open the gallery at the matching index,
 * and swipes highlight the matching marker. Camera moves and map taps hide the gallery, and a tap
 * on a gallery page opens the case detail screen. pbMarkers, gallery positions and markers share
 * one index, and marker coordinates are what link them.
 */
package com.selnotra.godargo.ui.adjacent;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.isif.alibs.utils.ALog;
import cn.isif.alibs.utils.ToastUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.selnotra.godargo.BaseHomeFragment;
import com.selnotra.godargo.R;
import com.selnotra.godargo.bean.PathologyBean;
import com.selnotra.godargo.bean.wrap.WrapPathologyList;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.utils.GlideApp;
import com.selnotra.godargo.utils.GlideCircleTransform;
import com.selnotra.godargo.utils.MapHandler;

import java.util.List;

public class AdjacentFragment extends BaseHomeFragment implements AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener, AMap.OnMapClickListener, ViewPager.OnPageChangeListener, AMapLocationListener, View.OnClickListener {

    /**
     * Zoom level used both when the map finishes loading and on each successful location fix.
     */
    public static final int ZOOM = 17;
    public static final LatLng BEIJING = new LatLng(39.8141895741, 116.4085128613);
    private MapView mapView;
    private AMap aMap;
    /**
     * Latest fetched case list, and the index source for both gallery pages and marker lookups. It
     * stays null until the first successful response, and each response replaces it.
     */
    private List<PathologyBean> pbMarkers = null;

    /**
     * Marker that currently carries the selection colour. It is reset to null when the markers are
     * redrawn.
     */
    private Marker preMarker;
    private ImageView locationButton;
    private ImageView locationChangeButton;
    /**
     * Set by onPageScrolled so that onPageSelected only re-highlights a marker after a scroll.
     * onMarkerClick clears it before selectMarker moves the gallery.
     */
    private boolean isScroll = false;

    private ViewPager pathologyGallery;
    private PatholoygGalleryAdapter patholoygGalleryAdapter;
    public AMapLocationClient mlocationClient;
    public AMapLocationClientOption mLocationOption = null;
    View rootView;
    /**
     * Last fixed coordinates. Both stay 0.0 until the first fix, so onMapLoaded before a fix
     * centres the camera at 0,0.
     */
    private double lat;
    private double lng;
    /**
     * Position of the own-location marker drawn by initMarkersOnMap. It keeps the BEIJING default
     * until a fix arrives.
     */
    LatLng loaction = BEIJING;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated once and reused when the view is recreated, so it must be
        // detached from any old parent before it is returned.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_adjacent, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Runs on every onCreateView, so listeners, the adapter and the location client are
        // rebuilt each time.
        initView(savedInstanceState);
        return rootView;
    }

    void initView(Bundle savedInstanceState) {
        mapView = rootView.findViewById(R.id.map);
        // MapView needs the fragment lifecycle forwarded to it: onCreate here, then resume, pause,
        // save and destroy in the overrides below.
        mapView.onCreate(savedInstanceState);

        // aMap survives view recreation, so the map listeners are registered only until onDestroy
        // nulls it.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }

        pathologyGallery = rootView.findViewById(R.id.vp_adj);

        locationButton = rootView.findViewById(R.id.iv_location);
        locationChangeButton = rootView.findViewById(R.id.iv_local_change);
        locationButton.setOnClickListener(this);
        locationChangeButton.setOnClickListener(this);

        patholoygGalleryAdapter = new PatholoygGalleryAdapter(getContext());
        pathologyGallery.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin));
        pathologyGallery.setAdapter(patholoygGalleryAdapter);
        pathologyGallery.addOnPageChangeListener(this);

        // The gallery stays hidden until a marker is selected.
        pathologyGallery.setVisibility(View.GONE);
        pathologyGallery.requestFocus();

        // Paging touch slop in pixels for this device, used to tell a tap from a swipe.
        final int mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(getContext()));

        // A tap (no horizontal drag beyond the slop) on the gallery opens the case detail
        pathologyGallery.setOnTouchListener(new View.OnTouchListener() {
            int touchFlag = 0;
            float x = 0f;
            float y = 0f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchFlag = 0;
                        x = event.getX();
                        y = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dstX = Math.abs(event.getX() - x);
                        float dstY = Math.abs(event.getY() - y);
                        // Each move is measured from the down point. With a slop of 16, a move of
                        // dx 5 and dy 3 stays a tap, while dx 5 and dy 8, or dx 20, marks it as a
                        // drag. A later move back inside the slop makes it a tap again.
                        if (dstX < mTouchSlop && dstX >= dstY) {
                            touchFlag = 0;
                        } else {
                            touchFlag = -1;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (touchFlag == 0) {
                            // The gallery position is used as an index into pbMarkers, which holds
                            // because the adapter was last filled from that same list.
                            int currentItem = pathologyGallery.getCurrentItem();
                            PathologyBean pathologyBean = pbMarkers.get(currentItem);
                            Intent intent = new Intent(getContext(), CaseDetailActivity.class);
                            intent.putExtra("casesid", pathologyBean.caseId);
                            getContext().startActivity(intent);
                        }
                        break;
                }
                // Returning false leaves every event to the ViewPager, so swiping still works.
                return false;
            }
        });

        intLocation();
    }

    /**
     * Requests high-accuracy fixes every 2000 ms. onLocationChanged stops updates after the first
     * success, so in effect this yields one fix until the location button restarts it.
     */
    void intLocation() {
        // A recreated view makes a new client, so the earlier one is destroyed first.
        if (mlocationClient != null) {
            mlocationClient.onDestroy();
        }
        mlocationClient = new AMapLocationClient(this.getContext());
        mLocationOption = new AMapLocationClientOption();
        mlocationClient.setLocationListener(this);
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(2000);
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }


    private void initMarkersOnMap(List<PathologyBean> pathologyBeans) {
        // aMap.clear() removes every marker, including the own-location one, so that marker is
        // re-added first. Case markers then appear one by one as their images finish loading, in
        // no fixed order.
        preMarker = null;
        aMap.clear();

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(loaction.latitude, loaction.longitude));
        markerOptions.draggable(false);
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.map_mylocation));
        aMap.addMarker(markerOptions);

        for (PathologyBean pb : pathologyBeans) {
            loadMarkerToAMap(getContext(), pb);
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // Routes all four map callbacks to this fragment. Zoom buttons are hidden, while pan and
        // pinch gestures stay enabled.
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.setOnMapClickListener(this);
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(false);
        mUiSettings.setScrollGesturesEnabled(true);
        mUiSettings.setZoomGesturesEnabled(true);
    }


    /**
     * Only acts when a marker was highlighted. preMarker is kept, so a later selection still
     * un-highlights it.
     */
    private void resetMarkerAndGallery() {
        if (preMarker != null) {
            MapHandler.setMarkerSelectFlag(preMarker, -1);
            pathologyGallery.setVisibility(View.GONE);
        }
    }


    /**
     * Linear search that parses each case's lat and lng strings and compares them to the marker
     * position by exact equality. The first match wins, so two cases at one point both map to the
     * lower index. It returns -1 when no list exists or nothing matches, as with the own-location
     * marker.
     */
    private int indexPathologyByLatLng(LatLng latLng) {
        if (pbMarkers == null || latLng == null) {
            return -1;
        }
        for (int i = 0; i < pbMarkers.size(); i++) {
            PathologyBean pathologyBean = pbMarkers.get(i);
            if (new LatLng(Double.valueOf(pathologyBean.lat), Double.valueOf(pathologyBean.lng)).equals(latLng)) {
                return i;
            }
        }
        return -1;
    }


    private void loadMarkerToAMap(final Context context, final PathologyBean pb) {
        // Only onResourceReady adds a marker, so a case whose image fails to load gets none. The
        // bitmap passes through GlideCircleTransform and then MapHandler.getMarkerBitmap.
        GlideApp.with(context)
                .load(pb.crop_photo_url)
                .transform(new GlideCircleTransform(context))
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // A case of an older list, cleared since, gets no marker.
                        if (aMap == null || pbMarkers == null || !pbMarkers.contains(pb)) {
                            return;
                        }
                        MarkerOptions markerOptions = new MarkerOptions();
                        markerOptions.position(new LatLng(Double.valueOf(pb.lat), Double.valueOf(pb.lng)));
                        markerOptions.draggable(false);
                        markerOptions.title(pb.crops_name);
                        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                                MapHandler.getMarkerBitmap(context, resource)));
                        aMap.addMarker(markerOptions);
                    }
                });
    }


    /**
     * Returns true, consuming the click, only for markers that match a case. For any other marker
     * it returns false and changes nothing.
     */
    public boolean selectMarker(Marker marker) {
        if (aMap == null || marker == null) {
            return false;
        }
        int idx = indexPathologyByLatLng(marker.getPosition());
        ALog.d("selectMarker" + idx);
        if (idx < 0) {
            return false;
        }
        if (preMarker != null) {
            MapHandler.setMarkerSelectFlag(preMarker, -1);
            aMap.invalidate();
        }
        preMarker = marker;
        MapHandler.setMarkerSelectFlag(marker,
                getContext().getResources().getColor(R.color.select_marker));
        aMap.invalidate();
        pathologyGallery.setVisibility(View.VISIBLE);
        pathologyGallery.setCurrentItem(idx, false);
        return true;
    }

    /**
     * Applies the same highlight swap as selectMarker but leaves the gallery alone. A null marker,
     * such as a case not currently on screen, keeps the old highlight.
     */
    private void changeMarkerFlag(Marker marker) {
        if (aMap == null || marker == null) {
            return;
        }
        if (preMarker != null) {
            MapHandler.setMarkerSelectFlag(preMarker, -1);
            aMap.invalidate();
        }
        preMarker = marker;
        MapHandler.setMarkerSelectFlag(marker,
                getContext().getResources().getColor(R.color.select_marker));
        aMap.invalidate();
    }

    public void moveCameraWithMap(LatLng latLng, int zoom) {
        // Moves the camera instantly, without animation. Each such move still fires the
        // camera-change callbacks.
        CameraUpdate cameraUpdate =
                CameraUpdateFactory.newLatLngZoom(latLng, zoom);
        aMap.moveCamera(cameraUpdate);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        isScroll = false;
        return selectMarker(marker);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        ALog.d("onCameraChange");
        // Any camera movement, including programmatic moves, hides the gallery and drops the
        // highlight colour.
        resetMarkerAndGallery();
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Refetches cases for the new viewport 1 s after the camera settles. Each finish posts its
        // own request, so several quick moves produce several requests. None is sent once the
        // fragment is destroyed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // aMap is null after onDestroy, which is what stops a pending refetch.
                if (aMap != null) {
                    requestLocationArea();
                }
            }
        }, 1000);
    }

    @Override
    public void onMapLoaded() {
        moveCameraWithMap(new LatLng(lat, lng), ZOOM);
    }

    @Override
    public void onMapClick(LatLng latLng) {
        ALog.d("onMapClick");
        resetMarkerAndGallery();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling aMap first is the signal that pending runnables, image callbacks and network
        // replies check before they touch the map.
        aMap = null;
        mlocationClient.onDestroy();

        mapView.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ALog.d("onPageScrolled");
        // Fires for every scroll, including the one caused by setCurrentItem.
        isScroll = true;
    }

    @Override
    public void onPageSelected(int position) {
        if (isScroll) {
            ALog.d("onPageSelected");
            PathologyBean pb = pbMarkers.get(pathologyGallery.getCurrentItem());
            // The marker is found among on-screen markers by the case's coordinates. An off-screen
            // case gives null, which changeMarkerFlag ignores.
            LatLng latLng = MapHandler.createLatLng(pb.lat, pb.lng);
            changeMarkerFlag(MapHandler.getMarkerByLatLng(aMap.getMapScreenMarkers(), latLng));
            isScroll = false;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        ALog.d("onPageScrollStateChanged:");
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                // Updates stop after the first good fix. The camera then recentres, and the cases
                // for the new viewport are fetched.
                mlocationClient.stopLocation();
                lat = amapLocation.getLatitude();
                lng = amapLocation.getLongitude();
                loaction = new LatLng(lat, lng);
                moveCameraWithMap(new LatLng(lat, lng), ZOOM);
                requestLocationArea();
            } else {
                // Failed fixes only show a toast. Updates keep running, so a later success can
                // still recentre the map.
                ToastUtils.showShort("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }

    }

    public void requestData(double swLat, double swLng, double neLat, double neLng, float zoom) {
        // Bounds are sent as strings along with the current zoom. The fixed 20 is passed through
        // as given.
        Api.neighborList(String.valueOf(swLat), String.valueOf(swLng), String.valueOf(neLat),
                String.valueOf(neLng), 20, zoom, new ServiceCallBack<WrapPathologyList>() {

                    @Override
                    public void failed(int statusCode, String errorInfo, String message) {
                        ToastUtils.showShort(errorInfo);
                    }

                    @Override
                    public void success(RespBean bean, Response<WrapPathologyList> response) {
                        // A list that arrives after onDestroy has no map to go on.
                        if (aMap == null) {
                            return;
                        }
                        WrapPathologyList result = response.body();
                        pbMarkers = result.list;
                        initMarkersOnMap(pbMarkers);
                        patholoygGalleryAdapter.setData(pbMarkers);
                        pathologyGallery.setVisibility(View.GONE);
                    }
                }
        );


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_location:
                // Restarts updates, so the next fix recentres the map and refetches.
                mlocationClient.startLocation();
                break;
            case R.id.iv_local_change:
                requestLocationArea();
                break;
            default:
                break;
        }
    }

    private void requestLocationArea() {
        // Corner 0 and corner 1 are passed as the south-west and north-east bounds, in the order
        // requestData declares them.
        LatLng[] latLngs = MapHandler.getMapLocationArea(aMap, mapView);
        ALog.d(latLngs[0].latitude + "-" + latLngs[0].longitude);
        ALog.d(latLngs[1].latitude + "-" + latLngs[1].longitude);
        CameraPosition cameraPosition = aMap.getCameraPosition();
        requestData(latLngs[0].latitude, latLngs[0].longitude, latLngs[1].latitude, latLngs[1].longitude, cameraPosition.zoom);
    }
}
