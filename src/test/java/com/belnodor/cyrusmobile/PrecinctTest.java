/*
 * Exercises the poll-worker flow: logging in as a poller opens the precinct list, a precinct opens
 * its voters, and tapping a voter toggles their voted mark and queues a timestamped status in
 * preferences until a refresh or the logout item sends the queue to the stub server. Tests read
 * rows through the adapters, find the search box and toolbar by walking the view tree, and parse
 * the queued statuses as JSON. openVoters always opens the first precinct, which has four voters.
 */
package com.belnodor.cyrusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belnodor.cyrusmobile.adapters.PrecinctVoterListAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.app.PrecinctListActivity_;
import com.belnodor.cyrusmobile.app.PrecinctVoterListActivity_;
import com.belnodor.cyrusmobile.models.PrecinctVoter;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrecinctTest extends AppTestSupport {
    /**
     * Timestamps must be a four-digit year, two-digit month and day, a literal %, then two-digit
     * hours, minutes and seconds.
     */
    private static final String STAMP = "\\d{4}-\\d\\d-\\d\\d%\\d\\d:\\d\\d:\\d\\d";

    @Test
    public void precinctListShowsFetchesAndKeepsBack() throws Exception {
        login("poller", "vote123", "000456");
        PrecinctListActivity_ list = startNext(PrecinctListActivity_.class);
        ListView lv = (ListView) list.findViewById(R.id.lvPrecincts);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        // Rows are numbered from 1, so the second precinct reads "2."; its distance and drive time
        // read n/a here.
        assertEquals("2. Ward 3 Precinct 15, Oak Street Church", text(row, R.id.tvPrecinctDescription));
        assertEquals("Voters: 3, ", text(row, R.id.tvVoterCount));
        assertEquals("Tally: 0", text(row, R.id.tvVoteTally));
        assertEquals("Distance: n/a, ", text(row, R.id.tvPrecinctDistance));
        assertEquals("Time: n/a", text(row, R.id.tvDriveTime));

        CyrusPreferences_ prefs = new CyrusPreferences_(app);
        // The real session is kept so it can be restored after the expired one is tried.
        String session = prefs.ses_id().get();
        prefs.ses_id().put("expired");
        lv.performItemClick(row, 1, 1);
        // A session the server rejects shows a toast and opens no voter list.
        waitFor(() -> "Invalid session.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(app).getNextStartedActivity());

        // A full back press, down then up, leaves the precinct list open.
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(list.isFinishing());

        prefs.ses_id().put(session);
        lv.performItemClick(row, 1, 1);
        // With the session back, the same tap opens the voters and stores the precinct's name in
        // preferences.
        ListView voters = (ListView) startNext(PrecinctVoterListActivity_.class).findViewById(R.id.lvPrecinctVoters);
        assertEquals("0315", prefs.precinctName().get());
        assertEquals(3, voters.getAdapter().getCount());
        assertEquals("Brooks", voter(voters, 0).getNamelast());
    }

    @Test
    public void voterRowsShowNameDetailsAndCheck() throws Exception {
        ListView lv = list(openVoters());
        View hartley = lv.getAdapter().getView(0, null, lv);
        assertEquals("Hartley, Alice, M", text(hartley, R.id.tvFirstLast));
        // Only the age's format is checked, so the test does not pin a number.
        assertTrue(text(hartley, R.id.tvAge).matches("Age: \\d+, "));
        assertEquals("Sex: F, ", text(hartley, R.id.tvSex));
        assertEquals("Party: D", text(hartley, R.id.tvParty));
        // The check mark is visible for the first voter and INVISIBLE, keeping its space, for the
        // fourth.
        assertEquals(View.VISIBLE, hartley.findViewById(R.id.itCheckStatus).getVisibility());
        View kim = lv.getAdapter().getView(3, null, lv);
        assertEquals("Kim, Walter, III", text(kim, R.id.tvFirstLast));
        assertEquals(View.INVISIBLE, kim.findViewById(R.id.itCheckStatus).getVisibility());
    }

    @Test
    public void searchFiltersByLastNameAndIsRestored() throws Exception {
        PrecinctVoterListActivity_ screen = openVoters();
        final ListView lv = list(screen);
        // Typing without submitting: the query is saved to preferences at once, while the list
        // narrows only after the looper is advanced 600 ms.
        find(screen.getWindow().getDecorView(), SearchView.class).setQuery("DI", false);
        assertEquals("DI", new CyrusPreferences_(app).voterFilter().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("Diaz", voter(lv, 0).getNamelast());

        // A second screen built from scratch restores the saved query into an expanded search box
        // and starts with all four voters until the filter runs again.
        PrecinctVoterListActivity_ again = Robolectric.buildActivity(PrecinctVoterListActivity_.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SearchView search = find(again.getWindow().getDecorView(), SearchView.class);
        assertEquals("DI", search.getQuery().toString());
        assertFalse(search.isIconified());
        final ListView lv2 = list(again);
        assertEquals(4, lv2.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> lv2.getAdapter().getCount() == 1);
        assertEquals("Diaz", voter(lv2, 0).getNamelast());
    }

    @Test
    public void tappingARowTogglesAndQueuesTheStatus() throws Exception {
        PrecinctVoterListActivity_ screen = openVoters();
        ListView lv = list(screen);
        // The tap target is the details area of the row, not the row itself; idling afterwards
        // lets the toggle land.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.rlVoterDetails).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", voter(lv, 0).getVoted());
        // A freshly built row shows the new state.
        assertEquals(View.INVISIBLE, lv.getAdapter().getView(0, null, lv).findViewById(R.id.itCheckStatus).getVisibility());
        JsonArray queued = queue();
        assertEquals(1, queued.size());
        assertStatus(queued.get(0), "7001", "0");
        // While statuses wait in the queue, the logout item reads Flush.
        assertEquals("Flush", logoutTitle(screen));
    }

    @Test
    public void infoIconOpensTheVoterDetails() throws Exception {
        ListView lv = list(openVoters());
        // The info icon on row 1 opens a dialog with that voter's full details.
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.itVoterInfo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Name: Brian Osei", text(dialog.findViewById(R.id.tvFullName)));
        assertEquals("Date of Birth: 1988-10-30", text(dialog.findViewById(R.id.tvDateOfBirth)));
        assertEquals("Sex: Male", text(dialog.findViewById(R.id.tvGender)));
        assertEquals("Party: Republican", text(dialog.findViewById(R.id.tvAffiliation)));
        assertEquals("Mobile: 217-555-0133", text(dialog.findViewById(R.id.tvMobile)));
    }

    @Test
    public void refreshFlushesTheQueueAndFetchesAgain() throws Exception {
        PrecinctVoterListActivity_ screen = openVoters();
        ListView lv = list(screen);
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.rlVoterDetails).performClick();
        PrecinctVoter tapped = voter(lv, 0);
        // Refresh first posts the queued statuses, then fetches the list again, as the log order
        // below shows.
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        waitFor(() -> "Voter list refreshed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.votedStatus.size());
        assertStatus(server.votedStatus.get(0), "7001", "0");
        // Only entries logged from the status post on are searched, proving the list fetch came
        // after it.
        List<String> log = server.log.subList(server.log.indexOf("test post_voted_status"), server.log.size());
        assertTrue(log.contains("test get_voter_list"));
        assertFalse(new CyrusPreferences_(app).precinctVoterStatus().exists());
        // A new voter object means the list was reloaded, and it still carries the posted status.
        assertTrue(tapped != voter(lv, 0));
        assertEquals("0", voter(lv, 0).getVoted());
        // With the queue empty the item reads Log out again.
        assertEquals("Log out", logoutTitle(screen));
        server.stop(); // unreachable: the error handler reports it and the dialog closes
        shadowOf(screen).clickMenuItem(R.id.action_refresh);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void lastNameFilterMatchesTheStartIgnoringCase() throws Exception {
        PrecinctVoterListAdapter adapter = (PrecinctVoterListAdapter) list(openVoters()).getAdapter();
        // Matching is on the start of the last name with case ignored: "a" appears inside names
        // but begins none, and an empty query keeps all four.
        assertEquals(Collections.singletonList("Kim"), filter(adapter, "kI"));
        assertEquals(Collections.emptyList(), filter(adapter, "a"));
        assertEquals(Collections.singletonList("Osei"), filter(adapter, "OSE"));
        assertEquals(4, filter(adapter, "").size());
    }

    @Test
    public void everyTapIsQueuedAndTheFlushSendsThemAll() throws Exception {
        PrecinctVoterListActivity_ screen = openVoters();
        ListView lv = list(screen);
        // Tapping row 0 twice queues both toggles, 0 then back to 1, rather than replacing the
        // first; row 1 goes to 1.
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.rlVoterDetails).performClick();
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.rlVoterDetails).performClick();
        lv.getAdapter().getView(1, null, lv).findViewById(R.id.rlVoterDetails).performClick();
        JsonArray queued = queue();
        assertEquals(3, queued.size());
        assertStatus(queued.get(0), "7001", "0");
        assertStatus(queued.get(1), "7001", "1");
        assertStatus(queued.get(2), "7002", "1");

        // With a queue, the logout item flushes instead, and the server receives the three entries
        // in the order they were queued.
        shadowOf(screen).clickMenuItem(R.id.action_logout);
        waitFor(() -> "Voter list refreshed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.votedStatus.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(queued.get(i), server.votedStatus.get(i));
        }
        // Once sent, the queue preference is removed.
        assertFalse(new CyrusPreferences_(app).precinctVoterStatus().exists());
    }

    private PrecinctVoterListActivity_ openVoters() throws Exception {
        login("poller", "vote123", "000456");
        ListView lv = (ListView) startNext(PrecinctListActivity_.class).findViewById(R.id.lvPrecincts);
        // Always the first precinct; idling afterwards lets the voter list fill.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        PrecinctVoterListActivity_ screen = startNext(PrecinctVoterListActivity_.class);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private List<String> filter(PrecinctVoterListAdapter adapter, String query) throws Exception {
        final boolean[] done = new boolean[1];
        // Filtering runs asynchronously; the listener sets done and waitFor spins the looper until
        // it has.
        adapter.getFilter().filter(query, count -> done[0] = true);
        waitFor(() -> done[0]);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((PrecinctVoter) adapter.getItem(i)).getNamelast());
        }
        return names;
    }

    private JsonArray queue() {
        // The queue is stored as a JSON array string; this fails if the preference is absent.
        return JsonParser.parseString(new CyrusPreferences_(app).precinctVoterStatus().get()).getAsJsonArray();
    }

    private static void assertStatus(Object entry, String voterId, String status) {
        // Accepts either a parsed JsonObject from the queue or a server entry whose string form is
        // JSON, so both sides are checked the same way.
        JsonObject o = (JsonObject) (entry instanceof JsonObject ? entry : JsonParser.parseString(entry.toString()));
        assertEquals(voterId, o.get("voter_id").getAsString());
        assertEquals(status, o.get("status").getAsString());
        assertTrue(o.get("timestamp").getAsString().matches(STAMP));
    }

    private static String logoutTitle(PrecinctVoterListActivity_ screen) {
        // The logout item lives on the toolbar's menu, so the toolbar is found in the view tree.
        Toolbar bar = find(screen.getWindow().getDecorView(), Toolbar.class);
        return bar.getMenu().findItem(R.id.action_logout).getTitle().toString();
    }

    private static ListView list(PrecinctVoterListActivity_ screen) {
        return (ListView) screen.findViewById(R.id.lvPrecinctVoters);
    }

    private static PrecinctVoter voter(ListView lv, int i) {
        return (PrecinctVoter) lv.getAdapter().getItem(i);
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first, checking a view before its children; the first match in that order wins,
        // and null means none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
