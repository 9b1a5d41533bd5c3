package tv.teleremote.ir.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.databinding.HomeScreenBinding;
import app.databinding.PairingScreenBinding;
import app.databinding.PlayerScreenBinding;
import app.remote.AppTest;
import app.remote.StateAction;
import app.ui.Screen;

/** The activity as a new user meets it, against the server stand-in. */
public class MainActivityTest extends AppTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachScreenShowsItsTexts() throws Exception {
        PairingScreenBinding pairing = new PairingScreenBinding(activity.binding.first);
        await("the waiting text", () -> text(pairing.statusText).equals("Waiting for your phone…")
                && server.latestSession() != null && text(pairing.codeText).equals(server.latestSession().code));
        assertEquals(Screen.PAIRING, activity.currentScreen);
        assertNotNull(pairing.qrImage.getDrawable());
        assertEquals(activity.session.deviceName.getValue(), text(pairing.deviceNameText));

        pair();
        await("home", () -> activity.currentScreen == Screen.HOME);
        HomeScreenBinding home = new HomeScreenBinding(activity.binding.second);
        await("online", () -> text(home.statusText).equals("Online"));
        assertEquals("Ready. Send a playlist from your phone.", text(home.statusMessage));
        // The empty text shows while no playlist has arrived.
        assertEquals(View.VISIBLE, home.emptyText.getVisibility());
        // Only a has a media file; b is left without one for the error checked at the end.
        server.putFile("/media/a.mp4", new byte[64 * 1024]);
        server.pushPlaylist(true, new JSONObject().put("device_id", server.device().id).put("revision", 1).put("items", new JSONArray()
                .put(new JSONObject().put("id", "a").put("title", "Clip A").put("media_url", server.baseUrl() + "/media/a.mp4").put("duration_ms", 65000))
                .put(new JSONObject().put("id", "b").put("title", "Clip B").put("media_url", server.baseUrl() + "/media/b.mp4"))));
        await("the playlist", () -> home.recyclerView.getChildCount() == 2);
        View row = home.recyclerView.getChildAt(0);
        assertEquals("1", text(row.findViewById(tv.teleremote.ir.R.id.index)));
        assertEquals("Clip A", text(row.findViewById(tv.teleremote.ir.R.id.title)));
        // The row shows the host of a's media URL and its 65000 ms as 1:05.
        assertEquals("127.0.0.1 \u00b7 1:05", text(row.findViewById(tv.teleremote.ir.R.id.subtitle)));
        assertEquals(View.GONE, home.emptyText.getVisibility());

        // Clicking the first row plays a and opens the player.
        row.performClick();
        PlayerScreenBinding player = new PlayerScreenBinding(activity.binding.third);
        await("the player", () -> activity.currentScreen == Screen.PLAYER);
        assertEquals("Clip A", text(player.title));
        assertEquals("1 / 2", text(player.counter));

        server.sendCommand("next", "next", new JSONObject(), null);
        await("the missing media", () -> player.errorPanel.getVisibility() == View.VISIBLE);
        assertEquals("The media was not found.", text(player.errorMessage));
    }

    @Test
    public void noticeAppearsAndFades() throws Exception {
        TextView notice = (TextView) activity.binding.fifth;
        shadowOf(Looper.getMainLooper()).idle();
        new StateAction(activity.session, 2).invoke();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals("Subtitles are not available.", text(notice));
        // The fake clock runs a little past each step while animations and the screen ticker run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Still shown at 3000 ms of fake time and gone by 5000 ms, so it hides somewhere between
        // the two.
        assertEquals(View.VISIBLE, notice.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void disconnectAsksFirstAndReportsFailure() throws Exception {
        pair();
        await("home", () -> activity.currentScreen == Screen.HOME);
        HomeScreenBinding home = new HomeScreenBinding(activity.binding.second);
        // The primary button only asks; nothing is sent until the dialog is confirmed.
        home.primaryButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(tv.teleremote.ir.R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Screen.HOME, activity.currentScreen);

        // The next unpair request is answered with a 500 error.
        server.queueError("/v1/device/unpair", 500, "internal", "try later", null);
        home.primaryButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(tv.teleremote.ir.R.id.confirm_button).performClick();
        // The button is disabled while the request runs and enabled again once it fails.
        assertFalse(home.primaryButton.isEnabled());
        await("the failure", () -> home.primaryButton.isEnabled());
        assertEquals("Could not disconnect. Try again.", text(activity.binding.fifth));
        assertEquals(Screen.HOME, activity.currentScreen);

        // With the queued error used up, the test expects this attempt to succeed.
        home.primaryButton.performClick();
        ShadowDialog.getLatestDialog().findViewById(tv.teleremote.ir.R.id.confirm_button).performClick();
        await("pairing", () -> activity.currentScreen == Screen.PAIRING);
        // On success the app returns to pairing and says so in the notice.
        assertEquals("Disconnected. Pair again to continue.", text(activity.binding.fifth));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
