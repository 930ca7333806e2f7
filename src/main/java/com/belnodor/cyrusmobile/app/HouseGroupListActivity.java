/*
 * Shows the available walklists and records which one the user picks. On start it loads walklists
 * from the server on a background thread when online, otherwise from JSON kept in preferences, and
 * shows a dialog when neither is available. Both load paths end in onDoGetWalklistsSuccess, which
 * fills hgs and the adapter, and only freshly downloaded lists are also posted as an
 * EventWalklistsReceived. Picking an item stores its list id and posts an EventSelectWalklist, and
 * that same event, received back through the bus, redraws the list. onResume tells the adapter
 * which walklist id is current.
 */
package com.belnodor.cyrusmobile.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.HouseGroupListAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventSelectWalklist;
import com.belnodor.cyrusmobile.events.EventWalklistsReceived;
import com.belnodor.cyrusmobile.models.HouseGroup;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Walklist;
import com.belnodor.cyrusmobile.models.Walklists;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

/**------------------------------------------------------------------
 *   Shows the list of walklists
 *
 */
@EActivity(R.layout.activity_house_group_list)
@OptionsMenu(R.menu.simple_logout_menu)
public class HouseGroupListActivity extends ActionBarActivity {
    public static final String TAG = "CYRUS_HOUSEGROUPLISTACT";

    @App CyrusApplication app;
    @Bean CyrusEventBus bus;
    @Bean CyrusRestErrorHandler restClientErrorHandler;
    @Pref CyrusPreferences_ preferences;
    @RestService CyrusRestClient restClient;

    @ViewById ListView lvHouseGroup;
    @OptionsMenuItem(R.id.action_logout) MenuItem menuItemLogout;

    @Bean HouseGroupListAdapter adapter;

    List<HouseGroup> hgs;
    ProgressDialog progress;

