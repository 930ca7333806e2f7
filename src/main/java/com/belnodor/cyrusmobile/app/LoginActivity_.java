/*
 * Sets up the login screen. init_ requests a window with no title that fills the screen, sets the
 * injected fields and runs onAfterInject; then onCreate inflates activity_login. The view-change
 * callback binds the user name, password, account and remember fields, sends the button click to
 * onClickLogin, and then calls setup. doLogin hands the parent's login call to a background
 * executor, and its success and failure callbacks are posted to the main looper, so the result is
 * handled on the UI thread. Precinct events reach the parent through a bus subscription declared
 * here.
 */
package com.belnodor.cyrusmobile.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler_;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.events.EventPrecinctsReceived;
import com.belnodor.cyrusmobile.models.Precincts;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Session;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of LoginActivity that requests the window features, injects the beans, sets the layout,
 * binds the views and the click, and runs the @UiThread and @Background methods on their threads.
 */
public final class LoginActivity_
    extends LoginActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Gets this activity as listener during init_ and fires onViewChanged after each
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Tied to the main looper, so callbacks run on the UI thread even when the login worker posts
     * them.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so onAfterInject sees every bean; the views are
        // bound once setContentView has inflated the layout.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Putting back the previous static notifier keeps this instance's registration from
        // carrying over to other components.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_login);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Window features must be requested before any content view is set, which is why this step
        // sits in init_, ahead of setContentView.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        // The same flag is passed as both value and mask, so only the full-screen bit changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        app = CyrusApplication_.getInstance();
        preferences = new CyrusPreferences_(this);
        bus = CyrusEventBus_.getInstance_(this);
        restClientErrorHandler = CyrusRestErrorHandler_.getInstance_(this);
        restClient = new CyrusRestClient_(this);
        // Runs once the four bean fields and the window setup are in place.
        onAfterInject();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Fires the view binding right after inflation; the other overloads do the same.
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
    public void onViewChanged(HasViews hasViews) {
        // These casts do not check for a missing view, so a view absent from the layout leaves its
        // field null.
        button = ((Button) hasViews.findViewById(R.id.button));
        userName = ((EditText) hasViews.findViewById(R.id.etUserName));
        userPassword = ((EditText) hasViews.findViewById(R.id.etPassword));
        userAccount = ((EditText) hasViews.findViewById(R.id.etAccountNumber));
        cRemember = ((CheckBox) hasViews.findViewById(R.id.cbRemember));
        {
            // The button is looked up again for the listener, and the null check skips the binding
            // if the layout lacks it.
            View view = hasViews.findViewById(R.id.button);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LoginActivity_.this.onClickLogin();
                    }
                });
            }
        }
        // On this screen the hook after binding is setup, called only once every field and the
        // click listener are set.
        setup();
    }

    @Subscribe
    @Override
    public void onPrecinctsReceived(EventPrecinctsReceived<Precincts> event) {
        super.onPrecinctsReceived(event);
    }

    @Override
    public void onDoLoginSuccess(final Session session) {
        // Returns at once; the parent's success handling runs later on the UI thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.onDoLoginSuccess(session);
            }
        });
    }

    @Override
    public void onDoLoginFailed(final ResponseModel response) {
        // A failure takes the same route, so both outcomes reach the parent on the UI thread.
        handler_.post(new Runnable() {
            @Override
            public void run() {
                LoginActivity_.super.onDoLoginFailed(response);
            }
        });
    }

    @Override
    public void doLogin(final String userAccountTxt) {
        // Returns straight away; the parent's doLogin runs on a worker thread with the account
        // text captured here.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    LoginActivity_.super.doLogin(userAccountTxt);
                } catch (Throwable e) {
                    // Anything thrown by the login call goes to the default uncaught-exception
                    // handler for the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
