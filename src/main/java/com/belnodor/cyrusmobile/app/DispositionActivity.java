/*
 * Lists the possible dispositions for one household and reports the one the user picks.
 * onAfterViews decodes the household from the launching intent and the disposition list from JSON
 * stored in preferences, so no network call is made. A tap posts the chosen disposition together
 * with the household on the event bus and closes the screen. The logout menu item switches between
 * flushing cached data and logging out, and its title follows the same state.
 */
package com.belnodor.cyrusmobile.app;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.DispositionsAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventSelectDisposition;
import com.belnodor.cyrusmobile.models.Disposition;
import com.belnodor.cyrusmobile.models.Dispositions;
import com.belnodor.cyrusmobile.models.Household;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**-----------------------------------------------------------------------------
 *   List of actions you can take for a household
 *
 *---------------------------------------------------------------------------*/
@EActivity(R.layout.activity_dispositions)
@OptionsMenu(R.menu.simple_logout_menu)
public class DispositionActivity extends ActionBarActivity {
    public static final String TAG = "CYRUS_DISPOSITIONACTIVITY";

    @ViewById ListView lvDispositions;
    @OptionsMenuItem(R.id.action_logout) MenuItem menuItemLogout;

    @Bean DispositionsAdapter adapter;
    @Bean CyrusRestErrorHandler restClientErrorHandler;
    @Pref CyrusPreferences_ prefs;
    @RestService CyrusRestClient restClient;
    @App CyrusApplication app;
    @Bean CyrusEventBus bus;

    private Household household;
    private Dispositions dispositions;

    /**
     * Only the home button is handled, as back navigation. Returning false reports the item as not
     * consumed.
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
     * onDestroy.
     */
    @AfterInject void onAfterInject(){
        bus.register(this);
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
        // The title mirrors the branch that logout() takes. The null checks cover resumes that
        // happen before the options menu, and so the injected item, exists.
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

    /** -------------------------------------------------------------------------------
     *  Reads the selected household from the intent and shows the cached
     *  dispositions for it
     *---------------------------------------------------------------------------------- */
    @AfterViews void onAfterViews(){
        Intent intent = getIntent();
        household = new Gson().fromJson(intent.getStringExtra("household"), Household.class);

        // The stored JSON is read without an existence check, so the dispositions must have been
        // saved to preferences earlier. The same object backs both the adapter and the index
        // lookup when a row is tapped.
        dispositions = new Gson().fromJson(prefs.dispositionJSON().get(),Dispositions.class);
        adapter.setDispositions(dispositions);
        lvDispositions.setAdapter(adapter);
        // household must decode to a non-null object, because its family name becomes the action
        // bar title.
        getSupportActionBar().setTitle(household.getFamily_name());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @ItemClick(R.id.lvDispositions) void onSelectDisposition(int pos){
        // pos indexes straight into the results array, so the adapter's row order must match the
        // array order. For pos 2, the third disposition is sent.
        Disposition disposition = dispositions.getResults()[pos];
        EventSelectDisposition esd = new EventSelectDisposition();
        esd.setData(disposition);
        esd.setHousehold(household);
        // The event carries both the disposition and the household it applies to. Finishing
        // afterwards removes this screen from the back stack.
        bus.post(esd);
        finish();
    }

    /**
     * Flushing needs connectivity and otherwise only shows a dialog. With no cached data, a logout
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

    @Subscribe
    public void onCacheFlushed(EventFlushSuccess efc){
        // Bus callback after a successful flush, which sets the title back to "Log out".
        // menuItemLogout must already be set by then.
        menuItemLogout.setTitle("Log out");
    }
}
