/*
 * Robolectric tests of the pin step. SipLogin with nothing stored sends the user to Welcome, and
 * Welcome checks a pin with the local operator API before opening SipLogin. Failures show toasts,
 * and the what's-new notice appears once per version.
 */
package com.dorlano.dialer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dorlano.dialer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class WelcomeTest {
    @Rule
    public OperatorApiRule api = new OperatorApiRule();

    private Welcome enterPin(String pin) {
        Welcome welcome = Robolectric.setupActivity(Welcome.class);
        ((EditText) welcome.findViewById(R.id.opcode)).setText(pin);
        welcome.findViewById(R.id.next).performClick();
        return welcome;
    }

    @Test
    public void launcherWithNothingStoredOpensWelcome() {
        SipLogin login = Robolectric.setupActivity(SipLogin.class);
        assertEquals(Welcome.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // SipLogin hands off and closes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void knownPinOpensSipLogin() throws Exception {
        Welcome welcome = enterPin("1234");
        Intent next = OperatorApiRule.awaitNext(welcome);
        assertEquals(SipLogin.class.getName(), next.getComponent().getClassName());
        assertEquals("sip.example.net:5060", next.getStringExtra("server"));
        assertEquals("C", next.getStringExtra("type"));
        assertEquals("1234", next.getStringExtra("pin"));
        // The account type from the answer is also stored under acccount_type.
        assertEquals("C", PreferenceManager.getDefaultSharedPreferences(welcome).getString("acccount_type", null));
    }

    @Test
    public void failedPinCheckOpensNothing() throws Exception {
        Welcome welcome = enterPin("0000");
        // Unknown pin: the server answers "Invalid pin", which should show this toast.
        OperatorApiRule.idleUntil(() -> "Invalid pin.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        Welcome empty = enterPin(" ");
        // A blank pin toasts at once, with no wait, so it is checked before any request.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(empty).getNextStartedActivity());

        // With the server stopped the request fails, which should toast the blocked status.
        api.after();
        Welcome unanswered = enterPin("1234");
        OperatorApiRule.idleUntil(() -> "Your status is blocked.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(unanswered).getNextStartedActivity());
    }

    @Test
    public void whatsNewShowsOncePerVersion() {
        Robolectric.setupActivity(Welcome.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        Robolectric.setupActivity(Welcome.class);
        // Same version on the second launch, so no new dialog joins the shown list.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
