/*
 * Checks ChangeCardActivity, where a radio button picks the card's region. A click on Japan sends
 * the choice. On success the choice is stored as JPN, the screen finishes and starts MainActivity
 * with the new label. On failure a toast explains and the stored card stays selected.
 */
package com.norvania.app;

import static com.norvania.app.AppRun.app;
import static com.norvania.app.AppRun.offline;
import static com.norvania.app.AppRun.signIn;
import static com.norvania.app.AppRun.startMain;
import static com.norvania.app.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioButton;
import android.widget.TextView;

import com.norvania.app.feature.change_card.ChangeCardActivity;
import com.norvania.app.feature.main.MainActivity;
import com.norvania.app.util.Pref;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeCardTest {
    @Rule
    public final AppRun.Server server = new AppRun.Server();

    @Test
    public void choosingJapanMovesTheMemberAndBringsMainBackWithItsLabel() throws Exception {
        signIn("2000000100012");
        Pref.INSTANCE.saveToken(app(), "token");
        MainActivity main = startMain();
        // This button starts ChangeCardActivity for a result; the test builds the screen from that
        // intent.
        main.findViewById(R.id.btnChangeLanguage).performClick();
        ChangeCardActivity change = Robolectric.buildActivity(ChangeCardActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        assertTrue(((RadioButton) change.findViewById(R.id.rbTaiwan)).isChecked());

        change.findViewById(R.id.rbJapan).performClick();
        // Finishing is awaited as the sign that the choice went through.
        waitFor(change::isFinishing);
        assertEquals("JPN", Pref.INSTANCE.getCurrentCard(app()));
        MainActivity back = Robolectric.buildActivity(MainActivity.class,
                shadowOf(change).getNextStartedActivity()).setup().get();
        assertEquals("Japan", ((TextView) back.findViewById(R.id.tvCard)).getText().toString());
        TextView memberId = back.findViewById(R.id.tv_memberId);
        // The label is set when MainActivity is built, while the member number arrives later from
        // the network.
        waitFor(() -> memberId.getText().toString().equals("Member No. 4900000200010"));
    }

    @Test
    public void choiceThatIsNotSentShowsTheMessageAndRestoresTheStoredCard() throws Exception {
        Pref.INSTANCE.saveToken(app(), "token");
        ChangeCardActivity change = Robolectric.buildActivity(ChangeCardActivity.class).setup().get();
        // With the server down the send fails: the error toast appears, Taiwan is checked again,
        // TWN stays stored and the screen stays open.
        server.server.stop();
        change.findViewById(R.id.rbJapan).performClick();
        waitFor(() -> app().getString(R.string.error_change_location).equals(ShadowToast.getTextOfLatestToast()));
        assertStoredCardSelected(change);

        offline();
        change.findViewById(R.id.rbJapan).performClick();
        // Offline, the choice is rejected before anything is sent, so the toast is read right
        // after the click with no wait.
        assertEquals(app().getString(R.string.content_offline), ShadowToast.getTextOfLatestToast());
        assertStoredCardSelected(change);
    }

    private static void assertStoredCardSelected(ChangeCardActivity change) {
        assertTrue(((RadioButton) change.findViewById(R.id.rbTaiwan)).isChecked());
        assertFalse(((RadioButton) change.findViewById(R.id.rbJapan)).isChecked());
        assertEquals("TWN", Pref.INSTANCE.getCurrentCard(app()));
        assertFalse(change.isFinishing());
    }
}
