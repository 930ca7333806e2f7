/*
 * Wires HouseholdListActivity into the AndroidAnnotations runtime. init_ injects the beans before
 * the base onCreate runs. The layout, set afterwards, fires onViewChanged, which binds the
 * household list and its item click and then calls onAfterViews. The menu offers logout and
 * refresh, and each is dispatched only when the base class declines the item. doGetHouseholds runs
 * on an executor thread, and its success and failure callbacks, including the fromCache flag, are
 * re-posted to the main looper.
 */
package com.belnodor.cyrusmobile.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.belnodor.cyrusmobile.adapters.HouseholdListAdapter_;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HouseholdListActivity that injects the beans, sets the layout, binds the list and
 * its item click, builds the options menu, and runs the @UiThread and @Background methods on their
 * threads.
 */
public final class HouseholdListActivity_
    extends HouseholdListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Main-looper handler used to bring the fetch results back to the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is current only while init_ and the base onCreate run, so the
        // listener registration is attached to it.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_house_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CyrusApplication_.getInstance();
        bus = CyrusEventBus_.getInstance_(this);
        preferences = new CyrusPreferences_(this);
        // A new adapter is created for each activity instance, bound to this activity as its
        // context.
        adapter = HouseholdListAdapter_.getInstance_(this);
        restClient = new CyrusRestClient_(this);
        restClientErrorHandler = CyrusRestErrorHandler_.getInstance_(this);
        // Called once all six injected fields are assigned.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so whichever variant sets the content, lvHouseholds and its
        // listener are bound.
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
        // Both item fields stay null until this runs, so base-class code must not rely on them
        // earlier.
        getMenuInflater().inflate(R.menu.logout_refresh_menu, menu);
        menuItemLogout = menu.findItem(R.id.action_logout);
        menuItemRefresh = menu.findItem(R.id.action_refresh);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_logout) {
            logout();
            return true;
        }
        // Reached only when the base class returned false. For example, a refresh tap then calls
        // refreshHouseList and returns true.
        if (itemId_ == R.id.action_refresh) {
            refreshHouseList();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lvHouseholds = ((ListView) hasViews.findViewById(R.id.lvHouseholds));
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lvHouseholds));
            if (view != null) {
                view.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the position is passed, and the base method resolves the household
                        // from it.
                        HouseholdListActivity_.this.lvHouseholdsItemClicked(position);
                    }
                });
            }
        }
        onAfterViews();
    }

    /**
     * Re-annotated because Otto registers only the handlers declared on the object's own class.
     */
    @Subscribe
    @Override
    public void onCacheFlushed(EventFlushSuccess efc) {
        super.onCacheFlushed(efc);
    }

    @Override
    public void onDoGetHouseholdsSuccess(final Households households, final boolean fromCache) {
        // Always posted to the main looper, so the base method can update the list even though the
        // fetch ran elsewhere.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HouseholdListActivity_.super.onDoGetHouseholdsSuccess(households, fromCache);
            }
        });
    }

    @Override
    public void onDoGetHouseholdsFailed(final ResponseModel households) {
        // The failure response is handed to the UI thread as is, including when it is null.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HouseholdListActivity_.super.onDoGetHouseholdsFailed(households);
            }
        });
    }

    @Override
    public void doGetHouseholds() {
        // Returns immediately; the base fetch runs later on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HouseholdListActivity_.super.doGetHouseholds();
                } catch (Throwable e) {
                    // Throwables from the fetch are passed to the default uncaught-exception
                    // handler instead of vanishing in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
