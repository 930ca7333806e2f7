/*
 * Wires HouseGroupListActivity into the AndroidAnnotations runtime. Dependencies are injected in
 * init_ before the base onCreate runs. The layout, set afterwards, triggers onViewChanged, which
 * binds the walklist ListView and its item click and then runs onAfterViews. doGetWalklists runs
 * the base fetch on an executor thread, and its success and failure callbacks are posted back to
 * the main looper; the success path carries a flag that says whether the data came from the cache.
 * Two Otto handlers, for walklist selection and for cache flush, are declared again so that the
 * bus finds them.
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

import com.belnodor.cyrusmobile.adapters.HouseGroupListAdapter_;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.belnodor.cyrusmobile.events.EventSelectWalklist;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Walklist;
import com.belnodor.cyrusmobile.models.Walklists;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HouseGroupListActivity that injects the beans, sets the layout, binds the list and
 * its item click, builds the options menu, and runs the @UiThread and @Background methods on their
 * threads.
 */
public final class HouseGroupListActivity_
    extends HouseGroupListActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * This handler runs on the main looper and moves the result callbacks off the fetch thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap lasts only through init_ and the base onCreate, so this activity's listener
        // registers on its own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // By this point all six fields set in init_ are assigned and onAfterInject has run.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the notifier is restored; the override of setContentView still
        // notifies onViewChangedNotifier_, so the views get bound.
        setContentView(R.layout.activity_house_group_list);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CyrusApplication_.getInstance();
        bus = CyrusEventBus_.getInstance_(this);
        restClientErrorHandler = CyrusRestErrorHandler_.getInstance_(this);
        preferences = new CyrusPreferences_(this);
        restClient = new CyrusRestClient_(this);
        adapter = HouseGroupListAdapter_.getInstance_(this);
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every overload notifies, so a layout set by any variant rebinds lvHouseGroup and its
        // listener.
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
        getMenuInflater().inflate(R.menu.simple_logout_menu, menu);
        // menuItemLogout stays null until the menu is built.
        menuItemLogout = menu.findItem(R.id.action_logout);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class is asked first; only logout is handled here, and any other unhandled id
        // returns false.
        boolean handled = super.onOptionsItemSelected(item);
        if (handled) {
            return true;
        }
        int itemId_ = item.getItemId();
        if (itemId_ == R.id.action_logout) {
            logout();
            return true;
        }
        return false;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        lvHouseGroup = ((ListView) hasViews.findViewById(R.id.lvHouseGroup));
        {
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lvHouseGroup));
            if (view != null) {
                view.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Unlike the other list screens, this passes the item itself. The
                        // adapter's getItem result is cast to Walklist, so the adapter must hold
                        // Walklist items or the click throws ClassCastException.
                        HouseGroupListActivity_.this.lvHouseGroupItemClicked(((Walklist) parent.getAdapter().getItem(position)));
                    }
                });
            }
        }
        // Runs after the list and its listener are bound.
        onAfterViews();
    }

    @Subscribe
    @Override
    public void onSelectWalklist(EventSelectWalklist esw) {
        super.onSelectWalklist(esw);
    }

    @Subscribe
    @Override
    public void onCacheFlushed(EventFlushSuccess efc) {
        super.onCacheFlushed(efc);
    }

    @Override
    public void onDoGetWalklistsSuccess(final Walklists walklists, final boolean fromCache) {
        // The callback is always posted, never run inline; fromCache travels unchanged with the
        // data to the UI thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HouseGroupListActivity_.super.onDoGetWalklistsSuccess(walklists, fromCache);
            }
        });
    }

    @Override
    public void onDoGetWalklistsFailed(final ResponseModel response) {
        // A failed fetch also lands on the UI thread, where the base method may touch views.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                HouseGroupListActivity_.super.onDoGetWalklistsFailed(response);
            }
        });
    }

    @Override
    public void doGetWalklists() {
        // Returns at once; the base method runs later on an executor thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    HouseGroupListActivity_.super.doGetWalklists();
                } catch (Throwable e) {
                    // A throwable from the fetch goes to the default uncaught-exception handler
                    // rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
