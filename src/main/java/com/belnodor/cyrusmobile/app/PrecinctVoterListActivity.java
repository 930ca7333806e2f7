/*
 * Shows the current precinct's voter list and lets the user search it, refresh it from the server,
 * and flush cached data or log out. The list is first filled from voter JSON saved in preferences.
 * A refresh runs the REST call on a background thread and hands the result back to the UI thread,
 * which fills the adapter and posts the data on the event bus. When cached data exists, refresh
 * and the logout item first post a flush event, and the reload waits for onFlushSuccess. The
 * search query is saved to preferences and fed through a hidden text field that filters the
 * adapter after a short delay.
 */
package com.belnodor.cyrusmobile.app;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.PrecinctVoterListAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventPrecinctVotersReceived;
import com.belnodor.cyrusmobile.models.PrecinctVoter;
import com.belnodor.cyrusmobile.models.PrecinctVoters;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.utils.DelayedTextWatcher;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_precinct_voter_list)
@OptionsMenu(R.menu.precinct_voter_search)
public class PrecinctVoterListActivity 
	extends ActionBarActivity
{	
	public static final String TAG = "CYRUS_PRECINCTVOTERLISTACTIVITY";
	
	@ViewById 
	ListView lvPrecinctVoters;
	
	/**
	 * Static so other classes can reach the adapter through getAdapter without holding this
	 * activity.
	 */
	@Bean
	static PrecinctVoterListAdapter adapter;
	
	@Pref
	CyrusPreferences_ preferences;
	
	@App 
	CyrusApplication app;
	
	@Bean
	CyrusEventBus bus;
	
	@RestService
	CyrusRestClient restClient;
	
	@Bean
	CyrusRestErrorHandler restClientErrorHandler;
	
	/**
	 * Static so updateMenuTitle can relabel the item without an instance; it is null until the
	 * options menu has been inflated.
	 */
	@OptionsMenuItem(R.id.action_logout)
	static MenuItem menuItemLogout;
	
	@OptionsMenuItem(R.id.action_refresh)
	MenuItem menuItemRefresh;
	
	/**
	 * Shared by the refresh paths; each path dismisses any dialog still showing before it opens a
	 * new one.
	 */
	ProgressDialog progress;
	
	/**
	 * Scroll state saved in onPause and restored in onResume: the adapter position of the first
	 * visible row and that row's pixel offset from the list top.
	 */
	private int listPosition = 0;
	private int top = 0;
	
	@AfterInject
	void onAfterInject()
	{
		bus.register(this);
		restClient.setRestErrorHandler(restClientErrorHandler);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		if (app.hasCachedData())
		{
			// The menu may not exist yet on the first resume, so the item is checked for null
			// before it is relabelled.
			if (menuItemLogout != null)
				menuItemLogout.setTitle("Flush");
		}
		else
		{
			if (menuItemLogout != null)
				menuItemLogout.setTitle("Log out");
		}
		lvPrecinctVoters.setSelectionFromTop(listPosition, top);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();	
		listPosition = lvPrecinctVoters.getFirstVisiblePosition();
		View v = lvPrecinctVoters.getChildAt(0);
		// An empty list has no child view, so the offset falls back to 0 and the list restores to
		// its top.
		top = (v == null) ? 0 : v.getTop();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		Log.d("cyrus_", "on stop");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		bus.unregister(this);
		Log.d("cyrus_", "on destroy");
	}
	
	@AfterViews
	void onAfterViews()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Gson gson = new Gson();
		// Fills the list straight from the last saved response, so no server call is needed to
		// show it.
		PrecinctVoters prevoters = gson.fromJson(preferences.precinctVoterJSON().get(), PrecinctVoters.class);
		adapter.setPrecinctVoters(Arrays.asList(prevoters.getVoter()));
		lvPrecinctVoters.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// hidden field that receives the search query and filters the list after a short delay
		etBlank = new EditText(this);
		etBlank.addTextChangedListener(new DelayedTextWatcher(500L) {
			@Override
			public void afterTextChangedDelayed(CharSequence s) {
				adapter.getFilter().filter(s);
			}
		});
	}
	
	@OptionsItem(R.id.action_logout)
	void logout()
	{
		// With cached data this item acts as "Flush": it needs connectivity and posts the flush
		// event, and the reload follows in onFlushSuccess. Without cached data it posts a logout
		// event.
		if (app.hasCachedData())
		{
			if (!app.hasConnectivity())
				app.showNoConnectivityDialog(this);
			else
			{
				bus.post(new EventFlushCache());
				app.showFlushSuccessful(this);
			}
		}
		else
		{
			bus.post(new EventLogout().setSource(this));
		}
	}
	
	@OptionsItem(R.id.action_refresh)
	void refreshList()
	{
		flushCache();
	}
	
	@Subscribe
	public void onFlushSuccess(EventFlushSuccess e)
	{
		// The flush has emptied the cache, so the item goes back to "Log out".
		updateMenuTitle(false);
		if (app.hasConnectivity())
		{
			if (progress != null && progress.isShowing())
				progress.dismiss();
			// Any exception from showing the dialog is swallowed, so the voter fetch below still
			// runs.
			try {
				progress = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message));
			} catch (Exception e1) { }
			doGetVoters(preferences.precinctName().get());
		}
	}
	
	@Background
	void doGetVoters(String pname)
	{
		PrecinctVoters preVoters = restClient.GetPrecinctVoters(app.getApiHost(), preferences.ses_id().get(), pname);
		if (preVoters != null && preVoters.isResponseValid())
			onDoGetVotersSuccess(preVoters, false);
		else
			showToastError(preVoters);
	}
	
	@UiThread
	void flushCache()
	{
		if (!app.hasConnectivity())
		{
			app.showNoConnectivityDialog(this);
		}
		else
		{
			if (progress != null && progress.isShowing())
				progress.dismiss();
			// The dialog opens before either branch. On the flush branch it stays open until
			// onFlushSuccess replaces it and the fetch's success or error handler dismisses it.
			progress = ProgressDialog.show(this, null, getResources().getString(R.string.loading_message));
			if (app.hasCachedData())
			{
				bus.post(new EventFlushCache());
				app.showFlushSuccessful(this);
			}
			else
			{
				doGetVoters(preferences.precinctName().get());
			}
		}
	}
	
	@UiThread
	void showToastError(ResponseModel responseModel)
	{
		progress.dismiss();
		// A null response was already reported by the error handler.
		if (responseModel != null)
			Toast.makeText(getApplicationContext(), responseModel.getResponse_text(), Toast.LENGTH_SHORT).show();
	}
	
	@UiThread
	void onDoGetVotersSuccess(
			PrecinctVoters precinctvoters,
			boolean fromCache)
	{
		// Only fresh server data is posted on the bus, so subscribers are not sent data that came
		// from the cache.
		if (!fromCache)
		{
			EventPrecinctVotersReceived<PrecinctVoters> epvr = new EventPrecinctVotersReceived<PrecinctVoters>();
			epvr.setData(precinctvoters);
			bus.post(epvr);
		}
		
		// The array is copied into a new ArrayList, so the adapter gets a list that is separate
		// from the response's array.
		List<PrecinctVoter> pvs = new ArrayList<PrecinctVoter>();
		for (PrecinctVoter prev : precinctvoters.getVoter())
			pvs.add(prev);
		adapter.setPrecinctVoters(pvs);
		
		if (progress != null && progress.isShowing())
		{
			progress.dismiss();
		}
		app.showVoterRefreshSuccessful(this);
	}
	
	/**
	 * Never shown on screen; it exists so DelayedTextWatcher can debounce search text. For
	 * example, typing "smi" quickly filters the adapter once, 500 ms after the last keystroke. It
	 * is created in onAfterViews and used here when the menu is built.
	 */
	private EditText etBlank;
	
	@Override 
	public boolean onCreateOptionsMenu(
			Menu menu)
	{
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView)searchItem.getActionView();
		SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
		
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setQueryHint("Search for voter");
		// A filter saved in preferences is put back into the expanded search box and copied to
		// etBlank, so the list comes back already filtered.
		if (preferences.voterFilter().get().length() > 0)
		{
			searchView.setIconified(false);
			searchView.setQuery(preferences.voterFilter().get(), true);
			etBlank.setText(searchView.getQuery());
		}
		else
		{
			searchView.setIconified(true);
		}
		
		// walk the SearchView's children to reach its text field and recolor it
		LinearLayout linearLayout1 = (LinearLayout)searchView.getChildAt(0);
		LinearLayout linearLayout2 = (LinearLayout)linearLayout1.getChildAt(2);
		LinearLayout linearLayout3 = (LinearLayout)linearLayout2.getChildAt(1);
		AutoCompleteTextView autoComplete = (AutoCompleteTextView)linearLayout3.getChildAt(0);
		autoComplete.setTextColor(getResources().getColor(R.color.cyrustheme_color3));
		
		SearchView.OnQueryTextListener queryTextListener
			= new SearchView.OnQueryTextListener() {
					@Override
					public boolean onQueryTextChange(String query) {
						// Each change is saved as the voter filter so onCreateOptionsMenu can
						// restore it later. Submit only re-filters and does not save.
						preferences.voterFilter().put(query);
						etBlank.setText(query);
						return true;
					}
					
					@Override
					public boolean onQueryTextSubmit(String query) {
						etBlank.setText(query);
						return true;
					}
				};
		searchView.setOnQueryTextListener(queryTextListener);
		return true;
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			// The action bar's up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				break;
		}
		return false;
	}
	
	public static PrecinctVoterListAdapter getAdapter() {
		return adapter;
	}
	
	/**
	 * Static so callers without an instance can relabel the item: true gives "Flush" (cached data
	 * pending) and false gives "Log out".
	 */
	public static void updateMenuTitle(boolean b) {
		if (b) {
			menuItemLogout.setTitle("Flush");
		} else {
			menuItemLogout.setTitle("Log out");
		}
	}
	
}
