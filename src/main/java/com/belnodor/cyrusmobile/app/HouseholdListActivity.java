/*
 * Shows a list of households, first from JSON saved in preferences when the activity resumes, then
 * from a background REST call when the device is online. The background fetch hands its result to
 * UI-thread callbacks, which post an EventHouseholdsReceived on the event bus and replace the
 * adapter's rows. The logout menu item either posts a cache-flush event or a logout event,
 * depending on whether the application holds cached data. An EventFlushSuccess arriving on the bus
 * switches that item back to its logout role.
 */
package com.belnodor.cyrusmobile.app;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.HouseholdListAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventHouseholdsReceived;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventSelectHousehold;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_house_list)
@OptionsMenu(R.menu.logout_refresh_menu)
public class HouseholdListActivity extends ActionBarActivity {

    /**
     * Tag for the log line that prints each household response from the server.
     */
    public static final String TAG = "CYRUS_HOUSELISTACTIVITY";
    @ViewById
    ListView lvHouseholds;
    @App
    CyrusApplication app;
    @Bean
    CyrusEventBus bus;
    @Pref
    CyrusPreferences_ preferences;
    @Bean HouseholdListAdapter adapter;
    /**
     * Created in onAfterViews and again on every refresh; each path that ends a load dismisses the
     * current instance.
     */
    ProgressDialog progress;

    /**
     * Stays null until the options menu is built, which is why onResume checks it before setting
     * the title.
     */
    @OptionsMenuItem(R.id.action_logout)
    MenuItem menuItemLogout;

    @OptionsMenuItem(R.id.action_refresh)
    MenuItem menuItemRefresh;

    @RestService
    CyrusRestClient restClient;

    @Bean
    CyrusRestErrorHandler restClientErrorHandler;

    @Override
    public void onResume() {
        super.onResume();

        // The title tells the user what the next tap will do: flush cached data when some exists,
        // otherwise log out, matching the branch in logout().
        if (app.hasCachedData()) {
            if (menuItemLogout != null) {
                menuItemLogout.setTitle("Flush");
            }
        }else {
            if (menuItemLogout != null) {
                menuItemLogout.setTitle("Log out");
            }
        }

        // Populate adapter with the last lists provided.
        Households households = new Gson().fromJson(preferences.householdJSON().get(), Households.class);
        // Gson yields null when no household JSON has been saved, and in that case the adapter
        // keeps the rows it already has.
        if (households != null) {
            List<Household> hhs = new ArrayList<Household>();
            for (Household household : households.getHousehold()) {
                hhs.add(household);
            }
            adapter.setHouseHolds(hhs);
        }

        // The adapter gets the stored household id, and the list is redrawn after both the rows
        // and the selected id are set.
        adapter.setHouseholdId(preferences.householdId().get());
        adapter.notifyDataSetChanged();
    }

    /**
     * Registers this activity on the bus so onCacheFlushed can receive events, and installs the
     * error handler on the REST client before any request can run.
     */
    @AfterInject
    void onAfterInject(){
        bus.register(this);
        restClient.setRestErrorHandler(restClientErrorHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }

    @AfterViews
    void onAfterViews(){
        lvHouseholds.setAdapter(adapter);
        adapter.setUseIcon(true);
        adapter.setUseIconBasedOnStatus(true);
        String description = this.getIntent().getStringExtra("description");
        Log.d("abc", "list activity desc " + description);

        // Shown before loading starts; each branch below, and each fetch callback, dismisses it.
        progress = ProgressDialog.show(this, null
                ,getResources().getString(R.string.loading_message));
        getSupportActionBar().setTitle(description);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable actionbarBackground = getResources().getDrawable(R.drawable.cyrustheme_actionbar_background);
        getSupportActionBar().setBackgroundDrawable(actionbarBackground);

        // When online, fresh data replaces whatever onResume loaded from preferences; when
        // offline, the saved list is all that is shown.
        if (app.hasConnectivity()) {
            doGetHouseholds();
        }else{
            if (!preferences.householdJSON().exists()) {
                // No connectivity and no data.
                app.showNoConnectivityDialog(this);
            }
            progress.dismiss();
        }
    }

    @Background
    void doGetHouseholds(){
        String sesId = preferences.ses_id().get();
        String listId = preferences.list_id().get();
        Households households = restClient.GetHouseholds(app.getApiHost(), sesId, listId);
        Log.d(TAG, String.valueOf(households));
        // isResponseValid decides whether the response is treated as a success or a failure; a
        // failed request gives null, which the error handler has already reported.
        if (households != null && households.isResponseValid()) {
            onDoGetHouseholdsSuccess(households, false);
        }else {
            onDoGetHouseholdsFailed(households);
        }

    }

    @UiThread
    void onDoGetHouseholdsSuccess(Households households, boolean fromCache) {
        // Only server data is announced, so data passed in with fromCache true is shown without
        // being posted again; the event carries the list id the households belong to.
        if (!fromCache) {
            // Loaded from the server, announce the received households.
            EventHouseholdsReceived<Households> ehr = new EventHouseholdsReceived<>();
            ehr.setData(households);
            ehr.setListId(preferences.list_id().get());
            bus.post(ehr);
        }

        // The adapter receives a new list holding the response's households, replacing its
        // previous rows.
        List<Household> hhs = new ArrayList<>();
        for (Household household : households.getHousehold()) {
            hhs.add(household);
        }
            adapter.setHouseHolds(hhs);
        progress.dismiss();
    }

    @UiThread
    void onDoGetHouseholdsFailed(ResponseModel households) {
        progress.dismiss();
        if (households != null)
            Toast.makeText(this, households.getResponse_text(), Toast.LENGTH_SHORT).show();
    }

    @ItemClick(R.id.lvHouseholds)
    void lvHouseholdsItemClicked(int pos){
        // pos indexes the adapter's current household list, so the posted household is the row
        // that was tapped.
        EventSelectHousehold esh = new EventSelectHousehold<>();
        esh.setData(adapter.getHouseHolds().get(pos));
        bus.post(esh);
    }

    @OptionsItem(R.id.action_logout)
    void logout(){
        // With cached data, this menu item acts as a flush, and a flush is attempted only while
        // online.
        if (app.hasCachedData()) {

            if (!app.hasConnectivity()) {
                app.showNoConnectivityDialog(this);
            }else {
                bus.post(new EventFlushCache());
                app.showFlushSuccessful(this);
            }

        }else {
            bus.post(new EventLogout().setSource(this));
        }
    }

    @OptionsItem(R.id.action_refresh)
    void refreshHouseList() {
        progress = ProgressDialog.show(this, null, "Refreshing households...");

        // A refresh first flushes any cached data; when offline with a cache, it stops here
        // without fetching.
        if (app.hasCachedData()) {
            if (!app.hasConnectivity()) {
                progress.dismiss();
                app.showNoConnectivityDialog(this);
                return;
            }

            bus.post(new EventFlushCache());
            app.showFlushSuccessful(this);
        }

        // Checked again for the case with no cache: when offline, the refresh only closes the
        // dialog.
        if (app.hasConnectivity()) {
            doGetHouseholds();

        } else {
            progress.dismiss();
        }
    }

    @Subscribe
    public void onCacheFlushed(EventFlushSuccess efc) {
        // After a successful flush no cached data remains, so the item returns to its logout role.
        menuItemLogout.setTitle("Log out");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar home arrow behaves like the back button; every item returns false.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed(); // go to parent
                break;
        }
        return false;
    }



}
