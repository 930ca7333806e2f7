/*
 * Wires DirectionsActivity into the AndroidAnnotations runtime. onCreate installs a per-instance
 * view notifier, injects dependencies through init_, runs the base onCreate, restores the previous
 * notifier and only then inflates the layout. The setContentView call fires onViewChanged, which
 * binds the views and listeners before onAfterViews runs. doGetDirections runs the base fetch on
 * an executor thread, and its success and failure callbacks are re-posted to the main looper
 * through handler_. Menu selection and the Otto cache-flush event are passed to the base class.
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
import android.widget.TabHost;

import com.belnodor.cyrusmobile.adapters.DirectionsStepAdapter_;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler_;
import com.belnodor.cyrusmobile.data.GoogleRestClient_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.models.google.Routes;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of DirectionsActivity that injects the beans and rest clients, sets the layout, binds
 * the views, the clicks and the item click, builds the options menu, and runs the @UiThread
 * and @Background methods on their threads.
 */
public final class DirectionsActivity_
    extends DirectionsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener that init_ registers; calling notifyViewChanged on it reaches
     * onViewChanged in this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted callback runs on the UI thread even when it is
     * called from the executor thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only for the span of init_ and the base onCreate, so the
        // registerOnViewChangedListener call in init_ attaches to this instance's notifier and not
        // to whichever one was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Injection comes first, so fields such as bus and restClient are set, and onAfterInject
        // has run, by the time the base onCreate executes.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Runs after the previous notifier is restored; the overridden setContentView notifies
        // onViewChangedNotifier_ directly, so view binding still happens here.
        setContentView(R.layout.activity_directions);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restErrorHandler = CyrusRestErrorHandler_.getInstance_(this);
        googleRestClient = new GoogleRestClient_(this);
        restClient = new CyrusRestClient_(this);
        app = CyrusApplication_.getInstance();
        restClientErrorHandler = CyrusRestErrorHandler_.getInstance_(this);
        adapter = DirectionsStepAdapter_.getInstance_(this);
        bus = CyrusEventBus_.getInstance_(this);
        // Called last, once every field above has been assigned, so it can use any of them.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies, so views are bound whichever variant is used, and
        // inflating another layout binds the fields again.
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
        getMenuInflater().inflate(R.menu.map_fragment_menu, menu);
        // Both item fields stay null until the menu is created, so base-class code that reads them
        // earlier has to allow for null.
        menuItemLogout = menu.findItem(R.id.action_logout);
        menuItemToggleSatellite = menu.findItem(R.id.action_toggle_satellite);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class gets the first chance; only when it returns false are logout and the
        // satellite toggle dispatched here, and any other id returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_logout) {
            logout();
            return true;
        }
        if (itemId_ == R.id.action_toggle_satellite) {
            toggleSatellite();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The fields are assigned even when findViewById returns null, but each listener below is
        // attached only when its view exists.
        lvDirections = ((ListView) hasViews.findViewById(R.id.lvDirections));
        tabHost = ((TabHost) hasViews.findViewById(R.id.tabHost));
        {
            View view = hasViews.findViewById(R.id.btn_arrive);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DirectionsActivity_.this.onClickBtnArrive();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btn_refresh);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DirectionsActivity_.this.onClickRefresh();
                    }
                });
            }
        }
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lvDirections));
            if (view != null) {
                view.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the row position is passed, so the base method has to map it back
                        // to a step.
                        DirectionsActivity_.this.onClickDirectionStep(position);
                    }
                });
            }
        }
        // Called after all bindings, so the base setup finds lvDirections, tabHost and the
        // listeners already in place.
        onAfterViews();
    }

    @Subscribe
    @Override
    public void onCacheFlushed(EventFlushSuccess efc) {
        super.onCacheFlushed(efc);
    }

    @Override
    public void onDoGetDirectionsSuccess(final Routes routes) {
        // The callback is always posted and never run inline, so even a call made on the UI thread
        // runs after the current message.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                DirectionsActivity_.super.onDoGetDirectionsSuccess(routes);
            }
        });
    }

    @Override
    public void onDoGetDirectionsFailed(final Routes routes) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                DirectionsActivity_.super.onDoGetDirectionsFailed(routes);
            }
        });
    }

    @Override
    public void doGetDirections(final String origin, final String destination) {
        // Returns at once; the base fetch runs later on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    DirectionsActivity_.super.doGetDirections(origin, destination);
                } catch (Throwable e) {
                    // A throwable from the fetch is handed to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
