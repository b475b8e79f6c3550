/*
 * Checks the launch path without the server. The splash must open MainActivity after its delay,
 * and MainActivity's three navigation items must map to pager pages. A splash stopped before its
 * delay must neither loop nor open anything later.
 */
package com.norvania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;

import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.feature.splash.SplashActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainWhoseNavigationSwitchesTheThreeTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        ViewPager pager = main.findViewById(R.id.mainViewPager);
        assertEquals(3, navigation.getMenu().size());
        // The card page, item 1, is the one shown first.
        assertEquals(1, pager.getCurrentItem());

        int[] tabs = {R.id.navigation_home, R.id.navigation_setting, R.id.navigation_card};
        // Home maps to page 0, settings to 2 and card to 1; clicking them in this order moves off
        // the first page and then back to it.
        int[] pages = {0, 2, 1};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            // Runs what the click posted before the page is read.
            ShadowLooper.idleMainLooper();
            assertEquals(pages[i], pager.getCurrentItem());
            assertEquals(tabs[i], navigation.getSelectedItemId());
        }
    }

    @Test
    public void splashThatStopsIsRecreatedAtMostOnceAndOpensNothingLater() {
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop();
        // Runs at most five queued tasks; a stopped splash that kept recreating or reposting
        // itself would leave the looper busy and fail the next check.
        for (int i = 0; i < 5 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Even after the delay has passed, the stopped splash starts nothing.
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        ActivityController<SplashActivity> handedOver = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = handedOver.get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Stopping after the hand-off must post nothing and keep the same instance, so no recreate
        // happens then.
        handedOver.pause().stop();
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        assertSame(splash, handedOver.get());
    }
}
