/*
 * Sets up the precinct voter list screen. The injected fields are set and onAfterInject runs, then
 * inflating activity_precinct_voter_list binds lvPrecinctVoters before onAfterViews. The menu has
 * logout and refresh items, which call logout and refreshList when the parent does not handle the
 * click. doGetVoters runs the parent's fetch for a precinct name on a background executor.
 * flushCache, showToastError and onDoGetVotersSuccess are posted to the main looper, so their
 * parent bodies run on the UI thread. A flush-success event from the bus reaches the parent's
 * onFlushSuccess.
 */
package com.belnodor.cyrusmobile.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListView;

import com.belnodor.cyrusmobile.adapters.PrecinctVoterListAdapter_;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.models.PrecinctVoters;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of PrecinctVoterListActivity that injects the beans (the adapter into the parent's
 * static field), sets the layout, binds the list, inflates the options menu before the parent's
 * onCreateOptionsMenu reads it, and runs the @UiThread and @Background methods on their threads.
 */
public final class PrecinctVoterListActivity_
    extends PrecinctVoterListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Gets this activity as listener during init_ and fires onViewChanged after each
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so all three posted callbacks below run on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is replaced only around init_, so the registration reaches this
        // instance's notifier; the next steps restore the previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means the injected beans and onAfterInject are ready when
        // the list is bound.
        setContentView(R.layout.activity_precinct_voter_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        adapter = PrecinctVoterListAdapter_.getInstance_(this);
        preferences = new CyrusPreferences_(this);
        app = CyrusApplication_.getInstance();
        bus = CyrusEventBus_.getInstance_(this);
        restClient = new CyrusRestClient_(this);
        restClientErrorHandler = CyrusRestErrorHandler_.getInstance_(this);
        // Runs only after all six bean fields have been assigned.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifies listeners right after inflation so lvPrecinctVoters is bound before
        // setContentView returns; the other overloads match.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.precinct_voter_search, menu);
        // Both items are cached before the parent's menu code runs, so that code can read them.
        menuItemLogout = menu.findItem(R.id.action_logout);
        menuItemRefresh = menu.findItem(R.id.action_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The parent handles the click first; this code then checks logout, then refresh, and any
        // other id returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_logout) {
            logout();
            return true;
        }
        if (itemId_ == R.id.action_refresh) {
            refreshList();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The list field is cast without a check, so it is null when the layout has no such view.
        lvPrecinctVoters = ((ListView) hasViews.findViewById(R.id.lvPrecinctVoters));
        // Runs after the list field is set, so the parent's setup can use it.
        onAfterViews();
    }

    @Subscribe
    @Override
    public void onFlushSuccess(EventFlushSuccess e) {
        super.onFlushSuccess(e);
    }

    @Override
    public void flushCache() {
        // Even a call made on the UI thread is deferred: the parent's flushCache runs on a later
        // pass of the main looper, after this method returns.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                PrecinctVoterListActivity_.super.flushCache();
            }
        });
    }

    @Override
    public void showToastError(final ResponseModel responseModel) {
        // Error toasts are posted to the UI thread so the parent can show them when a worker
        // reports the error.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                PrecinctVoterListActivity_.super.showToastError(responseModel);
            }
        });
    }

    @Override
    public void onDoGetVotersSuccess(final PrecinctVoters precinctvoters, final boolean fromCache) {
        // The fromCache flag is passed through unchanged, so the parent can tell whether the
        // voters came from the cache or a fresh fetch.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                PrecinctVoterListActivity_.super.onDoGetVotersSuccess(precinctvoters, fromCache);
            }
        });
    }

    @Override
    public void doGetVoters(final String pname) {
        // Returns at once; the parent's fetch for the named precinct runs on a worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PrecinctVoterListActivity_.super.doGetVoters(pname);
                } catch (Throwable e) {
                    // Anything thrown by the fetch goes to the default uncaught-exception handler
                    // for the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
