/*
 * Launches the app end to end without a device and reports what a user would see, asserting
 * nothing. MemberServer is started first and stopped last. In between, the splash's delayed
 * hand-off runs by advancing the main looper, and MainActivity is built from the intent the splash
 * started. Then each bottom-navigation item is clicked in menu order; for each tab, print walks
 * the page that currentChild picks, and the whole window is drawn into a PNG.
 */
package com.norvania.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.feature.splash.SplashActivity;
import com.norvania.app.util.Pref;
import com.norvania.app.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import memberserver.MemberServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a device would, with Robolectric as its host: SplashActivity, its delay, then
 * MainActivity, against the member server stand-in. Prints what each tab shows and saves a
 * screenshot of each under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MemberServer server = MemberServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the looper's clock two seconds so the splash's delayed start runs; with less time,
        // getNextStartedActivity would still return null.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView navigation = main.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            // The item's view carries the menu item id, so clicking it switches tabs as a tap
            // would.
            main.findViewById(navigation.getMenu().getItem(i).getItemId()).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            String tab = navigation.getMenu().getItem(i).getTitle().toString();
            System.out.println("== " + tab);
            View page = main.findViewById(R.id.mainViewPager);
            // Every page is a child of the pager, so the one on screen has to be picked out before
            // printing.
            print(((ViewGroup) page).getChildAt(currentChild(page)));
            View root = main.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // Writes one file per tab, named from the lower-cased title; the target directory must
            // already exist or FileOutputStream throws.
            File file = new File("target/screen-" + tab.toLowerCase() + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   screenshot: " + file);
        }
        String country = Util.INSTANCE.getCurrentCountryCode(main);
        System.out.println("privacy policy (" + country + "): " + Pref.INSTANCE.getPrivacyPolicy(main, country));
        server.stop();
    }

    /** The pager's child that is on screen. */
    private static int currentChild(View pager) {
        ViewGroup group = (ViewGroup) pager;
        // ViewPager shows a page by scrolling to that child's left edge, so the child whose left
        // equals scrollX is on screen. With pages 1080 wide, scrollX 1080 picks the child at left
        // 1080. If none matches, as mid-scroll, child 0 is returned.
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i).getLeft() == pager.getScrollX()) return i;
        }
        return 0;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        // WebView is itself a ViewGroup, so it is tested first; this prints its address instead of
        // walking its children.
        if (view instanceof WebView) {
            System.out.println("   web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
