/*
 * Drives the directions screen end to end under Robolectric: each test logs in as a canvasser,
 * opens the first walklist on its map, taps a household's info window and then starts whatever
 * screen the app asked for. The device's GPS fix is set first with deviceAt, since the request,
 * the "You" marker and the no-fix dialog all depend on it. The checks read the list rows, the
 * map's markers, lines and camera, the dialogs, and the request log kept by the stub server. The
 * helpers build on one another, openDirections on requestDirections on openMap, and openMap and
 * openDirections wait on the main looper for background loading before they return.
 */
package com.belnodor.cyrusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.DirectionsActivity_;
import com.belnodor.cyrusmobile.app.HouseGroupListActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMapActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMemberListActivity_;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DirectionsTest extends AppTestSupport {

    /** Sets the device's last known fix (null: none). */
    private void deviceAt(Double lat, Double lng) {
        // Both location permissions are granted and the GPS provider is enabled either way, so a
        // null fix means the provider is on but has no last location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location l = null;
        // lat and lng must be both null or both set: a set lat with a null lng fails when lng is
        // unboxed for setLongitude.
        if (lat != null) {
            l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(lat);
            l.setLongitude(lng);
            l.setTime(System.currentTimeMillis());
        }
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    private static GoogleMap mapOf(FragmentActivity a) {
        // Looks up the map fragment by its layout id; the cast fails if that id holds another type
        // of fragment.
        return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    /** Logs in and opens the routed walklist on the map, once its household markers show. */
    private GoogleMap openMap() throws Exception {
        // These credentials lead to the walklist screen, which startNext checks by class name.
        login("canvasser", "walk123", "000123");
        HouseGroupListActivity_ lists = startNext(HouseGroupListActivity_.class);
        final ListView lv = (ListView) lists.findViewById(R.id.lvHouseGroup);
        // The walklists load in the background, so the adapter is polled until it has at least one
        // row before the first one is tapped.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
            }
        });
        // getView with a null convertView builds a fresh row to pass as the clicked view; position
        // and id are both 0.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        HouseholdMapActivity_ mapScreen = startNext(HouseholdMapActivity_.class);
        final GoogleMap map = mapOf(mapScreen);
        // Markers appear only after the households load, so the map is returned once at least one
        // exists.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !map.markers.isEmpty();
            }
        });
        return map;
    }

    /** Taps the first household's info window on the walklist map. */
    private void requestDirections() throws Exception {
        GoogleMap map = openMap();
        // The first marker's info window is opened and then clicked, which is the tap that asks
        // for directions.
        map.markers.get(0).showInfoWindow();
        map.infoWindow.performClick();
    }

    private DirectionsActivity_ openDirections() throws Exception {
        requestDirections();
        final DirectionsActivity_ d = startNext(DirectionsActivity_.class);
        // Rows are filled only after the directions response is parsed, so a non-empty list means
        // the request has finished.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) d.findViewById(R.id.lvDirections)).getAdapter().getCount() > 0;
            }
        });
        return d;
    }

    private static String row(ListView lv, int i) {
        // Reads the main text of row i from a freshly built view, so it reflects the adapter's
        // data rather than a recycled row.
        return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void listTabShowsTotalsStepsAndArrivalAndHighlightsTappedStep() throws Exception {
        deviceAt(39.79212, -89.66);
        DirectionsActivity_ d = openDirections();
        // The stub server logs each directions call with its travel mode, so this proves walking
        // directions were asked for.
        assertTrue(server.log.contains("directions walking"));
        ListView lv = (ListView) d.findViewById(R.id.lvDirections);
        ListAdapter a = lv.getAdapter();
        // Six rows: two totals, one per route step (three here) and the closing arrival line, as
        // the checks below show.
        assertEquals(6, a.getCount());
        assertEquals("Total distance: 632 m", row(lv, 0));
        assertEquals("Total time: 8 mins", row(lv, 1));
        assertEquals("1.  Head south", row(lv, 2));
        assertEquals("2.  Turn right", row(lv, 3));
        assertTrue(row(lv, 4).startsWith("3.  Turn left"));
        // The step's distance sits in a second text view; row 2 is the first step.
        assertEquals("111 m", ((TextView) a.getView(2, null, lv).findViewById(R.id.textView2)).getText().toString());
        assertTrue(row(lv, 5).endsWith("Arrived at: 1204 Maple Ave Springfield IL, 62704"));

        // Tapping row 3 marks it; building the rows again shows the selector drawable on that
        // position only.
        lv.performItemClick(a.getView(3, null, lv), 3, 3);
        View picked = a.getView(3, null, lv);
        assertNotNull(picked.getBackground());
        assertEquals(R.drawable.listitem_selector, shadowOf(picked.getBackground()).getCreatedFromResId());
        assertNull(a.getView(2, null, lv).getBackground());
        lv.performItemClick(a.getView(4, null, lv), 4, 4);
        // Passing the old row as convertView after row 4 is picked shows the adapter clears the
        // background when it reuses a row for a position that is not picked.
        assertNull(a.getView(3, picked, lv).getBackground()); // a recycled row loses it
    }

    @Test
    public void mapTabShowsOneLinePerStepYouAndHouseholdMarkersAndFitsCamera() throws Exception {
        deviceAt(39.79212, -89.66);
        GoogleMap map = mapOf(openDirections());
        // Three lines, one per step, matching the three steps in the list tab; the first is
        // checked against the theme color.
        assertEquals(3, map.polylines.size());
        assertEquals(app.getResources().getColor(R.color.cyrustheme_color), map.polylines.get(0).getColor());
        // Exactly two markers: the device first, in green, then the household, in red.
        assertEquals(2, map.markers.size());
        Marker you = map.markers.get(0), home = map.markers.get(1);
        assertEquals("You", you.getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_GREEN, you.getIcon().hue, 0);
        assertEquals(39.79212, you.getPosition().latitude, 1e-9);
        assertEquals("Alvarez", home.getTitle());
        assertEquals(BitmapDescriptorFactory.HUE_RED, home.getIcon().hue, 0);
        assertEquals(-89.6648, home.getPosition().longitude, 1e-9);
        // The corners take the lower and higher of each coordinate: -89.6648 lies west of -89.66,
        // so the household's longitude is the southwest corner and the device's the northeast, and
        // the device's 39.79212 is the northern edge.
        assertEquals(39.79012, map.camera.bounds.southwest.latitude, 1e-9);
        assertEquals(-89.6648, map.camera.bounds.southwest.longitude, 1e-9);
        assertEquals(39.79212, map.camera.bounds.northeast.latitude, 1e-9);
        assertEquals(-89.66, map.camera.bounds.northeast.longitude, 1e-9);
    }

    @Test
    public void arriveOpensTheHouseholdMembers() throws Exception {
        deviceAt(39.79212, -89.66);
        DirectionsActivity_ d = openDirections();
        // Arriving closes this screen and hands the household to the members list as a JSON string
        // extra.
        d.findViewById(R.id.btn_arrive).performClick();
        assertTrue(d.isFinishing());
        HouseholdMemberListActivity_ members = startNext(HouseholdMemberListActivity_.class);
        // Looks for the household id inside that JSON text rather than parsing it.
        assertTrue(members.getIntent().getStringExtra("household").contains("\"addr_hhold\":\"5001\""));
    }

    @Test
    public void refreshAsksAgainFromTheCurrentLocation() throws Exception {
        deviceAt(39.79212, -89.66);
        DirectionsActivity_ d = openDirections();
        // The fix moves after the first route, so the refresh must read the location again rather
        // than reuse the old one.
        deviceAt(39.79512, -89.665);
        d.findViewById(R.id.btn_refresh).performClick();
        assertTrue(d.isFinishing());
        final DirectionsActivity_ again = startNext(DirectionsActivity_.class);
        final GoogleMap map = mapOf(again);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !map.markers.isEmpty();
            }
        });
        // Two walking requests in the log, the first route and the refreshed one, and the "You"
        // marker sits at the new fix.
        assertEquals(2, Collections.frequency(server.log, "directions walking"));
        assertEquals(39.79512, map.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(-89.665, map.markers.get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void satelliteItemTogglesMapTypeAndTitle() throws Exception {
        deviceAt(39.79212, -89.66);
        DirectionsActivity_ d = openDirections();
        GoogleMap map = mapOf(d);
        MenuItem item = shadowOf(d).getOptionsMenu().findItem(R.id.action_toggle_satellite);
        // The item's title flips with each tap, and the map type flips between satellite and
        // normal with it.
        assertEquals("Show Satellite", item.getTitle().toString());
        shadowOf(d).clickMenuItem(R.id.action_toggle_satellite);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals("Hide Satellite", item.getTitle().toString());
        shadowOf(d).clickMenuItem(R.id.action_toggle_satellite);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals("Show Satellite", item.getTitle().toString());
    }

    @Test
    public void withoutLocationTheRequestShowsNoGpsDialog() throws Exception {
        // With no last known fix the app shows a dialog and starts no screen.
        deviceAt(null, null);
        requestDirections();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No GPS Location", dialog.getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void offlineDirectionsShowNoConnectivityDialogAndAskForNothing() throws Exception {
        deviceAt(39.79212, -89.66);
        GoogleMap map = openMap();
        // Going offline after the map has loaded but before the tap, so only the directions call
        // sees no network.
        offline();
        map.markers.get(0).showInfoWindow();
        map.infoWindow.performClick();
        // The directions screen still starts; it shows the dialog itself, stays open and sends no
        // request.
        DirectionsActivity_ d = startNext(DirectionsActivity_.class);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("No Internet Connection!", dialog.getTitle().toString());
        assertFalse(d.isFinishing());
        assertFalse(server.log.contains("directions walking"));
    }

    @Test
    public void unreachableDirectionsCloseTheDialog() throws Exception {
        deviceAt(39.79212, -89.66);
        requestDirections();
        // Stopping the server after the tap but before the screen starts makes the directions
        // request fail; the test passes once the latest dialog is dismissed.
        server.stop(); // the error handler reports it
        startNext(DirectionsActivity_.class);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    @Test
    public void decodesAKnownEncodedPolylineOntoTheMap() throws Exception {
        // The documented example: (38.5,-120.2), (40.7,-120.95), (43.252,-126.453).
        final String body = "{\"status\":\"OK\",\"routes\":[{\"legs\":[{"
                + "\"distance\":{\"text\":\"1 km\",\"value\":1000},\"duration\":{\"text\":\"1 min\",\"value\":60},"
                + "\"start_location\":{\"lat\":38.5,\"lng\":-120.2},\"end_location\":{\"lat\":43.252,\"lng\":-126.453},"
                + "\"steps\":[{\"html_instructions\":\"Go\",\"distance\":{\"text\":\"1 km\",\"value\":1000},"
                + "\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}}]}]}]}";
        // Port 0 lets the system pick a free port, which is read back from getAddress to build the
        // URL.
        HttpServer fixed = HttpServer.create(new InetSocketAddress(0), 0);
        // Every path gets the same JSON reply with one route, leg and step, whose encoded line
        // must yield the three points checked below.
        fixed.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] b = body.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "application/json");
                // The length passed is the byte count of the UTF-8 body, which is what the
                // response must declare.
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        fixed.start();
        try {
            deviceAt(39.79212, -89.66);
            // Points the app at this server for this test only; the base class sets the property
            // back to the usual port before each test.
            System.setProperty("cyrus.directions.url", "http://localhost:" + fixed.getAddress().getPort());
            List<LatLng> points = mapOf(openDirections()).polylines.get(0).getPoints();
            double[][] expected = {{38.5, -120.2}, {40.7, -120.95}, {43.252, -126.453}};
            assertEquals(3, points.size());
            for (int i = 0; i < 3; i++) {
                assertEquals(expected[i][0], points.get(i).latitude, 1e-9);
                assertEquals(expected[i][1], points.get(i).longitude, 1e-9);
            }
        } finally {
            // Stopped in finally so a failed assertion does not leave the port bound for later
            // tests.
            fixed.stop(0);
        }
    }
}
