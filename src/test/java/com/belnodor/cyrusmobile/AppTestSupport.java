package com.belnodor.cyrusmobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belnodor.cyrusmobile.app.CyrusApplication;
import com.belnodor.cyrusmobile.app.CyrusApplication_;
import com.belnodor.cyrusmobile.app.LoginActivity_;
import com.belnodor.cyrusmobile.events.CyrusEventAggregator;
import com.belnodor.cyrusmobile.events.CyrusEventBus_;
import com.belnodor.cyrusmobile.stubs.CyrusStubServer;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs each test against a fresh canvassing stand-in on the port the app's settings name. Afterwards
 * it stops the test's upkeep timers and lets its background requests finish before the stand-in
 * stops, so none fails into the next test's start, and drops the shared bus, so one test's screens
 * don't receive the next test's events. A background task that throws, which would end the app on a
 * device, fails the test.
 */
public abstract class AppTestSupport {
    protected CyrusStubServer server;
    protected CyrusApplication_ app;
    private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        server = CyrusStubServer.start(8765);
        System.setProperty("cyrus.directions.url", "http://localhost:8765");
        app = (CyrusApplication_) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception {
        Field aggregator = CyrusApplication.class.getDeclaredField("eventAggregator");
        aggregator.setAccessible(true);
        Method cancelTimers = CyrusEventAggregator.class.getDeclaredMethod("cancelTimers");
        cancelTimers.setAccessible(true);
        cancelTimers.invoke(aggregator.get(app));
        final ThreadPoolExecutor background = (ThreadPoolExecutor) BackgroundExecutor.DEFAULT_EXECUTOR;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return background.getActiveCount() == 0 && background.getQueue().isEmpty()
                        && shadowOf(Looper.getMainLooper()).isIdle();
            }
        });
        server.stop();
        Field instance = CyrusEventBus_.class.getDeclaredField("instance_");
        instance.setAccessible(true);
        instance.set(null, null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        if (!crashes.isEmpty()) {
            throw new AssertionError("a background task threw", crashes.get(0));
        }
    }

    protected void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Runs the main looper until the condition holds, letting background work finish meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts the screen that the app asked to start last, as the host would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T startNext(Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(app).getNextStartedActivity();
                return next[0] != null;
            }
        });
        if (!type.getName().equals(next[0].getComponent().getClassName())) {
            fail("started " + next[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** Logs in through the login screen as a person would. */
    protected LoginActivity_ login(String user, String password, String account) throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((android.widget.EditText) login.findViewById(com.belnodor.cyrusmobile.android.R.id.etUserName)).setText(user);
        ((android.widget.EditText) login.findViewById(com.belnodor.cyrusmobile.android.R.id.etPassword)).setText(password);
        ((android.widget.EditText) login.findViewById(com.belnodor.cyrusmobile.android.R.id.etAccountNumber)).setText(account);
        login.findViewById(com.belnodor.cyrusmobile.android.R.id.button).performClick();
        return login;
    }
}
