/*
 * Sets up the household member screen. onCreate fills the injected fields, including the voter
 * list adapter, runs onAfterInject, then inflates activity_household_members, which fires
 * onViewChanged. That callback fills the list and button fields and attaches click handlers that
 * call the parent's action methods. It also maps a row tap to onSelectVoter with the row position,
 * then calls onAfterViews. The options menu holds only a logout item, which is used when the
 * parent does not handle the click. No work is moved between threads in this class; each handler
 * runs on the thread Android calls it on.
 */
package com.belnodor.cyrusmobile.app;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import com.belnodor.cyrusmobile.adapters.VoterListAdapter_;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventFlushSuccess;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of HouseholdMemberListActivity that injects the beans, sets the layout, binds the views,
 * the clicks and the item click, and builds the options menu.
 */
public final class HouseholdMemberListActivity_
    extends HouseholdMemberListActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Gets this activity as listener in init_ and fires onViewChanged after each setContentView
     * overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static slot is swapped only while init_ runs, so registration goes to this
        // instance's notifier; the previous notifier is restored before the layout is set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating after super.onCreate means onAfterInject has already run by the time the views
        // are bound.
        setContentView(R.layout.activity_household_members);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = CyrusApplication_.getInstance();
        bus = CyrusEventBus_.getInstance_(this);
        adapter = VoterListAdapter_.getInstance_(this);
        prefs = new CyrusPreferences_(this);
        restClient = new CyrusRestClient_(this);
        restClientErrorHandler = CyrusRestErrorHandler_.getInstance_(this);
        // Called only after all six bean fields are assigned.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Triggers view binding synchronously, so the fields are set by the time setContentView
        // returns; the overloads below do the same.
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
        // The logout item is stored before the parent's menu code runs.
        menuItemLogout = menu.findItem(R.id.action_logout);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // If the parent returns true, that ends it; otherwise only the logout id is handled and
        // any other id returns false.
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
        // Fields are cast straight from findViewById, so a view missing from the layout leaves its
        // field null.
        lvVoters = ((ListView) hasViews.findViewById(R.id.lvVoters));
        btnCompleteAsHousehold = ((Button) hasViews.findViewById(R.id.btnCompleteAsHousehold));
        btnSelectVisitResult = ((Button) hasViews.findViewById(R.id.btnSelectVisitResult));
        btnFinishWithHousehold = ((Button) hasViews.findViewById(R.id.btnFinishWithHousehold));
        {
            // The button is looked up again for its listener, and the null check skips the binding
            // when the layout lacks the view.
            View view = hasViews.findViewById(R.id.btnCompleteAsHousehold);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HouseholdMemberListActivity_.this.onSelectCompleteAsHousehold();
                    }
                });
            }
        }
        {
            // The visit-result button leads to the negative-disposition handler, not to a method
            // named after the button.
            View view = hasViews.findViewById(R.id.btnSelectVisitResult);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HouseholdMemberListActivity_.this.onSelectNegativeDisposition();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnFinishWithHousehold);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HouseholdMemberListActivity_.this.onSelectFinishedWithHouse();
                    }
                });
            }
        }
        {
            // btnPreviewSurvey has no field; this button and btnPreviewSurvey2 below both call the
            // same previewSurvey method.
            View view = hasViews.findViewById(R.id.btnPreviewSurvey);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HouseholdMemberListActivity_.this.previewSurvey();
                    }
                });
            }
        }
        {
            View view = hasViews.findViewById(R.id.btnPreviewSurvey2);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HouseholdMemberListActivity_.this.previewSurvey();
                    }
                });
            }
        }
        {
            // The same list is fetched again as an AdapterView so the item listener can be
            // attached.
            AdapterView<?> view = ((AdapterView<?>) hasViews.findViewById(R.id.lvVoters));
            if (view != null) {
                view.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Only the row position is passed on; the tapped view and the row id are
                        // dropped, so tapping the third row calls onSelectVoter(2).
                        HouseholdMemberListActivity_.this.onSelectVoter(position);
                    }
                });
            }
        }
        // Runs after every field and listener is set, so the parent's setup can rely on them.
        onAfterViews();
    }

    @Subscribe
    @Override
    public void onCacheFlushed(EventFlushSuccess efc) {
        super.onCacheFlushed(efc);
    }

}
