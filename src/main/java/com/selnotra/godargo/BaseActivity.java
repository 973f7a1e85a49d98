package com.selnotra.godargo;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.selnotra.godargo.share.MyShareActivity;
import com.selnotra.godargo.utils.ACache;

/**
 * Base of every screen: toasts, the shared title bar, paging state, the user's location and the
 * share panel.
 */
public class BaseActivity extends AppCompatActivity implements AMapLocationListener {

    public static final int REQUEST_CODE_PERMISSION = 10;

    /**
     * Paging state of the screen's list: page from 1, 20 rows, no limit id on the first page.
     */
    protected int mPage = 1;
    protected int mPageSize = 20;
    protected String mLimitId = "";

    /**
     * The last location fix; null/"" until one arrives (toStartLocation).
     */
    protected Double lat;
    protected Double lng;
    protected String address = "";
    private AMapLocationClient mLocationClient;

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Binds the title bar's back view to finish().
     */
    public void initTitleBar() {
        View back = findViewById(R.id.view_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * Same as initTitleBar, without the line under the bar.
     */
    public void initTitleBarNoLIne() {
        initTitleBar();
        View line = findViewById(R.id.view_title_line);
        if (line != null) {
            line.setVisibility(View.GONE);
        }
    }

    /**
     * Asks once for a location fix with address. The fix lands in lat, lng, address and in ACache
     * (user_loc_lat, user_loc_lng, user_loc_address), where later screens read it. The client
     * lives until its one answer, even if this screen closes first.
     */
    public void toStartLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        AMapLocationClient client = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(this);
        client.startLocation();
        mLocationClient = client;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null && amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            lat = amapLocation.getLatitude();
            lng = amapLocation.getLongitude();
            address = amapLocation.getAddress();
            ACache cache = ACache.get(getApplicationContext());
            cache.put("user_loc_lat", lat);
            cache.put("user_loc_lng", lng);
            cache.put("user_loc_address", address);
        }
        // One answer per request: the client is released after this callback returns.
        final AMapLocationClient client = mLocationClient;
        mLocationClient = null;
        if (client != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    client.onDestroy();
                }
            });
        }
    }

    /**
     * Asks for the storage permission the share panel needs, when it is not granted yet.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSION);
        }
    }

    /**
     * Opens the share panel from the bottom with the page's link, title, description and cover.
     */
    public void share(String webUrl, String title, String des, String imageUrl) {
        checkPermission();
        Intent intent = new Intent(this, MyShareActivity.class);
        intent.putExtra("webUrl", webUrl);
        intent.putExtra("title", title);
        intent.putExtra("des", des);
        intent.putExtra("img", imageUrl);
        startActivity(intent);
        overridePendingTransition(R.anim.push_bottom_in, 0);
    }
}
