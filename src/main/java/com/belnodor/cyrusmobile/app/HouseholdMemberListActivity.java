/*
 * Shows the voters of one household, passed in as JSON, and lets the user survey a single voter,
 * survey the whole household, record a visit result, or finish. onAfterViews parses the household
 * from the intent. Each onResume then re-reads the stored households and swaps in the matching
 * copy, so survey progress made elsewhere shows up on return. Choices go out as bus events or by
 * starting the disposition screen. The menu item switches between flushing cached data and logging
 * out, and a flush-success event resets it.
 */
package com.belnodor.cyrusmobile.app;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.VoterListAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventFlushCache;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventLogout;
import com.belnodor.cyrusmobile.events.EventSelectSurveyCandidate;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.Surveys;
import com.belnodor.cyrusmobile.models.Voter;
import com.belnodor.cyrusmobile.views.SurveyPreviewView;
import com.belnodor.cyrusmobile.views.SurveyPreviewView_;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_household_members)
@OptionsMenu({R.menu.simple_logout_menu})
public class HouseholdMemberListActivity extends ActionBarActivity {
	public static final String TAG = "CYRUS_HOUSEHOLDMEMBERACTIVITY";

	@App
	CyrusApplication app;
	@Bean
	CyrusEventBus bus;
	@Bean
	VoterListAdapter adapter;
	@Pref
	CyrusPreferences_ prefs;
	@RestService
	CyrusRestClient restClient;
	@Bean
	CyrusRestErrorHandler restClientErrorHandler;
	// Filled only once the options menu exists, so it can still be null during the first onResume,
	// which is why the title updates there check for null.
	@OptionsMenuItem(R.id.action_logout)
	MenuItem menuItemLogout;

	@ViewById
	ListView lvVoters;
	@ViewById
	Button btnCompleteAsHousehold;
	@ViewById
	Button btnSelectVisitResult;
	@ViewById
	Button btnFinishWithHousehold;

	// Parsed from the intent extra in onAfterViews; onResume and the click handlers read it,
	// relying on that setup having run first.
	private Household household;

	@AfterInject
	void onAfterInject() {
		// Registered here and unregistered in onDestroy, so this subscriber keeps receiving bus
		// events while the activity is paused or stopped.
		bus.register(this);
		restClient.setRestErrorHandler(restClientErrorHandler);
	}

	@Override public void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	@Override public void onResume() {
		super.onResume();
		if (app.hasCachedData()) {
			if (menuItemLogout != null)
				menuItemLogout.setTitle("Flush");
		} else {
			if (menuItemLogout != null)
				menuItemLogout.setTitle("Log out");
		}

		// The household list is stored as JSON in preferences and reparsed on every resume; it is
		// matched to this screen's household by the address field, not by object identity.
		Households households = new Gson().fromJson(prefs.householdJSON().get(), Households.class);
		for (Household h : households.getHousehold()) {
			if (h.getAddr_hhold().equals(this.household.getAddr_hhold())) {
				// Once the stored household is marked surveyed, the finish button replaces the
				// visit-result button; nothing in this activity switches them back.
				if (h.hasBeenSurveyed()) {
					btnFinishWithHousehold.setVisibility(View.VISIBLE);
					btnSelectVisitResult.setVisibility(View.GONE);
				}
				adapter.setHousehold(h);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@AfterViews
	void onAfterViews() {
		Intent i = getIntent();
		household = new Gson().fromJson(i.getStringExtra("household"), Household.class);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(household.getFamily_name());

		adapter.setHousehold(household);
		lvVoters.setAdapter(adapter);
	}

	@Click(R.id.btnCompleteAsHousehold)
	void onSelectCompleteAsHousehold() {
		EventSelectSurveyCandidate esc = new EventSelectSurveyCandidate();
		esc.setVoter(false);
		esc.setId(household.getAddr_hhold());
		// The id is the household address and the voter flag is false, which lets a subscriber
		// tell a household survey from a single-voter one.
		bus.post(esc);
		finish();
	}

	@Click(R.id.btnSelectVisitResult)
	void onSelectNegativeDisposition() {
		Intent i = new Intent(this, DispositionActivity_.class);
		// Calling finish() after starting the disposition screen keeps this screen out of the back
		// stack.
		i.putExtra("household", new Gson().toJson(household, Household.class));
		startActivity(i);
		finish();
	}

	@Click(R.id.btnFinishWithHousehold)
	void onSelectFinishedWithHouse() {
		finish();
	}

	@ItemClick(R.id.lvVoters)
	void onSelectVoter(int pos) {
		EventSelectSurveyCandidate esc = new EventSelectSurveyCandidate();
		esc.setVoter(true);
		// The list position indexes the voter array of the household read from the intent, not the
		// copy refreshed in onResume.
		esc.setId(household.getVoter()[pos].getVoter_id());
		bus.post(esc);
	}

	@Click({R.id.btnPreviewSurvey, R.id.btnPreviewSurvey2})
	void previewSurvey() {
		Surveys surveys = new Gson().fromJson(prefs.surveyJSON().get(), Surveys.class);
		Households householdsCompleted = new Gson().fromJson(prefs.householdJSON().get(), Households.class);
		for (Household h : householdsCompleted.getHousehold()) {
			for (Voter v : h.getVoter()) {
				v.setVisit_id(1);
			}
		}

		SurveyPreviewView spv = SurveyPreviewView_.build(this);
		spv.bind(surveys);
		spv.show();
	}

	@OptionsItem(R.id.action_logout)
	void logout() {
		if (app.hasCachedData()) {
			if (!app.hasConnectivity()) {
				app.showNoConnectivityDialog(this);
			} else {
				bus.post(new EventFlushCache());
				// The success dialog is shown right after posting, without waiting for
				// EventFlushSuccess to arrive.
				app.showFlushSuccessful(this);
			}
		} else {
			bus.post(new EventLogout().setSource(this));
		}
	}

	@Subscribe
	public void onCacheFlushed(EventFlushSuccess efc) {
		menuItemLogout.setTitle("Log out");
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// Returning false leaves the logout item to the @OptionsItem handler.
		return false;
	}
}
