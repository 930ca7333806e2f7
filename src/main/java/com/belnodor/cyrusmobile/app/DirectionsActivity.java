/*
 * Shows walking directions from an origin to a selected household in two tabs, one as a step list
 * and one as a map. onAfterViews reads origin, destination and the household JSON from the
 * launching intent, then builds the map and the tabs. When online it shows a progress dialog and
 * fetches routes on a background thread, and the UI-thread callback fills the list adapter and
 * draws polylines and markers for every route. mMap, household, adapter and progress are set in
 * onAfterViews and read by the later callbacks, so those callbacks depend on that order. The
 * buttons pass control back through the event bus and close the screen.
 */
package com.belnodor.cyrusmobile.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.DirectionsStepAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.data.GoogleRestClient;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventRequestDirections;
import com.belnodor.cyrusmobile.events.EventSelectHousehold;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.google.Leg;
import com.belnodor.cyrusmobile.models.google.Route;
import com.belnodor.cyrusmobile.models.google.Routes;
import com.belnodor.cyrusmobile.models.google.Step;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;

/**-----------------------------------------------------------------------------
 *   A screen with 2 tabs: 1 for list view, and another for map view.
 *   Both show walking directions.
 *
 *   Actions:
 *      (FOR SHOWING ROUTE)
 *      GetWalkingRoute
 *
 *   Listeners:
 *      onClickDirectionStep: select a step in the list
 *      onClickBtnArrive:     close map, post the selected household
 *      onClickRefresh:       close map, request directions again
 *---------------------------------------------------------------------------*/
@EActivity(R.layout.activity_directions)
@OptionsMenu(R.menu.map_fragment_menu)
public class DirectionsActivity extends ActionBarActivity {
    public static final String TAG = "CYRUS_DIRECTIONSACTIVITY";

    @ViewById ListView lvDirections;
    @ViewById TabHost tabHost;

    @Bean CyrusRestErrorHandler restErrorHandler;
    @RestService GoogleRestClient googleRestClient;
    @RestService CyrusRestClient restClient;

    @App CyrusApplication app;
    @Bean CyrusRestErrorHandler restClientErrorHandler;

    @OptionsMenuItem(R.id.action_logout) MenuItem menuItemLogout;
    @OptionsMenuItem(R.id.action_toggle_satellite) MenuItem menuItemToggleSatellite;
    Context self;
    ProgressDialog progress;

    @Bean DirectionsStepAdapter adapter;
    @Bean CyrusEventBus bus;
    GoogleMap mMap;
    /**
     * Decoded from the intent's "household" JSON. It supplies the end marker's title, the
     * coordinates for a refresh and the payload of the arrive event.
     */
    Household household;  // Selected household
    String destination;

