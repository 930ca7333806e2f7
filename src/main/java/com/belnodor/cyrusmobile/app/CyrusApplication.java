package com.belnodor.cyrusmobile.app;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.Toast;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.events.CyrusEventAggregator;
import com.belnodor.cyrusmobile.events.CyrusEventBus;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.res.StringRes;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The application: holds the shared bus and the event aggregator, picks the API host, and answers
 * the questions every screen asks (connectivity, cached data, location, device id, time).
 */
@EApplication
public class CyrusApplication extends Application {

	@Pref
	CyrusPreferences_ preferences;
	@StringRes(R.string.test_api)
	String testApi;
	@StringRes(R.string.prod_api)
	String prodApi;
	@Bean
	CyrusEventBus bus;
	@Bean
	CyrusEventAggregator eventAggregator;
	@RestService
	CyrusRestClient cyrusRestClient;

	boolean usingTestAPI = false;

	/**
	 * Accounts starting with "000" use the test host; LoginActivity sets this before each login.
	 */
	public void setUsingTestAPI(boolean usingTestAPI) {
		this.usingTestAPI = usingTestAPI;
	}

	public String getApiHost() {
		return usingTestAPI ? testApi : prodApi;
	}

	public boolean hasConnectivity() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True while any of the caches that a flush sends holds something.
	 */
	public boolean hasCachedData() {
		return preferences.dispositionCache().exists()
				|| preferences.surveyCache().exists()
				|| preferences.precinctVoterStatus().exists();
	}

	/**
	 * The most recent fix among the enabled providers, or null without one.
	 */
	public Location getLastKnownLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}

	public String getDeviceID() {
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The time in the form the server takes, date and time joined with "%", e.g.
	 * "2020-01-05%14:03:09".
	 */
	public String getTimestamp() {
		Calendar c = Calendar.getInstance();
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + "%"
				+ new SimpleDateFormat("HH:mm:ss").format(c.getTime());
	}

	public void showNoConnectivityDialog(Context context) {
		showNoConnectivityDialog(context, "The application currently has no connectivity.");
	}

	public void showNoConnectivityDialog(Context context, String message) {
		new AlertDialog.Builder(context)
				.setTitle("No Internet Connection!")
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	public void showNoGPSDialog(Context context) {
		new AlertDialog.Builder(context)
				.setTitle("No GPS Location")
				.setMessage("Your location is not known yet, so directions can't be given.")
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Called right after a flush, which keeps whatever the server did not accept; the failed posts
	 * report themselves.
	 */
	public void showFlushSuccessful(Context context) {
		if (!hasCachedData())
			Toast.makeText(context, "Cached data sent.", Toast.LENGTH_SHORT).show();
	}

	@UiThread
	public void showVoterRefreshSuccessful(Context context) {
		Toast.makeText(context, "Voter list refreshed.", Toast.LENGTH_SHORT).show();
	}
}
