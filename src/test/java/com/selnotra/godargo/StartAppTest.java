/*
 * Runs the splash WelcomeActivity until the channels arrive from the server and it finishes. It
 * then takes the MainActivity it started and checks that there are five tabs, that the current one
 * is 乡邻 with an AdjacentFragment, and that the channels remain loaded.
 */
package com.selnotra.godargo;

import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.selnotra.godargo.ui.adjacent.AdjacentFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    /** The splash loads the channels from the server and hands over to the five tabs, 乡邻 shown. */
    @Test
    public void splashHandsOverToTheTabsWithTheMapShown() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The handover is awaited only after the channels arrive, so the tabs can rely on them.
        Flow.until(() -> !WelcomeActivity.getChannels().isEmpty());
        Flow.settle();
        Flow.until(welcome::isFinishing);
        MainActivity main = Flow.next(welcome, MainActivity.class);

        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals(5, tabs.getTabWidget().getTabCount());
        assertEquals("乡邻", tabs.getCurrentTabTag());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("乡邻") instanceof AdjacentFragment);
        assertFalse(WelcomeActivity.getChannels().isEmpty());
    }
}
