/*
 * Shows the households of a routed walklist as numbered markers on a map, coloured by party. Like
 * HouseholdListActivity it fetches the households when online (posting them as an
 * EventHouseholdsReceived) and otherwise shows the stored ones. A tap on a marker's info window asks
 * for walking directions from the device's location to that household.
 */
package com.belnodor.cyrusmobile.app;

import android.app.ProgressDialog;
import android.location.Location;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.belnodor.cyrusmobile.adapters.HouseholdMarkerInfoAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.enumeration.Affiliation;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventHouseholdsReceived;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventRequestDirections;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.util.LinkedHashMap;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_household_map)
@OptionsMenu(R.menu.map_fragment_menu)
public class HouseholdMapActivity extends ActionBarActivity implements GoogleMap.OnInfoWindowClickListener {
    public static final String TAG = "CYRUS_HOUSEHOLDMAPACTIVITY";

    /**
     * The rest client reports errors through restClientErrorHandler only once onAfterInject has
     * linked them.
     */
    @App CyrusApplication app;
    @Bean CyrusEventBus bus;
    @Pref CyrusPreferences_ preferences;
    @RestService CyrusRestClient restClient;
    @Bean CyrusRestErrorHandler restClientErrorHandler;
    /**
     * Serves as the map's info window adapter and also holds the marker-to-household map that
     * onInfoWindowClick reads.
     */
    @Bean HouseholdMarkerInfoAdapter infoAdapter;

    /**
     * Filled from the options menu, so both fields are null until the menu has been created.
     */
    @OptionsMenuItem(R.id.action_logout) MenuItem menuItemLogout;
    @OptionsMenuItem(R.id.action_toggle_satellite) MenuItem menuItemToggleSatellite;

    GoogleMap mMap;
    /**
     * Created only on the online path of onAfterViews. Both fetch callbacks dismiss it, and they
     * are reached only from that path.
     */
    ProgressDialog progress;

