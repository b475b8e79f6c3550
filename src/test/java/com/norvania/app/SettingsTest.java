/*
 * Walks the settings rows of a signed-in member. Each row's click must start WebActivity with its
 * web_screen extra. That screen loads the portal address for the current country plus the app id,
 * shows the row's title on a gray top bar, and closes on Back. The two card rows instead start
 * ChangeCardActivity for a result.
 */
package com.norvania.app;

import static com.norvania.app.AppRun.app;
import static com.norvania.app.AppRun.lastUrl;
import static com.norvania.app.AppRun.openWeb;
import static com.norvania.app.AppRun.signIn;
import static com.norvania.app.AppRun.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.norvania.app.feature.change_card.ChangeCardActivity;
import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.feature.web.WebActivity;
import com.norvania.app.util.Pref;
import com.norvania.app.util.Util;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final AppRun.Server server = new AppRun.Server();

    @Test
    public void eachRowOpensItsScreenWithItsAddressTitleAndTopBar() throws Exception {
        signIn("2000000100012");
        Pref.INSTANCE.saveToken(app(), "token");
        MainActivity main = startMain();
        // These rows are visible because a member is signed in; with no member they are expected
        // to be gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.accInfo).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnChangePassword).getVisibility());
        String portal = "https://portal.example//" + Util.INSTANCE.getCurrentCountryCode(app()) + "/";
        String appId = Util.getVALUE_APP_ID();
        // Each row holds the button id, the web_screen extra, the address up to the app id, and
        // the title.
        Object[][] rows = {
            {R.id.btnTerm, "term_screen", portal + "termofservice?appId=", "Terms of service"},
            {R.id.btnFAQ, "faq_screen", portal + "faq?appId=", "FAQ"},
            {R.id.btnContactUs, "contact_screen", portal + "contacts?appId=", "Contact us"},
            {R.id.btnAgreement, "member_agreement", portal + "member_agreement?appId=", "Member agreement"},
            {R.id.btnChangeAccountInfo, "change_member_screen", portal + "change_member_info?appId=", "Change member info"},
            {R.id.btnChangePassword, "change_pass_screen", portal + "change_pw?appId=", "Change password"},
        };
        for (Object[] row : rows) {
            main.findViewById((int) row[0]).performClick();
            // Taking the next started activity removes it from the queue, so each row reads the
            // intent its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(row[1], intent.getStringExtra("web_screen"));
            WebActivity web = openWeb(intent);
            assertEquals(row[2] + appId, lastUrl((WebView) web.findViewById(R.id.web_view)));
            assertEquals(row[3], ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
            assertEquals(app().getColor(R.color.gray),
                    ((ColorDrawable) web.findViewById(R.id.topBarWeb).getBackground()).getColor());
            boolean faq = row[1].equals("faq_screen");
            // Only the FAQ screen shows the app id box, and it shows the same app id the address
            // ends with.
            assertEquals(faq ? View.VISIBLE : View.GONE, web.findViewById(R.id.layout_idfaq).getVisibility());
            if (faq) assertEquals(appId, ((TextView) web.findViewById(R.id.tv_appId)).getText().toString());
            web.findViewById(R.id.btnBack).performClick();
            // Back must finish the web screen, leaving main as it was for the next row.
            assertTrue(web.isFinishing());
        }

        for (int button : new int[] {R.id.btnChangeLanguage, R.id.btnChangeCard}) {
            main.findViewById(button).performClick();
            ShadowActivity.IntentForResult change = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(ChangeCardActivity.class.getName(), change.intent.getComponent().getClassName());
            // Both buttons must start it with request code 1001.
            assertEquals(1001, change.requestCode);
        }
    }
}
