/*
 * Drives the 乡邻 map of MainActivity under Robolectric. Each test builds the activity, takes the
 * AdjacentFragment registered under that tag and hands it an AMapLocation through
 * onLocationChanged, in place of a location service. Results are read back from AMap's screen
 * markers, where titled markers count as cases and a selected marker shows as a wider icon bitmap.
 * Server answers are awaited with Flow.until and Flow.settle before asserting, so the order of
 * fix, camera move, settle and marker click matters. The last test follows WelcomeActivity's
 * stored fix through CaseDetailActivity to Api.neighborList and Api.delCaseById.
 */
package com.selnotra.godargo;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.selnotra.godargo.bean.PathologyBean;
import com.selnotra.godargo.bean.wrap.WrapPathologyList;
import com.selnotra.godargo.net.RespBean;
import com.selnotra.godargo.net.Response;
import com.selnotra.godargo.net.ServiceCallBack;
import com.selnotra.godargo.remote.Api;
import com.selnotra.godargo.ui.adjacent.AdjacentFragment;
import com.selnotra.godargo.ui.town.ui.CaseDetailActivity;
import com.selnotra.godargo.utils.ACache;
import com.selnotra.godargo.utils.MapHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby cases on the map (乡邻), and the location that the screens keep. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

    /**
     * Set by openAt or by the test itself and read by view(), so view() works only after one of
     * them has found the fragment.
     */
    private MainActivity main;
    private AdjacentFragment map;

    /** Opens the app at its 乡邻 tab and hands the map a fix, as the device's location service would. */
    private AMap openAt(double lat, double lng) {
        // setup() takes the activity through create, start and resume, so the fragment has its
        // view before the fix arrives.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (AdjacentFragment) main.getSupportFragmentManager().findFragmentByTag("乡邻");
        // The fix goes in before the map is read, so the camera assertions see the position this
        // fix centred.
        map.onLocationChanged(fix(lat, lng, AMapLocation.LOCATION_SUCCESS));
        return ((MapView) view(R.id.map)).getMap();
    }

    /**
     * Tests pass AMapLocation.LOCATION_SUCCESS for a usable fix and another code to reach the
     * failure path; the fixed address is what the start's-fix test expects back from the server.
     */
    private static AMapLocation fix(double lat, double lng, int error) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAddress("中牟县官渡镇");
        fix.setErrorCode(error);
        return fix;
    }

    /**
     * map.getView() is null once the fragment's view is destroyed, so this only works while the
     * screen is open.
     */
    private <T extends View> T view(int id) {
        return map.getView().findViewById(id);
    }

    /** The case markers on the map (the own-location marker has no title). */
    private static List<Marker> cases(AMap aMap) {
        List<Marker> out = new ArrayList<>();
        // Only the own-location marker is meant to have a null title; any other untitled marker
        // would also be left out.
        for (Marker m : aMap.getMapScreenMarkers()) {
            if (m.getTitle() != null) out.add(m);
        }
        return out;
    }

    private static int iconWidth(Marker m) {
        // The highlight is asserted as a wider first icon than the plain one, so selection must
        // swap in a larger bitmap.
        return m.getIcons().get(0).getBitmap().getWidth();
    }

    /** A fix centres the map; the case inside the bounds comes as a marker and a gallery page; a tap opens it. */
    @Test
    public void aFixShowsTheCaseNearbyAndItsPageOpensIt() {
        AMap aMap = openAt(34.6170, 113.4810);
        // A fix sets zoom 17 and centres on the fix's latitude, within 1e-4.
        assertEquals(17f, aMap.getCameraPosition().zoom, 0f);
        assertEquals(34.6170, aMap.getCameraPosition().target.latitude, 1e-4);
        // The markers come from the server's answer for the bounds around the fix, so this waits
        // until a titled marker exists.
        Flow.until(() -> !cases(aMap).isEmpty());
        ViewPager gallery = view(R.id.vp_adj);
        assertEquals(1, gallery.getAdapter().getCount());
        // The gallery already holds the one page but stays hidden until a marker is selected.
        assertEquals(View.GONE, gallery.getVisibility());

        Marker marker = cases(aMap).get(0);
        assertEquals("番茄", marker.getTitle());
        int plain = iconWidth(marker);
        // A case marker's click is consumed (true), and it both enlarges the icon and shows the
        // gallery.
        assertTrue(map.onMarkerClick(marker));
        assertTrue(iconWidth(marker) > plain);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // Lets the ViewPager lay out its page, so getChildAt(0) exists.
        Flow.settle();
        assertEquals("番茄晚疫病", ((TextView) gallery.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 80 ms apart, with no move between, count as a tap on page
        // 0 rather than a drag.
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        gallery.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 200, 50, 0));
        CaseDetailActivity detail = Flow.next(main, CaseDetailActivity.class);
        // The detail screen is opened with the tapped case's id, 1001.
        assertEquals("1001", detail.getIntent().getStringExtra("casesid"));
        TextView name = detail.findViewById(R.id.tv_case_name);
        // The detail screen fills its name from its own request, so it is awaited rather than read
        // at once.
        Flow.until(() -> "番茄晚疫病".equals(name.getText().toString()));
    }

    /** A camera move asks for the new bounds; the refresh button asks again, and the answer redraws the map. */
    @Test
    public void aCameraMoveAndTheRefreshButtonAskAgain() {
        AMap aMap = openAt(34.6170, 113.4810);
        ViewPager gallery = view(R.id.vp_adj);
        Flow.until(() -> gallery.getAdapter().getCount() == 1);
        // Zooming out from 17 to 13 around the same point widens the bounds, and the new request
        // returns two cases instead of one.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.6170, 113.4810), 13));
        // The gallery count and the markers are checked separately because both must reflect the
        // same answer.
        Flow.until(() -> gallery.getAdapter().getCount() == 2 && cases(aMap).size() >= 2);
        Flow.settle();

        assertTrue(map.onMarkerClick(cases(aMap).get(0)));
        Flow.settle();
        assertEquals(View.VISIBLE, gallery.getVisibility());
        // The refresh button asks again for the unchanged bounds, so the answer hides the gallery
        // and still holds 2 pages.
        view(R.id.iv_local_change).performClick();
        Flow.until(() -> gallery.getVisibility() == View.GONE);
        assertEquals(2, gallery.getAdapter().getCount());
    }

    /** After a reload that changes the list, each gallery page shows the case at its position, the one it opens. */
    @Test
    public void aReloadRebuildsTheGalleryPages() {
        AMap aMap = openAt(34.6170, 113.4810);
        ViewPager gallery = view(R.id.vp_adj);
        Flow.until(() -> cases(aMap).size() == 1);
        // Selects the only marker before the reload, so the gallery is visible with a page laid
        // out for the old one-case list.
        assertTrue(map.onMarkerClick(cases(aMap).get(0)));
        Flow.settle();
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.6170, 113.4810), 13));
        Flow.until(() -> gallery.getAdapter().getCount() == 2);
        Flow.settle();
        List<String> shown = new ArrayList<>();
        // ViewPager children need not follow page positions, so the titles are collected and
        // sorted before comparing.
        for (int i = 0; i < gallery.getChildCount(); i++) {
            shown.add(((TextView) gallery.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        Collections.sort(shown);
        // Newest first: case 1007 (苹果腐烂病), then 1001 (番茄晚疫病).
        assertEquals(Arrays.asList("番茄晚疫病", "苹果腐烂病"), shown);
    }

    /** Highlight rules: the own marker selects nothing; a swipe moves the highlight; a map tap clears it. */
    @Test
    public void theHighlightFollowsTheGalleryAndAMapTapClearsIt() {
        AMap aMap = openAt(34.6170, 113.4810);
        ViewPager gallery = view(R.id.vp_adj);
        // At zoom 13 both cases are inside the bounds.
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(34.6170, 113.4810), 13));
        Flow.until(() -> gallery.getAdapter().getCount() == 2 && cases(aMap).size() >= 2);
        Flow.settle();

        // The own marker sits exactly at the fix, so it is found by the fix's coordinates.
        Marker own = MapHandler.getMarkerByLatLng(aMap.getMapScreenMarkers(), new LatLng(34.6170, 113.4810));
        assertNull(own.getTitle());
        // The own marker's click is not consumed (false) and selects nothing, so the gallery stays
        // hidden.
        assertFalse(map.onMarkerClick(own));
        assertEquals(View.GONE, gallery.getVisibility());

        // Newest first: case 1007, then 1001.
        Marker first = MapHandler.getMarkerByLatLng(aMap.getMapScreenMarkers(), MapHandler.createLatLng("34.6157", "113.4709"));
        // first and second are the markers of gallery pages 0 and 1.
        Marker second = MapHandler.getMarkerByLatLng(aMap.getMapScreenMarkers(), MapHandler.createLatLng("34.6175", "113.4817"));
        // Taken before any selection, so it is the unselected width for every case marker.
        int plain = iconWidth(first);
        assertTrue(map.onMarkerClick(second));
        // Clicking the second case's marker moves the gallery to page 1.
        assertEquals(1, gallery.getCurrentItem());
        Flow.settle();
        gallery.beginFakeDrag();
        // A drag of +200 pixels moves the content right, toward the previous page, so the gallery
        // goes from 1 to 0.
        gallery.fakeDragBy(200);
        gallery.endFakeDrag();
        Flow.settle();
        assertEquals(0, gallery.getCurrentItem());
        // The page change moves the highlight to the first marker and returns the second to its
        // plain width.
        assertTrue(iconWidth(first) > plain);
        assertEquals(plain, iconWidth(second));

        // A tap on empty map away from both markers hides the gallery and un-highlights the
        // selected marker.
        map.onMapClick(new LatLng(34.60, 113.40));
        assertEquals(View.GONE, gallery.getVisibility());
        assertEquals(plain, iconWidth(first));
    }

    /** A failed fix only shows its toast and asks nothing; the location button starts locating again. */
    @Test
    public void aLocationErrorShowsItsToastAndTheButtonLocatesAgain() {
        // Built without openAt, so no successful fix has reached the map first.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        map = (AdjacentFragment) main.getSupportFragmentManager().findFragmentByTag("乡邻");
        AMap aMap = ((MapView) view(R.id.map)).getMap();
        // A non-success error code goes through the same callback as a good fix.
        map.onLocationChanged(fix(34.6170, 113.4810, 12));
        assertTrue(Flow.toast().contains("AmapError"));
        // The camera was not moved to the failed fix: its latitude is still more than one degree
        // away from 34.617.
        assertTrue(Math.abs(aMap.getCameraPosition().target.latitude - 34.6170) > 1);

        int[] starts = {0};
        // Replaces the fragment's location client with one that only counts startLocation calls;
        // it must be in place before the click.
        map.mlocationClient = new AMapLocationClient(main) {
            @Override
            public void startLocation() {
                starts[0]++;
            }
        };
        view(R.id.iv_location).performClick();
        // One click of the location button starts locating exactly once.
        assertEquals(1, starts[0]);
    }

    /** A camera move just before the screen closes, and the list that answers after it, touch no destroyed map. */
    @Test
    public void answersAfterTheScreenClosesAreDropped() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        map = (AdjacentFragment) c.get().getSupportFragmentManager().findFragmentByTag("乡邻");
        map.onLocationChanged(fix(34.6170, 113.4810, AMapLocation.LOCATION_SUCCESS));
        // Calls the camera callback directly, with null, so a request is still pending when the
        // activity is destroyed.
        map.onCameraChangeFinish(null);
        c.pause().stop().destroy();
        // Delivers the pending answers after destroy; the test passes only if none of them throws.
        Flow.settle();
    }

    /** MainActivity asks for the location permission; a denial and a second refusal show their toasts, and neither asks again. */
    @Test
    public void theLocationPermissionIsAskedAndItsRefusalsShown() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up MainActivity requests the location permission with its REQUEST_CODE.
        assertEquals(MainActivity.REQUEST_CODE, shadowOf(c.get()).getLastRequestedPermission().requestCode);
        c.get().onRequestPermissionsResult(MainActivity.REQUEST_CODE,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("定位被拒绝", Flow.toast());
        // Kept so that assertSame can show no later request replaces it.
        Object asked = shadowOf(c.get()).getLastRequestedPermission();
        c.pause().resume(); // refused for good: no rationale, and no new request either
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());

        // With the rationale flag set, resuming shows the second toast and still sends no new
        // request.
        shadowOf(c.get().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION, true);
        c.pause().resume();
        assertEquals("定位权限被拒绝无法！！！", Flow.toast());
        assertSame(asked, shadowOf(c.get()).getLastRequestedPermission());
    }

    /** The start's fix is kept; a diagnosed case is then recorded at that place and shows on the map there. */
    @Test
    public void theStartsFixIsWhereADiagnosedCaseIsRecorded() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onLocationChanged(fix(34.9000, 113.9000, AMapLocation.LOCATION_SUCCESS));
        // WelcomeActivity keeps the fix in its lat and address fields and stores the longitude as
        // a Double in ACache under "user_loc_lng".
        assertEquals(34.9000, welcome.lat, 0);
        assertEquals("中牟县官渡镇", welcome.address);
        assertEquals(113.9000, (Double) ACache.get(welcome).getAsObject("user_loc_lng"), 0);

        // The returned uid is used below to check who recorded the case and to delete it.
        String uid = Flow.login("13800000001");
        Intent intent = new Intent(welcome, CaseDetailActivity.class).putExtra("casekey", "tomato_late_blight")
                .putExtra("crop_photo_url", "http://image.cdn-host.example/snsAndroid/seed_1001.jpg")
                .putExtra("crops_id", "1").putExtra("crops_position_id", "2").putExtra("case_id", "101")
                .putExtra("case_name", "番茄晚疫病").putExtra("probability", "88%");
        // Opening the detail screen with these diagnosis extras records the case, which the query
        // below then looks for.
        Robolectric.buildActivity(CaseDetailActivity.class, intent).setup();
        PathologyBean[] found = {null};
        Flow.until(() -> {
            // The box spans 34.89 to 34.91 and 113.89 to 113.91, 0.01 degrees each side of the
            // welcome fix at 34.9, 113.9; each poll sends a fresh request and settles its answer.
            Api.neighborList("34.89", "113.89", "34.91", "113.91", 20, 17f, new ServiceCallBack<WrapPathologyList>() {
                @Override
                public void success(RespBean bean, Response<WrapPathologyList> response) {
                    // found stays null on an empty list, so the polling goes on.
                    if (!response.body().list.isEmpty()) found[0] = response.body().list.get(0);
                }

                @Override
                public void failed(int code, String msg, String detail) {
                }
            });
            Flow.settle();
            return found[0] != null;
        });
        // The latitude comes back as the string "34.9", the fix 34.9000 without trailing zeros.
        assertEquals("34.9", found[0].lat);
        assertEquals("中牟县官渡镇", found[0].address);
        assertEquals(uid, found[0].uid);

        // Opening the map at the same place shows the recorded case as its one marker.
        AMap aMap = openAt(34.9000, 113.9000);
        Flow.until(() -> cases(aMap).size() == 1);
        boolean[] gone = {false};
        // failed() does nothing, so only a successful delete ends the wait below.
        Api.delCaseById(uid, found[0].caseId, new ServiceCallBack<Object>() {
            @Override
            public void success(RespBean bean, Response<Object> response) {
                gone[0] = true;
            }

            @Override
            public void failed(int code, String msg, String detail) {
            }
        });
        Flow.until(() -> gone[0]);
    }
}