    /**
     * Only the action-bar home button is mapped here, to back navigation. Returning false reports
     * the item as not consumed at this level.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: onBackPressed(); break;
            default:
                break;
        }
        return false;
    }

    /**
     * Registering with the bus right after injection lets onCacheFlushed receive flush events until
     * onDestroy. Both REST clients are given their error handler beans at the same point.
     */
    @AfterInject void onAfterInject(){
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
        googleRestClient.setRestErrorHandler(restErrorHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logout item doubles as a flush item: while cached data exists its title reads
        // "Flush", which matches the branch logout() will take. The item is injected only once the
        // options menu exists, so it can still be null on a resume that comes before the menu is
        // built, hence the checks.
        if(app.hasCachedData()){
            if (menuItemLogout != null){
                menuItemLogout.setTitle("Flush");
            }
        } else {
            if (menuItemLogout != null){
                menuItemLogout.setTitle("Log out");
            }
        }
    }

    /**
     * Runs once the layout is inflated, so the views and the map fragment can be looked up here.
     */
    @AfterViews void onAfterViews(){
        Intent intent = getIntent();
        String origin = intent.getStringExtra("origin");
        destination = intent.getStringExtra("destination");
        // Later code calls methods on household without a null check, so the launching intent must
        // carry a valid "household" JSON extra.
        household = new Gson().fromJson(intent.getStringExtra("household"), Household.class);

        // The map must exist before any route is drawn, because the success callback and the
        // satellite toggle use mMap directly. setMyLocationEnabled also shows the device's own
        // position on the map.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        mMap.setMyLocationEnabled(true);

        lvDirections.setAdapter(adapter);
        // setup() is required before tabs are added when the TabHost is not hosted by a
        // TabActivity. Each tab shows an existing child layout (tab1, tab2) as its content.
        tabHost.setup();
        TabHost.TabSpec spec;
        TabWidget tabWidget = tabHost.getTabWidget();

        // Tab for List View
        spec = tabHost.newTabSpec("LIST");
        spec.setIndicator("LIST");
        spec.setContent(R.id.tab1);
        tabHost.addTab(spec);

        // Tab for Map View
        spec = tabHost.newTabSpec("MAP");
        spec.setIndicator("MAP");
        spec.setContent(R.id.tab2);
        tabHost.addTab(spec);
        View tabIndicator;
        TextView title;

        // Gives the themed background to every tab indicator that has the standard title TextView,
        // so both LIST and MAP are restyled. An indicator without that TextView keeps the default
        // look.
        for(int i=0;i<tabWidget.getChildCount();i++) {
            tabIndicator = tabWidget.getChildAt(i);
            title = (TextView) tabIndicator.findViewById(android.R.id.title);
            if(title != null){
                tabIndicator.setBackgroundResource(R.drawable.cyrustheme_tab_indicator_holo);
            }
        }

        // Only when online: show progress dialog + load directions
        if(!app.hasConnectivity()) {
            app.showNoConnectivityDialog(this);
        } else {
            // The dialog is created before the background request starts, because the success
            // callback dismisses it without checking it.
            progress = ProgressDialog.show(this,null,"Loading...");
            doGetDirections(origin,destination);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs off the UI thread because the REST call blocks. A result goes to the success callback,
     * which is the only path by which routes reach the views; a failed request, which the error
     * handler has already reported, only closes the dialog.
     */
    @Background
    void doGetDirections(String origin, String destination){
        Routes routes = googleRestClient.GetWalkingRoute(origin, destination);
        if (routes != null)
            onDoGetDirectionsSuccess(routes);
        else
            onDoGetDirectionsFailed(routes);
    }

    @UiThread
    void onDoGetDirectionsSuccess(Routes routes) {
        // Clearing first removes polylines and markers left by an earlier load, so the map shows
        // only the routes just received.
        mMap.clear();
        // Each route replaces the adapter's steps, so the list ends up showing only the last
        // route. The map, by contrast, accumulates the lines and markers of every route.
        for(Route r : routes.getRoutes()) {
            addRouteToList(r);
            addRouteToMap(r);
        }
        // The dialog is dismissed only after every route has been added to both views.
        progress.dismiss();
    }

    @UiThread
    void onDoGetDirectionsFailed(Routes routes) {
        progress.dismiss();
    }

    /**
     * Flattens the steps of all legs, in leg order, into one list for the adapter, and passes the
     * household along with them.
     */
    void addRouteToList(Route route){
        List<Step> steps = new ArrayList<>();

        for(Leg l : route.getLegs())
            for(Step step : l.getSteps()){
                steps.add(step);
            }
        // Totals are read from the first leg only, so the route must have at least one leg. With
        // legs of 300 m and 500 m, the adapter receives the 300 m figure.
        adapter.setTotalDistance(route.getLegs()[0].getDistance());
        adapter.setTotalTime(route.getLegs()[0].getDuration());
        adapter.setSteps(steps, household);
        adapter.notifyDataSetChanged();
    }

    /**
     * For each leg, draws one polyline per step, then adds a green start marker titled "You" and a
     * red end marker titled with the household's family name, and fits the camera to those two
     * points. When there are several legs, the camera ends on the last leg's bounds.
     */
    void addRouteToMap(Route route){
        for(Leg l : route.getLegs()){
            for(Step step : l.getSteps()){
                // Each step carries its own encoded path, which decodePoly turns into map
                // coordinates.
                List<LatLng> latLngs = decodePoly(step.getPolyline().getPoints());
                PolylineOptions options = new PolylineOptions();
                options.addAll(latLngs);
                // The width is in screen pixels, and the colour comes from the app's theme colour
                // resource.
                options.width(8F);
                options.color(
                        getResources().getColor(R.color.cyrustheme_color)
                );
                mMap.addPolyline(options);
            }

            // Add 2 markers, starting location and destination
            // and move the camera to fit both
            final LatLngBounds bounds;
            LatLng startLoc = new LatLng(l.getStart_location().getLat(), l.getStart_location().getLng());
            LatLng endLoc = new LatLng(l.getEnd_location().getLat(), l.getEnd_location().getLng());
            mMap.addMarker(
                    new MarkerOptions().position(startLoc)
                            .title("You")
                            .snippet(l.getStart_address())
                            .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_GREEN))
            );
            mMap.addMarker(
                    new MarkerOptions().position(endLoc)
                            .title(household.getFamily_name())
                            .snippet(l.getEnd_address())
                            .icon(BitmapDescriptorFactory
                                .defaultMarker(BitmapDescriptorFactory.HUE_RED))
            );
            // The bounds are built from the leg's two end points only; the polyline vertices
            // between them are not included.
            LatLngBounds.Builder boundingBoxBldr = new LatLngBounds.Builder();
            boundingBoxBldr.include(startLoc);
            boundingBoxBldr.include(endLoc);

            // bounds is final so that the deferred map-loaded callback below can capture it.
            bounds = boundingBoxBldr.build();
            try {
                // 80 is the padding in pixels around the bounds. newLatLngBounds needs the map
                // view to be laid out, so when the call throws, the same camera update is retried
                // from the map-loaded callback.
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,80));
            } catch (Exception e){
                // Fired if map isn't loaded yet
                mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,80));
                    }
                });
            }
        }
    }

    /**
     * Hands the household to whichever subscriber handles EventSelectHousehold, then closes this
     * screen.
     */
    @Click(R.id.btn_arrive) void onClickBtnArrive(){
        EventSelectHousehold esh = new EventSelectHousehold();
        esh.setData(household);
        bus.post(esh);
        finish();
    }

    /**
     * Builds a request for fresh directions from the last known device location to the household's
     * stored coordinates. The activity finishes before posting, so this instance is already
     * closing when subscribers handle the request.
     */
    @Click(R.id.btn_refresh) void onClickRefresh(){
        Location[] endPoints = new Location[2];
        endPoints[0] = app.getLastKnownLocation();
        endPoints[1] = new Location("");
        endPoints[1].setLatitude(household.getLatitude());
        endPoints[1].setLongitude(household.getLongitude());
        EventRequestDirections erd = new EventRequestDirections();
        erd.setData(endPoints);
        erd.setHousehold(household);
        finish();
        bus.post(erd);
    }

    /**
     * Only marks the tapped row as selected in the adapter; the map camera is not moved.
     */
    @ItemClick(R.id.lvDirections)
    void onClickDirectionStep(int pos){
        adapter.setSelectedIndex(pos);
    }

    /**
     * With cached data the item acts as Flush: it posts a flush event when online and otherwise
     * shows only the no-connectivity dialog. Without cached data it posts a logout event that
     * carries this activity as its source.
     */
    @OptionsItem(R.id.action_logout)
    void logout() {
        if(app.hasCachedData()){
            if(app.hasConnectivity()){
                bus.post(new EventFlushCache());
                app.showFlushSuccessful(this);
            } else app.showNoConnectivityDialog(this);
        } else {
            bus.post(new EventLogout().setSource(this));
        }
    }

    /**
     * Called through the bus after a flush succeeds, and sets the title back to "Log out".
     * menuItemLogout must already be injected by then.
     */
    @Subscribe
    public void onCacheFlushed(EventFlushSuccess efc){
        menuItemLogout.setTitle("Log out");
    }

    /**
     * The current map type is tracked only through the menu item's title, so the titles compared
     * here must exactly match the ones set below and in the menu resource.
     */
    @OptionsItem(R.id.action_toggle_satellite)
    void toggleSatellite(){
        if(menuItemToggleSatellite.getTitle().equals("Show Satellite")){
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            menuItemToggleSatellite.setTitle("Hide Satellite");
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            menuItemToggleSatellite.setTitle("Show Satellite");
        }
    }


    // Decodes an encoded polyline string into a list of points
    private List<LatLng> decodePoly(String encoded) {
        // Each point is stored as two variable-length signed deltas, latitude then longitude, that
        // are added to running totals. The input must hold complete pairs, because a truncated
        // string makes charAt throw.
        List<LatLng> poly = new ArrayList<>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            // Each character minus 63 gives a 6-bit chunk. Its low 5 bits are data, filled in from
            // the least significant end, and a set 0x20 bit means another chunk follows.
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Bit 0 holds the sign: an odd result is negative and is restored with ~(result >> 1).
            // For example, 'A' gives b = 2, result 2 and a delta of +1, while '@' gives b = 1,
            // result 1 and a delta of ~0 = -1.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // The totals are integers in units of 1e-5 degrees, so a running lat of 1 becomes
            // 0.00001.
            LatLng p = new LatLng(lat / 1E5, lng / 1E5);
            poly.add(p);
        }
        return poly;
    }
}
