/*
 * Sets up the application: it publishes itself as the static instance and creates the preferences,
 * the API strings, the event bus, the aggregator and the REST client. It also routes voter-refresh
 * messages onto the main thread.
 */
package com.belnodor.cyrusmobile.app;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.events.CyrusEventAggregator_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;

public final class CyrusApplication_
    extends CyrusApplication
{
	private static CyrusApplication INSTANCE_;
	private Handler handler_ = new Handler(Looper.getMainLooper());

	public static CyrusApplication getInstance() {
		return INSTANCE_;
	}

	public static void setForTesting(CyrusApplication app) {
		INSTANCE_ = app;
	}

	@Override
	public void onCreate() {
		// Set before init_ and super.onCreate, so getInstance already returns this app while they
		// run.
		INSTANCE_ = this;
		init_();

		super.onCreate();
	}

	private void init_() {
		preferences = new CyrusPreferences_(this);
		Resources resources_ = this.getResources();
		testApi = resources_.getString(R.string.test_api);
		prodApi = resources_.getString(R.string.prod_api);
		bus = CyrusEventBus_.getInstance_(this);
		eventAggregator = CyrusEventAggregator_.getInstance_(this);
		cyrusRestClient = new CyrusRestClient_(this);
	}

	@Override
	public void showVoterRefreshSuccessful(final Context context) {
		Thread currentThread = Thread.currentThread();
		Looper mainLooper = Looper.getMainLooper();
		Thread mainThread = mainLooper.getThread();
		// On the main thread the message is shown at once. From any other thread it is posted to
		// the main looper and runs later, after this call has returned.
		if (currentThread == mainThread) {
			super.showVoterRefreshSuccessful(context);
		} else {
			handler_.post(new Runnable() {
				@Override
				public void run() {
					CyrusApplication_.super.showVoterRefreshSuccessful(context);
				}
			});
		}
	}
}
