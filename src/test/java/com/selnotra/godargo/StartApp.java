package com.selnotra.godargo;

import android.widget.TabHost;

import com.amap.api.location.AMapLocation;
import com.selnotra.godargo.ui.adjacent.AdjacentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: `mvn -B test -Dtest=StartApp` launches the app under Robolectric against the replacement server and
 * saves a PNG of each screen shown under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Flow.shot(welcome, "1-splash");
        Flow.until(welcome::isFinishing);
        MainActivity main = Flow.next(welcome, MainActivity.class);
        // The device's part: a location fix, handed to the 乡邻 map as the location service would.
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(34.6175);
        fix.setLongitude(113.4817);
        ((AdjacentFragment) main.getSupportFragmentManager().findFragmentByTag("乡邻")).onLocationChanged(fix);
        Flow.settle();
        Flow.shot(main, "2-main-adjacent");
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(0);
        Flow.settle();
        Flow.shot(main, "3-market");
        tabs.setCurrentTab(3);
        Flow.settle();
        Flow.shot(main, "4-ask");
        System.out.println("Screens saved under target/screens/");
    }
}
