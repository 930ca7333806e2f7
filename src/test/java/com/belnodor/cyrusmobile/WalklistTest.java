/*
 * Robolectric tests drive the walklist screens against the stub canvassing server held in the
 * inherited server field. Each scenario opens the walklist list, then one walklist as a household
 * list or a map, and checks rows, icons, dialogs, toasts and what the server recorded. Small
 * helpers do the repeated work: they set a GPS fix on the shadow location manager, wait for a list
 * to reach a row count or for a toast, render a row through its adapter, and read text, boldness
 * or an icon's resource name from it. Steps that call server.stop() or offline() reach the error
 * and stored-data branches.
 */
package com.belnodor.cyrusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.app.DirectionsActivity_;
import com.belnodor.cyrusmobile.app.HouseGroupListActivity_;
import com.belnodor.cyrusmobile.app.HouseholdListActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMapActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMemberListActivity_;
import com.belnodor.cyrusmobile.enumeration.Affiliation;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WalklistTest extends AppTestSupport {

    /**
     * Grants the fine-location permission, switches the gps provider on or off, and sets its last
     * known fix. locate(false) keeps the fix but disables the provider, which the map test uses to
     * reach the no-GPS dialog.
     */
    private void locate(boolean on) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location l = new Location("gps");
        l.setLatitude(39.79012);
        l.setLongitude(-89.6648);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled("gps", on);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
    }

    /**
     * Hands waitFor a condition that holds only once the adapter is set and has exactly n rows;
     * returning the same ListView lets callers chain.
     */
    private static ListView waitRows(final ListView lv, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() == n;
            }
        });
        return lv;
    }

    /**
     * Only the latest toast is compared, so a matching toast followed by any other toast does not
     * satisfy the wait.
     */
    private static void waitToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Starts the activity that login launched next as the walklist screen; every login that uses
     * this helper is expected to see two walklists.
     */
    private ListView walklists(String user, String password, String account) throws Exception {
        login(user, password, account);
        return waitRows((ListView) startNext(HouseGroupListActivity_.class).findViewById(R.id.lvHouseGroup), 2);
    }

    /**
     * Builds a new activity through the full setup cycle rather than reusing the one the app
     * launched, so each call re-runs the screen's loading against the current preferences and
     * server state.
     */
    private static ListView screen(Class<? extends Activity> type, int list) {
        return (ListView) Robolectric.buildActivity(type).setup().get().findViewById(list);
    }

    /**
     * Renders the row through the adapter with no recycled view, so it reflects the adapter's
     * current data even when the ListView has not redrawn.
     */
    private static View row(ListView lv, int i) {
        return lv.getAdapter().getView(i, null, lv);
    }

    /**
     * Passes i as both position and id, so a click handler sees the same value whichever one it
     * reads.
     */
    private static void click(ListView lv, int i) {
        lv.performItemClick(row(lv, i), i, i);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Compares by identity with the shared default bold typeface, so a row styled with any other
     * bold typeface reads as not bold.
     */
    private static boolean bold(View v, int id) {
        return ((TextView) v.findViewById(id)).getTypeface() == Typeface.defaultFromStyle(Typeface.BOLD);
    }

    private String icon(ListView lv, int i) {
        ImageView iv = (ImageView) row(lv, i).findViewById(R.id.ivHouseholdIcon);
        // Maps the drawable's source resource id back to its entry name, such as marker_orange, so
        // assertions name the drawable rather than a generated id.
        return app.getResources().getResourceEntryName(shadowOf(iv.getDrawable()).getCreatedFromResId());
    }

    private static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Formats the latest alert as "title: message", or gives null when no alert has been
        // shown; the waits compare their expected text against this string.
        return d == null ? null : shadowOf(d).getTitle() + ": " + shadowOf(d).getMessage();
    }

    @Test
    public void walklistsScreenShowsTheListsFromTheDevicesLocation() throws Exception {
        // The fix is set before login so the walklist request carries a position; with a known
        // origin the server fills in distance and time instead of n/a.
        locate(true);
        ListView lv = walklists("canvasser", "walk123", "000123");
        View first = row(lv, 0), second = row(lv, 1);
        assertEquals("1. Maple Ave, 1200 block", text(first, R.id.tvHouseGroupName));
        // The voter and distance texts end in a comma and spaces while the household and time
        // texts do not, so the expected strings keep those trailing separators.
        assertEquals("Voters: 7,  ", text(first, R.id.tvTotalVoter));
        assertEquals("Households: 3", text(first, R.id.tvTotalHousehold));
        assertEquals("Distance: 0.0 mi,  ", text(first, R.id.tvTotalDistance));
        assertEquals("2. W Oak St, north side", text(second, R.id.tvHouseGroupName));
        assertEquals("Time: 2 min", text(second, R.id.tvAvgWalkingDistance));
    }

    @Test
    public void walklistsScreenBranches() throws Exception {
        // This login is expected to have no walklists assigned, so the screen shows the error
        // dialog instead of rows.
        login("newcomer", "walk789", "000789");
        startNext(HouseGroupListActivity_.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Error: No walklists were found.".equals(dialog());
            }
        });
        locate(true);
        // gps "0": the location goes out as zeros, so the server knows no distance
        ListView lv = walklists("walker", "walk456", "123456");
        assertEquals("Distance: n/a,  ", text(row(lv, 0), R.id.tvTotalDistance));
        // The server never issued this session id, so it answers "Invalid session.", which the
        // screen shows as a toast.
        new CyrusPreferences_(app).ses_id().put("expired");
        screen(HouseGroupListActivity_.class, R.id.lvHouseGroup);
        waitToast("Invalid session.");
        server.stop(); // unreachable: the error handler reports it
        screen(HouseGroupListActivity_.class, R.id.lvHouseGroup);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the prefix is checked, because the rest of the message comes from the
                // connection failure.
                return ShadowToast.getTextOfLatestToast().startsWith("I/O error");
            }
        });
        offline();
        // Offline, the screen falls back to the walklists stored by the earlier successful fetch,
        // which still gives two rows.
        ListView stored = waitRows(screen(HouseGroupListActivity_.class, R.id.lvHouseGroup), 2);
        assertEquals("2. W Oak St, north side", text(row(stored, 1), R.id.tvHouseGroupName));
    }

    @Test
    public void opensAWalklistOnline() throws Exception {
        ListView lv = walklists("canvasser", "walk123", "000123");
        final CyrusPreferences_ prefs = new CyrusPreferences_(app);
        // A pending visit result is cached before the list opens. The wait below passes only after
        // it has been posted and the cache cleared, and the server's record then shows household
        // 5004 was sent.
        prefs.dispositionCache().put("[{\"visit_id\":\"3\",\"flag\":\"0\",\"post_type\":\"hhold\",\"addr_hhold\":\"5004\"}]");
        click(lv, 1);
        HouseholdListActivity_ list = startNext(HouseholdListActivity_.class);
        assertEquals("W Oak St, north side", list.getSupportActionBar().getTitle());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.surveyJSON().get().contains("Library Levy") && !prefs.dispositionCache().exists();
            }
        });
        assertEquals("5004", server.visitResults.get(0).get("addr_hhold").getAsString());
        // Opening a list marks its row bold on the walklist screen.
        assertTrue(bold(row(lv, 1), R.id.tvHouseGroupName));
        click(lv, 0);
        HouseholdMapActivity_ map = startNext(HouseholdMapActivity_.class);
        assertEquals("Maple Ave, 1200 block", map.getSupportActionBar().getTitle());
        assertEquals("[\"502\",\"501\"]", prefs.walklistID().get());
        server.stop(); // unreachable: the error handler reports it and the list still opens
        click(lv, 1);
        startNext(HouseholdListActivity_.class);
    }

    @Test
    public void opensAStoredWalklistOffline() throws Exception {
        click(walklists("canvasser", "walk123", "000123"), 1);
        // Opening the list online stores its three households, and the offline steps below depend
        // on that stored copy.
        waitRows((ListView) startNext(HouseholdListActivity_.class).findViewById(R.id.lvHouseholds), 3);
        offline();
        ListView stored = waitRows(screen(HouseGroupListActivity_.class, R.id.lvHouseGroup), 2);
        // only the list opened before is bold; its households come from the stored walklist
        assertTrue(bold(row(stored, 1), R.id.tvHouseGroupName));
        assertFalse(bold(row(stored, 0), R.id.tvHouseGroupName));
        CyrusPreferences_ prefs = new CyrusPreferences_(app);
        prefs.householdJSON().put("{\"household\":[]}"); // "No" leaves the households shown last
        click(stored, 1);
        assertTrue(dialog().endsWith("Would you like to load it from cache?"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("{\"household\":[]}", prefs.householdJSON().get());
        click(stored, 1);
        // The neutral button loads the stored walklist, so its three households appear with the
        // last one named Ruiz.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ListView hl = waitRows((ListView) startNext(HouseholdListActivity_.class).findViewById(R.id.lvHouseholds), 3);
        assertEquals("3. Ruiz", text(row(hl, 2), R.id.tvHouseHoldName));
        // The first list was never opened, so offline nothing is stored for it and the app reports
        // that it could not be downloaded.
        click(stored, 0);
        assertEquals("No Internet Connection!: The walklist could not be downloaded", dialog());
    }

    @Test
    public void householdListShowsFetchesAndOpensHouseholds() throws Exception {
        click(walklists("canvasser", "walk123", "000123"), 1);
        // The screen is built from the started intent through a controller so the test can pause
        // and resume that same instance later.
        ActivityController<HouseholdListActivity_> screen =
                Robolectric.buildActivity(HouseholdListActivity_.class, shadowOf(app).getNextStartedActivity()).setup();
        final ListView hl = waitRows((ListView) screen.get().findViewById(R.id.lvHouseholds), 3);
        View r = row(hl, 2);
        assertEquals("3. Ruiz", text(r, R.id.tvHouseHoldName));
        assertEquals("319 W Oak St ", text(r, R.id.tvHouseholdAddress));
        assertEquals("Side entrance.", text(r, R.id.tvHouseholdNote));
        hl.performItemClick(r, 2, 2);
        startNext(HouseholdMemberListActivity_.class);
        // Pausing and resuming after a household has been opened is what makes its row show bold,
        // while the rows not opened stay regular.
        screen.pause().resume();
        assertTrue(bold(row(hl, 2), R.id.tvHouseHoldName));
        assertFalse(bold(row(hl, 0), R.id.tvHouseHoldName));
        // refresh flushes a visit and a survey answer, then fetches the statuses they gave
        assertEquals("marker_orange", icon(hl, 1));
        CyrusPreferences_ prefs = new CyrusPreferences_(app);
        prefs.dispositionCache().put("[{\"visit_id\":\"1\",\"flag\":\"0\",\"post_type\":\"hhold\",\"addr_hhold\":\"5006\"}]");
        prefs.surveyCache().put("[{\"survey_id\":\"12\",\"voter_id\":\"9009\",\"question_id\":\"201\",\"response_id\":\"2001\"}]");
        shadowOf(screen.get()).clickMenuItem(R.id.action_refresh);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "marker_yellow".equals(icon(hl, 2));
            }
        });
        assertEquals("marker_orange", icon(hl, 0));
        assertEquals("marker_green", icon(hl, 1));
        // After the refresh, no cached visits or survey answers remain.
        assertFalse(app.hasCachedData());
    }

    @Test
    public void householdListFailures() throws Exception {
        click(walklists("canvasser", "walk123", "000123"), 1);
        new CyrusPreferences_(app).ses_id().put("expired");
        startNext(HouseholdListActivity_.class);
        waitToast("Invalid session.");
        server.stop(); // unreachable: the error handler reports it and the dialog closes
        screen(HouseholdListActivity_.class, R.id.lvHouseholds);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the closing of the progress dialog is checked; a stopped server gives no
                // message to assert on here.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertTrue(new CyrusPreferences_(app).walkListJSON().exists()); // walklists, but no households
        offline();
        screen(HouseholdListActivity_.class, R.id.lvHouseholds);
        assertEquals("No Internet Connection!: The application currently has no connectivity.", dialog());
    }

    @Test
    public void householdMapShowsMarkersAndAsksForDirections() throws Exception {
        locate(true);
        click(walklists("canvasser", "walk123", "000123"), 0);
        HouseholdMapActivity_ map = startNext(HouseholdMapActivity_.class);
        // The map here is the stub that records what the app adds, so the wait counts markers
        // instead of inspecting a drawn map.
        final GoogleMap gm = ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return gm.markers.size() == 3;
            }
        });
        // the party colours #3F48CC, #ED1C24 and mixed
        assertEquals(R.drawable.marker_blue, gm.markers.get(0).getIcon().resourceId);
        assertEquals(R.drawable.marker_red, gm.markers.get(1).getIcon().resourceId);
        assertEquals(R.drawable.marker_purple, gm.markers.get(2).getIcon().resourceId);
        // Showing the info window builds it through the app's adapter, and clicking it reaches the
        // app's click listener.
        gm.markers.get(1).showInfoWindow();
        assertEquals("2. Becker", text(gm.infoWindow, R.id.line1));
        assertEquals("1210 Maple Ave, Springfield, IL, 62704", text(gm.infoWindow, R.id.line2));
        gm.infoWindow.performClick();
        Intent directions = shadowOf(app).getNextStartedActivity();
        assertEquals(DirectionsActivity_.class.getName(), directions.getComponent().getClassName());
        // The origin is the fix set by locate, and the destination is the position of the clicked
        // marker.
        assertEquals("39.79012,-89.6648", directions.getStringExtra("origin"));
        assertEquals("39.79012,-89.6643", directions.getStringExtra("destination"));
        // With the provider off, the same click yields the no-GPS dialog instead of a directions
        // intent.
        locate(false);
        gm.infoWindow.performClick();
        assertEquals("No GPS Location: Your location is not known yet, so directions can't be given.", dialog());
    }

    @Test
    public void bothColourTablesGiveBlueToBlueAndRedToRed() {
        // The tables are checked in parallel; #123456 matches no known colour, and both lookups
        // are expected to fall back to the light grey marker.
        String[] hex = {"#3F48CC", "#ED1C24", "#22B14C", "#7F7F7F", "#A349A4", "#123456"};
        int[] marker = {R.drawable.marker_blue, R.drawable.marker_red, R.drawable.marker_green,
                R.drawable.marker_darkgrey, R.drawable.marker_purple, R.drawable.marker_lightgrey};
        for (int i = 0; i < hex.length; i++) {
            assertEquals(hex[i], marker[i], Affiliation.getMarkerResourceFromHexColor(hex[i]));
            assertEquals(hex[i], marker[i], shadowOf(Affiliation.getMarkerFromHexValue(app, hex[i])).getCreatedFromResId());
        }
    }
}