    @AfterInject void onAfterInject() {
        // Registered before any view exists, and unregistered in onDestroy, so onCacheFlushed
        // receives events for the whole life of the activity.
        bus.register(this);
        // With this handler set, failed requests are reported by it, which is why
        // onDoGetHouseholdsFailed shows no toast for a null response.
        restClient.setRestErrorHandler(restClientErrorHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The menu may not be built at the first resume, so the title is updated only once the
        // item exists.
        if (menuItemLogout != null) {
            // The same item flushes when the caches hold data and logs out otherwise, so its title
            // follows hasCachedData.
            menuItemLogout.setTitle(app.hasCachedData() ? "Flush" : "Log out");
        }
    }

    @AfterViews void onAfterViews() {
        // The action bar title comes from the "description" intent extra.
        getSupportActionBar().setTitle(getIntent().getStringExtra("description"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The info adapter and the click listener are attached before any marker is added.
        mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
        mMap.setMyLocationEnabled(true);
        mMap.setInfoWindowAdapter(infoAdapter);
        mMap.setOnInfoWindowClickListener(this);

        // There are three paths. Online, fresh data is fetched behind a progress dialog. Offline
        // with stored JSON, the stored copy is shown without posting EventHouseholdsReceived.
        // Offline with nothing stored, the no-connectivity dialog is shown and no markers are
        // drawn.
        if (app.hasConnectivity()) {
            progress = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message));
            doGetHouseholds();
        } else if (preferences.householdJSON().exists()) {
            showHouseholds(new Gson().fromJson(preferences.householdJSON().get(), Households.class));
        } else {
            app.showNoConnectivityDialog(this);
        }
    }

    @Background
    void doGetHouseholds() {
        // Uses the session id and the list id stored in preferences.
        Households households = restClient.GetHouseholds(app.getApiHost(), preferences.ses_id().get(), preferences.list_id().get());
        // A null result and a result whose response is not valid both take the failure path; a
        // null result reaches it as null.
        if (households != null && households.isResponseValid()) {
            onDoGetHouseholdsSuccess(households);
        } else {
            onDoGetHouseholdsFailed(households);
        }
    }

    @UiThread
    void onDoGetHouseholdsSuccess(Households households) {
        // Posted before drawing, so subscribers receive the fresh households tagged with the
        // current list id.
        EventHouseholdsReceived<Households> ehr = new EventHouseholdsReceived<>();
        ehr.setData(households);
        ehr.setListId(preferences.list_id().get());
        bus.post(ehr);
        showHouseholds(households);
        // The dialog is dismissed after drawing, so it stays up while the markers are added.
        progress.dismiss();
    }

    @UiThread
    void onDoGetHouseholdsFailed(ResponseModel response) {
        progress.dismiss();
        // A null response was already reported by the error handler.
        if (response != null)
            Toast.makeText(this, response.getResponse_text(), Toast.LENGTH_SHORT).show();
    }

    /**
     * One marker per household, numbered in list order and coloured by party; the info window
     * adapter keeps the markers in that order so its numbers match.
     */
    void showHouseholds(Households households) {
        // Clearing first removes markers from an earlier call, so a redraw does not stack
        // duplicates.
        mMap.clear();
        // Insertion order matches the numbering given in the marker titles.
        LinkedHashMap<Marker, Household> markers = new LinkedHashMap<Marker, Household>();
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        Household[] hhs = households.getHousehold();
        for (int i = 0; i < hhs.length; i++) {
            LatLng position = new LatLng(hhs[i].getLatitude(), hhs[i].getLongitude());
            // Titles are one-based: the household at index 2 gets a title starting with "3. "
            // followed by its family name. The icon is chosen from the party's hex colour.
            Marker marker = mMap.addMarker(new MarkerOptions().position(position)
                    .title((i + 1) + ". " + hhs[i].getFamily_name())
                    .snippet(hhs[i].getAddress())
                    .icon(BitmapDescriptorFactory.fromResource(Affiliation.getMarkerResourceFromHexColor(hhs[i].getParty_color()))));
            markers.put(marker, hhs[i]);
            bounds.include(position);
        }
        infoAdapter.setHouseholdMarkerMap(markers);
        // LatLngBounds.Builder.build throws when no point was included, so an empty list leaves
        // the camera where it is. Otherwise the camera fits all markers with 80 pixels of padding.
        if (hhs.length > 0) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 80));
        }
    }

    /**
     * Asks for walking directions from the last known location to the tapped household.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        // The household is found through the map that showHouseholds handed to the info adapter.
        Household household = infoAdapter.getHouseholdMarkerMap().get(marker);
        Location[] endPoints = new Location[2];
        // Null when no enabled provider has a fix or the location permission is refused; the value
        // is sent as it is.
        endPoints[0] = app.getLastKnownLocation();
        endPoints[1] = new Location("");
        endPoints[1].setLatitude(household.getLatitude());
        endPoints[1].setLongitude(household.getLongitude());
        // The event carries the two end points, the household and this activity as its source; the
        // route is fetched by whichever subscriber handles it.
        EventRequestDirections erd = new EventRequestDirections();
        erd.setData(endPoints);
        erd.setHousehold(household);
        erd.setSource(this);
        bus.post(erd);
    }

    @OptionsItem(R.id.action_logout)
    void logout() {
        // With cached data this item flushes instead of logging out. Online, it posts
        // EventFlushCache and then shows the toast only if the caches are empty afterwards;
        // offline, it shows the no-connectivity dialog and sends nothing. With no cached data, it
        // posts EventLogout from this activity.
        if (app.hasCachedData()) {
            if (app.hasConnectivity()) {
                bus.post(new EventFlushCache());
                app.showFlushSuccessful(this);
            } else app.showNoConnectivityDialog(this);
        } else {
            bus.post(new EventLogout().setSource(this));
        }
    }

    @OptionsItem(R.id.action_toggle_satellite)
    void toggleSatellite() {
        // The current mode is read from the item's title. "Show Satellite" switches to satellite
        // and any other title switches to normal, so if the menu starts with a different title,
        // the first tap goes to normal.
        if (menuItemToggleSatellite.getTitle().equals("Show Satellite")) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            menuItemToggleSatellite.setTitle("Hide Satellite");
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            menuItemToggleSatellite.setTitle("Show Satellite");
        }
    }

    @Subscribe
    public void onCacheFlushed(EventFlushSuccess efc) {
        // After a flush the item goes back to logging out, matching what onResume shows when
        // hasCachedData is false.
        menuItemLogout.setTitle("Log out");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up in the action bar acts as back.
            case android.R.id.home: onBackPressed(); break;
            default:
                break;
        }
        // Always returns false, even after Up has been handled, so the item is reported as not
        // consumed.
        return false;
    }
}
