/*
 * Checks two things: that launch fetches and stores one privacy policy address per country code,
 * and that the policy button opens WebActivity on the address for Util's current country code,
 * with its title.
 */
package com.norvania.app;

import static com.norvania.app.AppRun.app;
import static com.norvania.app.AppRun.startMain;
import static com.norvania.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.feature.web.WebActivity;
import com.norvania.app.util.Pref;
import com.norvania.app.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {
    @Rule
    public final AppRun.Server server = new AppRun.Server();

    @Test
    public void fetchedAddressesAreStoredAndThePolicyScreenLoadsTheCurrentCountrys() throws Exception {
        MainActivity main = startMain();
        // The jpn entry being set is taken as the sign that all three were stored.
        waitFor(() -> !Pref.INSTANCE.getPrivacyPolicy(app(), "jpn").isEmpty());
        for (String country : new String[] {"twn", "en", "jpn"}) {
            assertEquals("https://platform.example//" + country + "/privacy_policy/page",
                    Pref.INSTANCE.getPrivacyPolicy(app(), country));
        }

        main.findViewById(R.id.btnPolicy).performClick();
        WebActivity policy = Robolectric.buildActivity(WebActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the page fragment's posted work load its address before it is read.
        ShadowLooper.idleMainLooper();
        String country = Util.INSTANCE.getCurrentCountryCode(app());
        WebView web = policy.findViewById(R.id.web_view);
        // The expected address follows the same pattern as the stored ones, so the screen must
        // load the stored entry for the current code.
        assertEquals("https://platform.example//" + country + "/privacy_policy/page",
                shadowOf(web).getLastLoadedUrl());
        assertEquals("Privacy policy", ((TextView) policy.findViewById(R.id.tvTitle)).getText().toString());
    }
}
