/*
 * Robolectric tests of SipLogin and BasePrefsWizard against the local operator API from
 * OperatorApiRule. A login from the welcome extras opens the wizard in expert mode. Saving the
 * wizard stores the account, so later SipLogin launches go straight to SipHome. A wrong password
 * or a protocol error shows an alert, and the exit menu broadcasts an unregister and then acts by
 * network type. Requests finish off the main thread, so the tests wait with awaitNext or
 * idleUntil.
 */
package com.dorlano.dialer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.dorlano.dialer.ui.OperatorApiRule.awaitNext;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.dorlano.dialer.R;
import com.dorlano.dialer.wizards.BasePrefsWizard;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import stubs.OperatorApi;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class SipLoginTest {
    @Rule
    public OperatorApiRule api = new OperatorApiRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test a fresh application, so these preferences start empty.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    private SipLogin fromWelcome() {
        // The extras Welcome passes after a successful check of pin 1234.
        Intent intent = new Intent(app, SipLogin.class)
                .putExtra("server", "sip.example.net:5060").putExtra("type", "C").putExtra("pin", "1234");
        return Robolectric.buildActivity(SipLogin.class, intent).setup().get();
    }

    private static void type(SipLogin login, String id, String password) {
        ((EditText) login.findViewById(R.id.idet)).setText(id);
        ((EditText) login.findViewById(R.id.passet)).setText(password);
        ((EditText) login.findViewById(R.id.phoneet)).setText("5550100");
        login.findViewById(R.id.login).performClick();
    }

    @Test
    public void firstLoginOpensWizard() throws Exception {
        SipLogin login = fromWelcome();
        type(login, "alice", "secret");
        // The wizard starts only after the asynchronous login answers.
        Intent wizard = awaitNext(login);
        assertEquals(BasePrefsWizard.class.getName(), wizard.getComponent().getClassName());
        assertEquals("EXPERT", wizard.getStringExtra("wizard"));
        assertEquals("alice", wizard.getStringExtra("usrid"));
        assertEquals("1234", wizard.getStringExtra("opcod"));
        assertEquals("sip.example.net:5060", wizard.getStringExtra("server"));
        // The port is taken from the part of server after the colon.
        assertEquals("5060", wizard.getStringExtra("port"));
        // The balance must be stored under acccount_bal with the "Credit : " prefix.
        assertEquals("Credit : 12.50", pref.getString("acccount_bal", null));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        SipLogin login = fromWelcome();
        type(login, "alice", "wrong");
        // Waits for the failure alert, which appears only after the request returns.
        OperatorApiRule.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Authentication failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void protocolErrorIsRefusedLikeWrongPassword() throws Exception {
        // Stops the rule's server to free the port for a server that answers every request with
        // 303, no Location header and no body (length -1).
        api.after();
        HttpServer noLocation = HttpServer.create(new InetSocketAddress("127.0.0.1", OperatorApi.PORT), 0);
        noLocation.createContext("/", exchange -> exchange.sendResponseHeaders(303, -1));
        noLocation.start();
        try {
            // Reruns the wrong-password checks: this failure must give the same alert and start
            // nothing.
            wrongPasswordIsRefused();
        } finally {
            // Stopped even on failure so the port is free; the rule's after then runs again.
            noLocation.stop(0);
        }
    }

    @Test
    public void wizardSavesAccountAndReturningUserLogsIn() throws Exception {
        SipLogin first = fromWelcome();
        type(first, "alice", "secret");
        // Builds the wizard from the very intent SipLogin started.
        BasePrefsWizard wizard = Robolectric.buildActivity(BasePrefsWizard.class, awaitNext(first)).setup().get();
        assertEquals("alice", ((EditText) wizard.findViewById(R.id.w_usrid)).getText().toString());
        wizard.findViewById(R.id.w_save).performClick();
        assertEquals(SipHome.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
        assertEquals("sip.example.net:5060", pref.getString("server", null));
        assertEquals("1234", pref.getString("opcod", null));

        // No extras this time: with the account saved, login should lead straight to SipHome.
        SipLogin second = Robolectric.setupActivity(SipLogin.class);
        type(second, "alice", "secret");
        assertEquals(SipHome.class.getName(), awaitNext(second).getComponent().getClassName());
        // Ticking remcb stores rem=true, which makes the next launch prefill the id and log in
        // without typing.
        second.findViewById(R.id.remcb).performClick();
        assertTrue(pref.getBoolean("rem", false));

        SipLogin returning = Robolectric.setupActivity(SipLogin.class);
        assertEquals("alice", ((EditText) returning.findViewById(R.id.idet)).getText().toString());
        returning.findViewById(R.id.login).performClick();
        assertEquals(SipHome.class.getName(), awaitNext(returning).getComponent().getClassName());
    }

    @Test
    public void wizardShowsServerAndPortOnlyForExpert() {
        for (String mode : new String[] {"BASIC", "EXPERT"}) {
            Intent intent = new Intent(app, BasePrefsWizard.class).putExtra("wizard", mode)
                    .putExtra("server", "sip.example.net:5060").putExtra("port", "5060");
            BasePrefsWizard wizard = Robolectric.buildActivity(BasePrefsWizard.class, intent).setup().get();
            // BASIC hides server and port; EXPERT shows them.
            int shown = mode.equals("EXPERT") ? View.VISIBLE : View.GONE;
            assertEquals(shown, wizard.findViewById(R.id.w_server).getVisibility());
            assertEquals(shown, wizard.findViewById(R.id.w_port).getVisibility());
        }
    }

    /**
     * Sets a connected active network of the given type, then taps Exit. Every exit should
     * broadcast an unregister naming SipHome and finish the activity.
     */
    private SipLogin exitOn(int networkType) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        SipLogin login = fromWelcome();
        login.onCreateOptionsMenu(new RoboMenu(login));
        shadowOf(login).clickMenuItem(R.id.exit);
        Intent unregister = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.dorlano.dialer.service.ACTION_OUTGOING_UNREGISTER", unregister.getAction());
        assertEquals(new ComponentName(login, SipHome.class), unregister.getParcelableExtra("outgoing_activity"));
        assertTrue(login.isFinishing());
        return login;
    }

    @Test
    public void exitOnWifiQuits() {
        exitOn(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi, exit counts as quitting.
        assertTrue(pref.getBoolean("has_been_quit", false));
    }

    @Test
    public void exitOnMobileNamesIncomingNetworks() {
        exitOn(ConnectivityManager.TYPE_MOBILE);
        // On mobile, which the default incoming networks (only WIFI) exclude, exit leaves
        // has_been_quit false and shows a toast naming the incoming networks.
        assertEquals("Disconnected. Incoming calls will restart on WIFI.", ShadowToast.getTextOfLatestToast());
        assertFalse(pref.getBoolean("has_been_quit", false));
    }
}