    /**
     * Only home is handled, as back navigation. Returning false reports the item as not consumed.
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

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the stored walklist id every time the screen returns, so the adapter's rows
        // reflect the current value. notifyDataSetChanged redraws the rows with it.
        adapter.setWalklistId(preferences.walklistID().get());
        adapter.notifyDataSetChanged();
        // The logout item reads "Flush" while cached data exists, matching the branch that
        // logout() takes. The item can be null before the options menu is built.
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

    @AfterInject void onAfterInject(){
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
        // The adapter is attached first, so results from either data source show up in this list.
        lvHouseGroup.setAdapter(adapter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }
        // Data sources are tried in order: the server when online, then the cached JSON, then a
        // dialog. The cached path passes fromCache = true so the stored lists are not posted again
        // as newly received.
        if(app.hasConnectivity()){
            doGetWalklists();
        } else if(preferences.walkListJSON().exists()){
            Gson gson = new Gson();
            Walklists walklists = gson.fromJson(preferences.walkListJSON().get(), Walklists.class);
            Log.d("eyy", "house group list after views, json exists: " + walklists.toString());
            onDoGetWalklistsSuccess(walklists,true);
        } else {
            app.showNoConnectivityDialog(this);
        }
    }

    @Background
    void doGetWalklists() {
        // The session and user ids from preferences identify the caller to GetWalklists.
        String ses_id = preferences.ses_id().get();
        String user_id = preferences.user_id().get();
        Walklists walklists = null;

        Location l = app.getLastKnownLocation();
        // When sending GPS is disabled, send a zero location
        // instead of the last known one
        if (l != null && preferences.sendGps().get().equals("0")) {
            l.setLatitude(0.00000);
            l.setLongitude(0.00000);
        }

        // Coordinates are sent as strings. With no location both are "0"; otherwise each double is
        // concatenated with "", so a zeroed location sends "0.0" and a latitude of 43.65 sends
        // "43.65".
        if (l == null)
            walklists = restClient.GetWalklists(app.getApiHost(), ses_id, user_id, "0", "0");
        else
            walklists = restClient.GetWalklists(app.getApiHost(), ses_id, user_id,
                    l.getLatitude() + "", l.getLongitude() + "");
        // A failed request returns null, and the error handler has already reported it.
        if (walklists == null)
            return;

        Log.d(TAG,walklists.toString());
        Log.d("eyy",walklists.toString());
        Log.d(TAG, user_id);
        // Only a response that passes isResponseValid reaches the success callback. Both callbacks
        // are @UiThread, so this is where work moves from the background thread back to the UI
        // thread.
        if(walklists.isResponseValid()){
            onDoGetWalklistsSuccess(walklists, false);
        } else {
            onDoGetWalklistsFailed(walklists);
        }
    }

    @UiThread
    void onDoGetWalklistsSuccess(Walklists walklists, boolean fromCache) {
        // Only fresh server data is posted as an EventWalklistsReceived; a load from the cache
        // skips this step.
        if(!fromCache){
            EventWalklistsReceived<Walklists> ewr = new EventWalklistsReceived<>();
            ewr.setData(walklists);
            bus.post(ewr);
        }
        // hgs is rebuilt on each load and kept in a field because onSelectWalklist hands it to the
        // adapter again later.
        hgs = new ArrayList<>();

        // A null walklist array means there is nothing to show. The dialog's button closes this
        // activity, and hgs stays empty.
        if (walklists.getWalklist() == null)
            new AlertDialog.Builder(this)
                    .setTitle("Error").setMessage("No walklists were found.")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HouseGroupListActivity.this.finish();
                        }
                    })
                    .show();
        else {
            for (Walklist walklist : walklists.getWalklist()) {
                hgs.add(walklist);
            }
            adapter.setHouseGroups(hgs);
        }
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }
    }

    @UiThread
    void onDoGetWalklistsFailed(ResponseModel response) {
        if(progress != null && progress.isShowing()){
            progress.dismiss();
        }
        Toast.makeText(this, response.getResponse_text(), Toast.LENGTH_SHORT).show();
    }

    /**
     * The parameter is the Walklist item of the tapped row, as supplied by the list's adapter.
     */
    @ItemClick
    void lvHouseGroupItemClicked(Walklist walklist) {
        // Only while online is the list id added to the "listIDs" set in the "CyrusPrefs" file. A
        // duplicate id leaves the set unchanged.
        if(app.hasConnectivity()){
            SharedPreferences settings = getSharedPreferences("CyrusPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Copy the stored set; the returned instance must not be modified
            Set<String> listIDs = new HashSet<String>(settings.getStringSet("listIDs", new HashSet<String>()));
            listIDs.add(walklist.getList_id());
            editor.putStringSet("listIDs", listIDs);
            // commit writes synchronously, so the updated set is stored before the event below is
            // posted.
            editor.commit();
        }
        // The selected list id is stored in the typed preferences whether or not the device is
        // online.
        preferences.list_id().put(walklist.getList_id());

        EventSelectWalklist esw = new EventSelectWalklist();
        esw.setData(walklist);
        esw.setActivity(this);
        bus.post(esw);
    }

    /**
     * Flushing needs connectivity and otherwise only shows a dialog. Without cached data, a logout
     * event is posted with this activity as its source.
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

    /** -----------------------------------------------------
     *  When a walklist is selected, refresh the list
     * ----------------------------------------------------- */
    @Subscribe
    public void onSelectWalklist(EventSelectWalklist esw){
        // This activity is itself registered on the bus, so its own posted selection comes back
        // here. Passing the same hgs again redraws the rows.
        adapter.setHouseGroups(hgs);
    }

    /**
     * Bus callback after a successful flush, which sets the title back to "Log out".
     * menuItemLogout must already be set by then.
     */
    @Subscribe
    public void onCacheFlushed(EventFlushSuccess efc){
        menuItemLogout.setTitle("Log out");
    }
}
