/*
 * Drives a canvasser's visit to one household, from login through walklist, household and member
 * list to the disposition or survey screens, checking what is shown, what is cached and what the
 * server finally receives. members reaches the member screen in one of two ways: for walklist
 * 501's map it posts a household-selection event on the bus, and for walklist 502's list it taps a
 * row; either way it leaves prefs and houses set for the test. stored reads households back from
 * preferences to show local updates, posted flattens server entries into short strings for exact
 * comparison, and sent waits for the expected counts to arrive.
 */
package com.belnodor.cyrusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.test.platform.app.InstrumentationRegistry;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.app.DispositionActivity_;
import com.belnodor.cyrusmobile.app.HouseGroupListActivity_;
import com.belnodor.cyrusmobile.app.HouseholdListActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMapActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMemberListActivity_;
import com.belnodor.cyrusmobile.app.SurveyActivity_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventSelectHousehold;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.Response;
import com.belnodor.cyrusmobile.models.Voter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VisitTest extends AppTestSupport {
    /**
     * Set by members, so it stays null in any test that does not call members first.
     */
    private CyrusPreferences_ prefs;
    /**
     * The household screen that members opened; later used for its logout and refresh menu items.
     */
    private Activity houses;

    /** Logs in, opens walklist 501 (a map: directions' "arrive" posts the household) or 502 (a list). */
    private HouseholdMemberListActivity_ members(boolean routed, int household) throws Exception {
        login("canvasser", "walk123", "000123");
        prefs = new CyrusPreferences_(app);
        // Row 0 is the map walklist and row 1 the list walklist.
        ListView lists = (ListView) startNext(HouseGroupListActivity_.class).findViewById(R.id.lvHouseGroup);
        // Both walklists and the stored dispositions must be present before a row is clicked.
        waitFor(() -> lists.getAdapter().getCount() == 2 && prefs.dispositionJSON().exists());
        lists.performItemClick(null, routed ? 0 : 1, 0);
        houses = routed ? startNext(HouseholdMapActivity_.class) : startNext(HouseholdListActivity_.class);
        // Households and surveys must be stored before a household can be picked.
        waitFor(() -> prefs.householdJSON().exists() && prefs.surveyJSON().exists());
        if (routed) {
            EventSelectHousehold esh = new EventSelectHousehold();
            // The event carries the household as stored, so the member screen gets the same data a
            // map pick would give it.
            esh.setData(stored(household));
            CyrusEventBus_.getInstance_(app).post(esh);
        } else {
            tap(houses, R.id.lvHouseholds, household);
        }
        return startNext(HouseholdMemberListActivity_.class);
    }

    private Household stored(int household) {
        // The index selects from the stored households array, and an index out of range throws.
        return new Gson().fromJson(prefs.householdJSON().get(), Households.class).getHousehold()[household];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Asks the adapter for a new row with no view to reuse, so the row reflects the current data
     * even if it was never laid out.
     */
    private static View row(Activity a, int list, int pos) {
        ListView lv = (ListView) a.findViewById(list);
        return lv.getAdapter().getView(pos, null, lv);
    }

    /**
     * Passes a real row view so that click handlers which read the clicked view work.
     */
    private static void tap(Activity a, int list, int pos) {
        ((ListView) a.findViewById(list)).performItemClick(row(a, list, pos), pos, 0);
    }

    /** Taps the answer at pos of the question on screen. */
    private static ToggleButton answer(SurveyActivity_ s, int pos) {
        // Idles first so the list has laid out its rows; getChildAt only sees rows actually on
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
        ToggleButton b = (ToggleButton) ((ListView) s.findViewById(R.id.lvResponses)).getChildAt(pos);
        b.performClick();
        return b;
    }

    private static Response response(SurveyActivity_ s, int pos) {
        return (Response) ((ListView) s.findViewById(R.id.lvResponses)).getAdapter().getItem(pos);
    }

    private static String question(SurveyActivity_ s) {
        return text(s.getWindow().getDecorView(), R.id.tvQuestion);
    }

    private static void next(SurveyActivity_ s) {
        s.findViewById(R.id.btnNext).performClick();
    }

    /** The given fields of each posted entry, "a/b" per entry, entries joined by spaces. */
    private static String posted(List<JsonObject> entries, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (JsonObject e : entries) {
            for (String k : keys) {
                sb.append(e.has(k) ? e.get(k).getAsString() : null).append(k.equals(keys[keys.length - 1]) ? " " : "/");
            }
        }
        return sb.toString().trim();
    }

    private void sent(int responses) throws Exception {
        // Keeps waiting until the response count is exact and exactly one visit result has
        // arrived.
        waitFor(() -> server.surveyResponses.size() == responses && server.visitResults.size() == 1);
    }

    @Test
    public void membersScreenShowsVotersAndStartsEachStep() throws Exception {
        // Household 1 of walklist 501, reached through the map path.
        HouseholdMemberListActivity_ m = members(true, 1);
        assertEquals(2, ((ListView) m.findViewById(R.id.lvVoters)).getAdapter().getCount());
        View harold = row(m, R.id.lvVoters, 0), ruth = row(m, R.id.lvVoters, 1);
        // Age is matched with \d+ so the check does not depend on the current date.
        assertTrue(text(harold, R.id.tvVoterBrief).matches(
                "Harold T Becker Sr\nAge: \\d+, Sex: Male, Party: R\nNeighborhood Priorities"));
        // Harold's check mark shows and Ruth's does not.
        assertEquals(View.VISIBLE, harold.findViewById(R.id.itCheckStatus).getVisibility());
        assertEquals(View.INVISIBLE, ruth.findViewById(R.id.itCheckStatus).getVisibility());
        ListView voters = (ListView) m.findViewById(R.id.lvVoters);
        // Reusing Harold's row for Ruth must hide the mark again, so a reused row does not keep
        // the earlier voter's state.
        assertEquals(View.INVISIBLE, voters.getAdapter().getView(1, harold, voters).findViewById(R.id.itCheckStatus).getVisibility());
        // This household shows the finish button and hides the visit result button.
        assertEquals(View.VISIBLE, m.findViewById(R.id.btnFinishWithHousehold).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.btnSelectVisitResult).getVisibility());

        ruth.findViewById(R.id.itVoterInfo).performClick();
        View detail = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Name: Ruth Becker", text(detail, R.id.tvFullName));
        assertEquals("Email: ruth.becker@example.com", text(detail, R.id.tvEmail));
        // Each preview button opens a dialog whose svPreview holds one child.
        for (int id : new int[]{R.id.btnPreviewSurvey, R.id.btnPreviewSurvey2}) {
            m.findViewById(id).performClick();
            Dialog preview = ShadowDialog.getLatestDialog();
            assertTrue(preview.isShowing());
            assertEquals(1, ((ViewGroup) preview.findViewById(R.id.svPreview)).getChildCount());
        }

        tap(m, R.id.lvVoters, 1);
        Intent voter = shadowOf(app).getNextStartedActivity();
        assertEquals(SurveyActivity_.class.getName(), voter.getComponent().getClassName());
        // Tapping Ruth starts her survey with id 9004, voter true and survey 11.
        assertEquals("9004", voter.getStringExtra("id"));
        assertTrue(voter.getBooleanExtra("voter", false));
        assertTrue(voter.getStringExtra("survey").contains("\"survey_id\":\"11\""));
        m.findViewById(R.id.btnCompleteAsHousehold).performClick();
        Intent household = shadowOf(app).getNextStartedActivity();
        // Completing as a household passes address 5002 with voter false and finishes the member
        // screen.
        assertEquals("5002", household.getStringExtra("id"));
        assertFalse(household.getBooleanExtra("voter", true));
        assertTrue(m.isFinishing());
    }

    @Test
    public void visitResultIsCachedThenFlushed() throws Exception {
        // Household 0 of walklist 502, reached through the list path; its visit result button
        // leads to the dispositions.
        members(false, 0).findViewById(R.id.btnSelectVisitResult).performClick();
        DispositionActivity_ d = startNext(DispositionActivity_.class);
        assertEquals(3, ((ListView) d.findViewById(R.id.lvDispositions)).getAdapter().getCount());
        assertEquals("Refused", text(row(d, R.id.lvDispositions, 1), R.id.tvDispositionName));
        // Choosing Refused, at row 1, finishes the screen and caches a visit with id 3 for address
        // 5004.
        tap(d, R.id.lvDispositions, 1);
        assertTrue(d.isFinishing());
        String cache = prefs.dispositionCache().get();
        // The time stamp must be digits and dashes, then a % sign, then digits and colons.
        assertTrue(cache, cache.matches("\\[\\{\"visit_id\":\"3\",.*\"time_stamp\":\"[-0-9]+%[:0-9]+\","
                + "\"post_type\":\"hhold\",\"addr_hhold\":\"5004\"}]"));
        // The stored household still shows visit_id 1, because caching does not update the stored
        // list.
        assertEquals(1, stored(0).getVoter()[0].getVisit_id());

        // Logout with a filled cache flushes it, and the cache empties once the server accepts it.
        shadowOf(houses).clickMenuItem(R.id.action_logout);
        waitFor(() -> !prefs.dispositionCache().exists());
        assertEquals("5004/hhold/3", posted(server.visitResults, "addr_hhold", "post_type", "visit_id"));
        // Refresh reloads the households, after which the stored visit id becomes 3.
        shadowOf(houses).clickMenuItem(R.id.action_refresh);
        waitFor(() -> stored(0).getVoter()[0].getVisit_id() == 3);
    }

    @Test
    public void voterSurveyRunsToTheEnd() throws Exception {
        HouseholdMemberListActivity_ m = members(false, 0);
        tap(m, R.id.lvVoters, 0);
        SurveyActivity_ s = startNext(SurveyActivity_.class);
        assertEquals("Q 1/2: Do you support the library levy?", question(s));
        // The first question has no Prev button.
        assertEquals(View.INVISIBLE, s.findViewById(R.id.btnPrev).getVisibility());
        next(s);
        // Next with nothing selected is refused with a toast.
        assertEquals("Please select at least one answer", ShadowToast.getTextOfLatestToast());
        answer(s, 0);
        next(s);
        assertEquals("Q 2/2: Would you volunteer for the campaign?", question(s));
        s.findViewById(R.id.btnPrev).performClick();
        assertEquals("Q 1/2: Do you support the library levy?", question(s));
        assertEquals(View.INVISIBLE, s.findViewById(R.id.btnPrev).getVisibility());
        // Going back keeps the earlier answer.
        assertTrue(response(s, 0).isAnswered());
        next(s);
        answer(s, 1);
        next(s);
        // Next on the last question finishes the screen.
        assertTrue(s.isFinishing());

        sent(2);
        // A voter survey posts voter 9008 with visit id 4 and responses 2001 and 2004.
        assertEquals("9008/voter/4", posted(server.visitResults, "voter_id", "post_type", "visit_id"));
        assertEquals("9008/2001 9008/2004", posted(server.surveyResponses, "voter_id", "response_id"));
        // Resuming refreshes the member rows, so the voter's check mark now shows.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
        assertEquals(View.VISIBLE, row(m, R.id.lvVoters, 0).findViewById(R.id.itCheckStatus).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.btnFinishWithHousehold).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.btnSelectVisitResult).getVisibility());
    }

    @Test
    public void singleAnswerKeepsOneMultipleKeepsSeveralFreeFormAsksForText() throws Exception {
        tap(members(true, 1), R.id.lvVoters, 1);
        SurveyActivity_ s = startNext(SurveyActivity_.class);
        // Tapping yes and then no on a single-answer question leaves only no selected.
        ToggleButton yes = answer(s, 0), no = answer(s, 1);
        assertFalse(yes.isChecked() || response(s, 0).isAnswered());
        assertTrue(no.isChecked() && response(s, 1).isAnswered());
        // Tapping the selected answer again clears it.
        answer(s, 1);
        assertFalse(response(s, 1).isAnswered());
        // the list hands yes's button back for the third answer: it then shows and answers that one
        ListView lv = (ListView) s.findViewById(R.id.lvResponses);
        // Passes yes's button as the view to reuse for the third answer.
        ToggleButton reused = (ToggleButton) lv.getAdapter().getView(2, yes, lv);
        assertEquals(response(s, 2).getResponse(), reused.getText().toString());
        reused.performClick();
        assertTrue(response(s, 2).isAnswered());
        assertFalse(response(s, 0).isAnswered() || response(s, 1).isAnswered());
        answer(s, 2);
        next(s);
        // The second question of three allows more than one answer.
        assertEquals("Q 2/3: Which issues matter most to you?", question(s));
        ToggleButton schools = answer(s, 0), roads = answer(s, 1);
        assertTrue(schools.isChecked() && roads.isChecked());
        assertTrue(response(s, 0).isAnswered() && response(s, 1).isAnswered());
        // Clearing one answer keeps the other selected.
        answer(s, 0);
        assertFalse(response(s, 0).isAnswered());
        assertTrue(roads.isChecked() && response(s, 1).isAnswered());

        // Row 3 is the free-form answer, and tapping it opens a text dialog.
        ToggleButton other = answer(s, 3);
        assertEquals("Other >>", other.getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnDialogFFA).performClick();
        // Empty text is refused and the dialog stays open.
        assertEquals("Please enter an answer", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnDialogFFACancel).performClick();
        // Cancel closes the dialog without answering and leaves the other answers in place.
        assertFalse(dialog.isShowing() || other.isChecked() || response(s, 3).isAnswered());
        assertTrue(roads.isChecked() && response(s, 1).isAnswered());
    }

    @Test
    public void householdSurveyCollectsOnlyTheAnswersGiven() throws Exception {
        // Household survey for household 1 of walklist 501.
        members(true, 1).findViewById(R.id.btnCompleteAsHousehold).performClick();
        SurveyActivity_ s = startNext(SurveyActivity_.class);
        answer(s, 2);
        next(s);
        answer(s, 0);
        answer(s, 1);
        answer(s, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogFFA)).setText("Parks");
        dialog.findViewById(R.id.btnDialogFFA).performClick();
        assertFalse(dialog.isShowing());
        // Clears the second answer, so this question sends only the first answer and the typed
        // one.
        answer(s, 1);
        next(s);
        answer(s, 0);
        next(s);

        // Four responses: one from the first question, two from the second and one from the third.
        sent(4);
        assertEquals("5002/hhold/1003/null 5002/hhold/1004/null 5002/hhold/1007/Parks 5002/hhold/1008/null",
                posted(server.surveyResponses, "addr_hhold", "post_type", "response_id", "open_response"));
        // A household survey posts visit id 2 for the address.
        assertEquals("5002/hhold/2", posted(server.visitResults, "addr_hhold", "post_type", "visit_id"));
        waitFor(() -> !prefs.surveyCache().exists()); // accepted, so not sent again
        // Every voter of the household is marked as having taken the survey.
        for (Voter v : stored(1).getVoter()) {
            assertEquals(1, v.getTook_survey());
        }
    }
}
