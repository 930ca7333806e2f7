/*
 * Exercises login, session upkeep, cache flushing and logout end to end under Robolectric,
 * checking what the app sends to the server held in the inherited server field, whose request log,
 * telemetry and posted-result lists the assertions read. The prefs helper builds a new preferences
 * wrapper on every call, so each read reflects what the app stored by then. session logs in, waits
 * for the activity the app starts and builds that screen from the same intent, while open builds a
 * screen directly from extras. Several tests depend on the logout item's title switching to Flush
 * while any cache holds data and back to Log out once the caches are sent.
 */
package com.belnodor.cyrusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.*;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventLoginReceived;
import com.belnodor.cyrusmobile.models.Session;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestSupport {
    // The three caches as the app writes them: a visit result, a survey answer, a voted status.
    static final String VISIT = "[{\"visit_id\":\"3\",\"flag\":\"0\",\"post_type\":\"hhold\",\"addr_hhold\":\"5002\"}]";
    /**
     * response_id 1001 is what the flush test expects to find in surveyResponses.
     */
    static final String SURVEY = "[{\"voter_id\":\"9001\",\"survey_id\":\"11\",\"question_id\":\"101\",\"response_id\":\"1001\"}]";
    /**
     * voter_id 7001 is what the flush test expects to find in votedStatus.
     */
    static final String VOTED = "[{\"voter_id\":\"7001\",\"status\":\"1\"}]";
    /**
     * Holds the connected NetworkInfo so that online(true) can put the same object back after
     * online(false) cleared it.
     */
    NetworkInfo network;

    /**
     * Returns a new wrapper over the app context on every call, not a shared instance.
     */
    CyrusPreferences_ prefs() {
        return new CyrusPreferences_(app);
    }

    void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call reads the system value, because after online(false) the active info
        // is null and could not be read back.
        if (network == null) network = cm.getActiveNetworkInfo();
        // A null active network is the offline state that the no-connection checks react to.
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    /**
     * Enables GPS and feeds one fix timestamped now; upkeepTimersSendPingsAndCachedData expects
     * exactly 39.79 and -89.66 in the next ping.
     */
    void located() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(39.79);
        l.setLongitude(-89.66);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(l);
    }

    /** The login screen filled in, not yet sent. */
    LoginActivity_ form(String user, String pw, String acct, boolean remember) {
        // setup runs create, start and resume, so the views exist before the fields are filled;
        // nothing is submitted here, and callers click R.id.button themselves.
        LoginActivity_ l = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) l.findViewById(R.id.etUserName)).setText(user);
        ((EditText) l.findViewById(R.id.etPassword)).setText(pw);
        ((EditText) l.findViewById(R.id.etAccountNumber)).setText(acct);
        ((CheckBox) l.findViewById(R.id.cbRemember)).setChecked(remember);
        return l;
    }

    static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** Logs in and starts the screen that the app opens. */
    <T extends Activity> ActivityController<T> session(String user, String pw, String acct, Class<T> screen) throws Exception {
        login(user, pw, acct);
        // One-slot array so the lambda can hand the started intent back out.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the polling keeps the first
        // non-null one rather than reading it a second time.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        // Fails if login routed to a different screen, such as the precinct list instead of the
        // walklists.
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // Building from the app's own intent makes its extras reach the screen.
        return Robolectric.buildActivity(screen, next[0]).setup();
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen, String... extras) {
        Intent i = new Intent(app, screen);
        // Extras come as key, value pairs, so open(X, "listId", "502") puts listId=502; an odd
        // count makes extras[k + 1] run past the end and throw.
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        return Robolectric.buildActivity(screen, i).setup();
    }

    /** The title of the logout item that the screen retitles. */
    static CharSequence logoutTitle(Activity a) throws Exception {
        // The screens under test are the underscore subclasses, so the field is looked up one
        // level up; a screen whose parent lacks menuItemLogout throws NoSuchFieldException.
        Field item = a.getClass().getSuperclass().getDeclaredField("menuItemLogout");
        item.setAccessible(true);
        return ((MenuItem) item.get(a)).getTitle();
    }

    /** A ping of the session the app holds, as the stand-in received it: "esn lat lng". */
    String ping() throws Exception {
        // One-slot array that the polling lambda fills.
        final JsonObject[] mine = new JsonObject[1];
        waitFor(() -> {
            // Keeps the last entry whose ses_id equals the session now stored, so pings from
            // earlier sessions are ignored and the newest ping of this session wins.
            for (JsonObject t : server.telemetry) {
                if (t.get("ses_id").getAsString().equals(prefs().ses_id().get())) mine[0] = t;
            }
            return mine[0] != null;
        });
        // Joins the three fields with single spaces, giving for example "dev-42 39.79 -89.66".
        return mine[0].get("esn").getAsString() + " " + mine[0].get("latitude").getAsString() + " "
                + mine[0].get("longitude").getAsString();
    }

    static void press(int button) {
        // Idling the main looper after the click lets the click's posted work finish before the
        // caller asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void canvasserLoginStoresVisitResultsAndOpensWalklists() throws Exception {
        HouseGroupListActivity_ walklists = session("canvasser", "walk123", "000123", HouseGroupListActivity_.class).get();
        final ListView list = (ListView) walklists.findViewById(R.id.lvHouseGroup);
        // Waits for two conditions that can become true at different times: both walklists in the
        // list and the stored dispositions.
        waitFor(() -> list.getAdapter().getCount() == 2 && prefs().dispositionJSON().exists());
        String stored = prefs().dispositionJSON().get();
        // The stored dispositions must include these three results and leave out Surveyed, and a
        // canvasser login stores no precinct list.
        assertTrue(stored.contains("Not home") && stored.contains("Refused") && stored.contains("Moved"));
        assertFalse(stored.contains("Surveyed") || prefs().precinctJSON().exists());
    }

    @Test
    public void precinctWorkerLoginOpensThePrecinctListOnce() throws Exception {
        PrecinctListActivity_ precincts = session("poller", "vote123", "000456", PrecinctListActivity_.class).get();
        assertEquals(2, ((ListView) precincts.findViewById(R.id.lvPrecincts)).getAdapter().getCount());
        // Runs pending main-thread work so that a second start, if any, would already be queued
        // before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Log entries are a host label plus an action, and a count of exactly one shows the
        // precinct list was fetched once.
        assertEquals(1, Collections.frequency(server.log, "test get_precincts"));
        assertFalse(server.log.contains("test get_visit_results"));
    }

    @Test
    public void badCredentialsAreRefused() throws Exception {
        // A five-digit account number is refused with a toast.
        login("canvasser", "walk123", "00012");
        assertEquals("Check your user name, password, and account number.", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        // An empty password is refused with the same toast.
        login("canvasser", "", "000123");
        assertEquals("Check your user name, password, and account number.", ShadowToast.getTextOfLatestToast());
        // Neither of the two refusals above reached the server.
        assertFalse(server.log.contains("test authenticate"));
        // A wrong password does reach the server, and the server's message comes back as a toast.
        login("canvasser", "wrong", "000123");
        waitFor(() -> "Invalid user name or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(prefs().ses_id().exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        server.stop(); // unreachable: the error handler reports it, the dialog closes
        login("canvasser", "walk123", "000123");
        // Waits for the dialog to close, since the I/O error text is only checked after that.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("I/O error"));
        assertFalse(prefs().ses_id().exists());
    }

    @Test
    public void accountPrefixChoosesTheHost() throws Exception {
        // The two accounts differ in their leading digits, and their requests are logged under
        // different host labels.
        login("walker", "walk456", "123456");
        waitFor(() -> server.log.contains("prod get_visit_results"));
        assertTrue(server.log.contains("prod authenticate") && !server.log.contains("test authenticate"));
        login("canvasser", "walk123", "000123");
        waitFor(() -> server.log.contains("test get_visit_results"));
        assertTrue(server.log.contains("test authenticate"));
    }

    @Test
    public void rememberMeKeepsOrClearsTheCredentials() throws Exception {
        // Logs in through the real button with Remember checked.
        form("canvasser", "walk123", "000123", true).findViewById(R.id.button).performClick();
        // A stored session id shows that the login completed.
        waitFor(() -> prefs().ses_id().exists());
        // A new login screen must come back filled with the saved values and with the box checked.
        LoginActivity_ next = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertEquals("canvasser walk123 000123",
                text(next, R.id.etUserName) + " " + text(next, R.id.etPassword) + " " + text(next, R.id.etAccountNumber));
        CheckBox remember = (CheckBox) next.findViewById(R.id.cbRemember);
        assertTrue(remember.isChecked());

        // The saved fields must be gone right after the click, before any reply could arrive.
        remember.setChecked(false);
        next.findViewById(R.id.button).performClick();
        assertFalse(prefs().userName().exists() || prefs().userPassword().exists() || prefs().userAccount().exists());
        LoginActivity_ last = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        // The joined text is empty only if all three fields are empty.
        assertEquals("", text(last, R.id.etUserName) + text(last, R.id.etPassword) + text(last, R.id.etAccountNumber));
        assertFalse(((CheckBox) last.findViewById(R.id.cbRemember)).isChecked());
    }

    @Test
    public void upkeepTimersSendPingsAndCachedData() throws Exception {
        // Fixing the device id makes the esn in each ping predictable.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-42");
        session("canvasser", "walk123", "000123", HouseGroupListActivity_.class);
        // The ping is read right after login, before located() has provided a fix.
        assertEquals("dev-42 0 0", ping()); // no location known
        // From here on, pings can carry a position.
        located();
        prefs().dispositionCache().put(VISIT);
        form("canvasser", "walk123", "000123", true).findViewById(R.id.button).performClick(); // remembered: cache kept
        // Waits until the cached visit reached the server and a ping no longer ends in " 0", which
        // shows the fix was picked up.
        waitFor(() -> !server.visitResults.isEmpty() && !ping().endsWith(" 0"));
        assertEquals("dev-42 39.79 -89.66", ping());
        // Drops the screen this login queued, so the next session call reads its own started
        // activity.
        shadowOf(app).clearNextStartedActivities();
        assertEquals("5002", server.visitResults.get(0).get("addr_hhold").getAsString());
        waitFor(() -> !prefs().dispositionCache().exists()); // accepted, so the tick clears it
        session("walker", "walk456", "123456", HouseGroupListActivity_.class); // gps "0"
        // Even with a fix simulated, this account's pings show 0.0, in the decimal form rather
        // than the earlier 0.
        assertEquals("dev-42 0.0 0.0", ping());
    }

    @Test
    public void flushSendsTheCachesAndTurnsTheItemBackToLogOut() throws Exception {
        ActivityController<HouseGroupListActivity_> c = session("canvasser", "walk123", "000123", HouseGroupListActivity_.class);
        // Waits for the first ping so that the upkeep is already running before the caches are
        // filled.
        waitFor(() -> !server.telemetry.isEmpty());
        prefs().dispositionCache().put(VISIT);
        prefs().surveyCache().put(SURVEY);
        prefs().precinctVoterStatus().put(VOTED);
        // Pausing and resuming makes the screen update the title, which is where the filled caches
        // turn the item into Flush.
        HouseGroupListActivity_ walklists = c.pause().resume().get();
        assertEquals("Flush", logoutTitle(walklists));

        // While offline, Flush shows the no-connection dialog and keeps every cache.
        online(false);
        shadowOf(walklists).clickMenuItem(R.id.action_logout);
        assertEquals("No Internet Connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(prefs().dispositionCache().exists());

        online(true);
        String session = prefs().ses_id().get();
        prefs().ses_id().put("expired"); // the server refuses every post
        shadowOf(walklists).clickMenuItem(R.id.action_logout);
        // With every post refused, all three caches survive.
        assertTrue(prefs().dispositionCache().exists() && prefs().surveyCache().exists() && prefs().precinctVoterStatus().exists());
        assertFalse("Cached data sent.".equals(ShadowToast.getTextOfLatestToast()));
        // Putting the real id back lets the same click send all three caches.
        prefs().ses_id().put(session);
        shadowOf(walklists).clickMenuItem(R.id.action_logout);
        assertEquals("Cached data sent.", ShadowToast.getTextOfLatestToast());
        assertEquals("5002", server.visitResults.get(0).get("addr_hhold").getAsString());
        assertEquals("1001", server.surveyResponses.get(0).get("response_id").getAsString());
        assertEquals("7001", server.votedStatus.get(0).get("voter_id").getAsString());
        // The accepted posts clear every cache, and the title goes back to Log out.
        assertFalse(prefs().dispositionCache().exists() || prefs().surveyCache().exists() || prefs().precinctVoterStatus().exists());
        assertEquals("Log out", logoutTitle(walklists));
    }

    @Test
    public void eachCacheAloneMakesTheItemFlushAndIsClearedByIt() throws Exception {
        ActivityController<HouseGroupListActivity_> c = session("canvasser", "walk123", "000123", HouseGroupListActivity_.class);
        // Waits for the stored lists first, so their arrival can't be counted as cached data.
        waitFor(() -> prefs().walkListJSON().exists() && prefs().dispositionJSON().exists());
        HouseGroupListActivity_ walklists = c.pause().resume().get();
        assertEquals("Log out", logoutTitle(walklists)); // stored lists are not cached data
        // The server action each cache's flush should add, in the same order the loop fills the
        // caches.
        String[] actions = {"test post_visit_result", "test post_response", "test post_voted_status"};
        for (int i = 0; i < 3; i++) {
            CyrusPreferences_ p = prefs();
            (i == 0 ? p.dispositionCache() : i == 1 ? p.surveyCache() : p.precinctVoterStatus()).put(i == 0 ? VISIT : i == 1 ? SURVEY : VOTED);
            // Pause and resume so the title reflects the newly filled cache.
            c.pause().resume();
            assertEquals("Flush", logoutTitle(walklists));
            // Counts the action before the click, since earlier rounds or upkeep may already have
            // logged it.
            int before = Collections.frequency(server.log, actions[i]);
            shadowOf(walklists).clickMenuItem(R.id.action_logout);
            assertTrue(Collections.frequency(server.log, actions[i]) > before);
            // After the flush, none of the three caches remains.
            assertFalse(p.dispositionCache().exists() || p.surveyCache().exists() || p.precinctVoterStatus().exists());
            assertEquals("Log out", logoutTitle(walklists));
        }
    }

    @Test
    public void logoutAsksFirstAndEndsTheSession() throws Exception {
        HouseGroupListActivity_ walklists = session("canvasser", "walk123", "000123", HouseGroupListActivity_.class).get();
        // With no cached data, the item asks for confirmation before logging out.
        shadowOf(walklists).clickMenuItem(R.id.action_logout);
        assertEquals("Are you sure you wish to logout?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Negative cancels and leaves the screen open.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(walklists.isFinishing());

        online(false);
        shadowOf(walklists).clickMenuItem(R.id.action_logout);
        // Neutral confirms, but offline the app shows a dialog and does not end the session.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("No Internet Connection!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertFalse(walklists.isFinishing() || server.log.contains("test end_session"));

        online(true);
        // Keeps the id so the test can show below that the server no longer accepts it.
        String ended = prefs().ses_id().get();
        shadowOf(walklists).clickMenuItem(R.id.action_logout);
        press(AlertDialog.BUTTON_NEUTRAL);
        // Once confirmed online, the screen finishes and the login screen starts.
        assertTrue(walklists.isFinishing());
        startNext(LoginActivity_.class);
        waitFor(() -> server.log.contains("test end_session"));
        // A direct request with the old id must now be refused.
        assertEquals("Invalid session.", new CyrusRestClient_(app).GetDispositions(app.getApiHost(), ended).getResponse_text());
    }

    @Test
    public void logoutAndEachNewLoginStopTheEarlierUpkeep() throws Exception {
        HouseGroupListActivity_ walklists = session("canvasser", "walk123", "000123", HouseGroupListActivity_.class).get();
        // Gets a real session for the same account and lowers ping_refresh to 50, so timers that
        // were not stopped would show up quickly in the telemetry count.
        JsonObject quick = new Gson().toJsonTree(new CyrusRestClient_(app).Authenticate(app.getApiHost(), "canvasser", "walk123", "000123")).getAsJsonObject();
        quick.addProperty("ping_refresh", 50);
        for (int i = 0; i < 2; i++) { // two more logins, as the login screen announces them
            CyrusEventBus_.getInstance_(app).post(new EventLoginReceived(new Gson().fromJson(quick, Session.class)));
        }
        // More than ten pings shows the fast timer is running.
        waitFor(() -> Collections.frequency(server.log, "test post_telemetry") > 10);
        shadowOf(walklists).clickMenuItem(R.id.action_logout);
        press(AlertDialog.BUTTON_NEUTRAL);
        // Lets in-flight pings land before counting; any ping in the next 500 ms would mean one of
        // the three logins' timers was still running.
        Thread.sleep(200);
        int pings = Collections.frequency(server.log, "test post_telemetry");
        Thread.sleep(500);
        assertEquals(pings, Collections.frequency(server.log, "test post_telemetry"));
    }

    @Test
    public void eachScreenRegistersOnceHearsTheFlushAndLeavesAtDestroy() throws Exception {
        List<ActivityController<? extends Activity>> screens = new ArrayList<>();
        screens.add(session("canvasser", "walk123", "000123", HouseGroupListActivity_.class));
        // Seeds the preferences these screens read, and a cached visit so that each screen should
        // show Flush.
        prefs().list_id().put("502");
        prefs().precinctVoterJSON().put("{\"voter\":[]}");
        prefs().dispositionCache().put(VISIT);
        // The household passed as an extra to the member, disposition and directions screens.
        String household = "{\"addr_hhold\":\"5004\",\"latitude\":39.7915,\"longitude\":-89.6651,\"voter\":[]}";
        screens.add(open(HouseholdListActivity_.class, "listId", "502"));
        // Waits for the household list's data before opening the map, which uses the same
        // walklist.
        waitFor(() -> prefs().householdJSON().exists() && prefs().dispositionJSON().exists());
        screens.add(open(HouseholdMapActivity_.class, "listId", "502"));
        screens.add(open(HouseholdMemberListActivity_.class, "household", household));
        screens.add(open(DispositionActivity_.class, "household", household));
        screens.add(open(DirectionsActivity_.class, "origin", "39.79,-89.66", "destination", "39.7915,-89.6651", "household", household));
        screens.add(open(PrecinctListActivity_.class));
        screens.add(open(PrecinctVoterListActivity_.class));
        // Runs pending main-thread work so every screen finishes starting.
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> s : screens) {
            // The class name is the failure message, naming the screen whose title did not change.
            assertEquals(s.get().getClass().getSimpleName(), "Flush", logoutTitle(s.pause().resume().get()));
        }
        // One flush from the first screen must retitle every open screen, which relies on each
        // screen hearing the event.
        shadowOf(screens.get(0).get()).clickMenuItem(R.id.action_logout);
        for (ActivityController<? extends Activity> s : screens) {
            assertEquals(s.get().getClass().getSimpleName(), "Log out", logoutTitle(s.get()));
        }
        screens.add(open(LoginActivity_.class));
        for (ActivityController<? extends Activity> s : screens) {
            // After destroy, unregister must throw IllegalArgumentException, which the test takes
            // to mean the screen already left the bus; a normal return means it was still
            // registered.
            s.pause().stop().destroy();
            try {
                CyrusEventBus_.getInstance_(app).unregister(s.get());
                fail(s.get().getClass().getSimpleName() + " is still on the bus");
            } catch (IllegalArgumentException gone) {
            }
        }
    }
}
