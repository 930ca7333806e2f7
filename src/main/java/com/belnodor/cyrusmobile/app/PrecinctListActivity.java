/*
 * Lists the precincts stored as JSON in preferences and, when one is tapped, fetches its voters
 * from the REST service on a background thread. Every onResume rebuilds the precinct list from
 * preferences and binds it to the adapter. A tap records the precinct name, shows a progress
 * dialog and calls doGetVoters, whose result returns on the UI thread either as an
 * EventSelectPrecinct on the bus or as an error toast. The hardware back key is swallowed, and the
 * menu item flushes cached data or logs out depending on the app's cache state.
 */
package com.belnodor.cyrusmobile.app;

import android.app.ProgressDialog;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.PrecinctListAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventSelectPrecinct;
import com.belnodor.cyrusmobile.models.Precinct;
import com.belnodor.cyrusmobile.models.PrecinctVoters;
import com.belnodor.cyrusmobile.models.Precincts;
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

@EActivity(R.layout.activity_precinct_list)
@OptionsMenu({R.menu.simple_logout_menu})
public class PrecinctListActivity extends ActionBarActivity {
	public static final String TAG = "CYRUS_PRECINCTLISTACTIVITY";

	@App
	CyrusApplication app;
	@Bean
	CyrusEventBus bus;
	@RestService
	CyrusRestClient restClient;
	@Bean
	CyrusRestErrorHandler restClientErrorHandler;
	@Bean
	PrecinctListAdapter adapter;
	@Pref
	CyrusPreferences_ preferences;
	@OptionsMenuItem(R.id.action_logout)
	MenuItem menuItemLogout;

	@ViewById
	ListView lvPrecincts;

	// Rebuilt from the stored precincts in onResume; item clicks read names from it by list
	// position, so it must keep the same order as the list given to the adapter.
	List<Precinct> precinctList;
	ProgressDialog progress;


	@AfterInject
	void onAfterInject() {
		bus.register(this);
		restClient.setRestErrorHandler(restClientErrorHandler);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	@AfterViews
	void onAfterViews() {
	}

	@Override public void onResume() {
		super.onResume();
		// Gson returns null for a missing or empty preference value, in which case both the list
		// and the adapter keep their previous contents.
		Precincts precincts = new Gson().fromJson(preferences.precinctJSON().get(), Precincts.class);
		if (precincts != null) {
			precinctList = new ArrayList<>();
			for(Precinct pre : precincts.getPrecinct()) {
				precinctList.add(pre);
			}

			adapter.setPrecincts(precinctList);
		}

		if (app.hasCachedData()) {
			if (menuItemLogout != null)
				menuItemLogout.setTitle("Flush");
		} else {
			if (menuItemLogout != null)
				menuItemLogout.setTitle("Log out");
		}

		// Rebinding and notifying here makes the list show the precinct data just parsed, on first
		// display and after returning from another screen.
		lvPrecincts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}


	@ItemClick(R.id.lvPrecincts)
	void lvPrecinctItemClicked(int pos) {
		progress =  ProgressDialog.show(this, null, "Loading...", true);
		String pName = precinctList.get(pos).getPrecinct();
		// The name is stored in preferences before the request starts, so it is recorded even if
		// the fetch fails.
		preferences.precinctName().put(pName);
		doGetVoters(pos, pName);
	}

	@Background
	void doGetVoters(int pos, String pname) {
		// The request sends the API host, the session id stored in preferences and the precinct
		// name. A null result gets the generic error message, and a response that fails its
		// validity check shows its own response text.
		PrecinctVoters preVoters = restClient.GetPrecinctVoters(app.getApiHost(), preferences.ses_id().get(), pname);

		if (preVoters != null) {
			if (preVoters.isResponseValid())
				precinctVotersReceived(pos, preVoters);
			else showToastError(preVoters);
		} else showToastError(null);

	}

	@UiThread
	void precinctVotersReceived(int pos, PrecinctVoters preVoters) {
		EventSelectPrecinct<PrecinctVoters> esp = new EventSelectPrecinct<>();
		esp.setData(preVoters);

		// Otto delivers the event synchronously, so subscribers run before the progress dialog is
		// dismissed.
		bus.post(esp);
		if(progress != null && progress.isShowing())
			progress.dismiss();
	}

	@UiThread
	void showToastError(ResponseModel responseModel) {
		if (responseModel != null)
			Toast.makeText(getApplicationContext(), responseModel.getResponse_text(), Toast.LENGTH_SHORT).show();
		else {
			Toast.makeText(getApplicationContext(), "There was an error obtaining the precinct.", Toast.LENGTH_SHORT).show();
		}
		if(progress != null && progress.isShowing())
			progress.dismiss();
	}

	@OptionsItem(R.id.action_logout)
	void logout() {
		if (app.hasCachedData()) {
			if (!app.hasConnectivity()) {
				app.showNoConnectivityDialog(this);
			} else {
				bus.post(new EventFlushCache());
				app.showFlushSuccessful(this);
			}
		} else {
			bus.post(new EventLogout().setSource(this));
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		return false;
	}

	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the key, so the hardware back button does nothing on this
			// screen.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Subscribe
	public void onCacheFlushed(EventFlushSuccess efc) {
		// Resets the menu item to its logout title, matching what onResume shows when the app
		// reports no cached data.
		menuItemLogout.setTitle("Log out");
	}

}
