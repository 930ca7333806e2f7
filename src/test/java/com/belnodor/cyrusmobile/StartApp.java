/*
 * Starts the server on port 8765, builds the launcher login screen through create, start and
 * resume, and prints its class name and every visible text view under the window's decor view,
 * then stops the server. The walk is depth first; an empty field prints its hint in brackets, and
 * a check box adds its checked state.
 */
package com.belnodor.cyrusmobile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnodor.cyrusmobile.app.LoginActivity_;
import com.belnodor.cyrusmobile.stubs.CyrusStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part only: starts the stand-in server, the application and its launcher screen under
 * Robolectric, and prints what that screen shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        CyrusStubServer server = CyrusStubServer.start(8765);
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        System.out.println("Screen: " + login.getClass().getSimpleName());
        print(login.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // A hidden view's own text is skipped, but the check below still descends into any group,
        // so visible children of a hidden group are printed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so an unfilled field still shows what it asks
            // for.
            String shown = text.getText().length() > 0 ? text.getText().toString() : "[" + text.getHint() + "]";
            System.out.println("  " + view.getClass().getSimpleName() + ": " + shown
                    + (view instanceof CheckBox ? (((CheckBox) view).isChecked() ? " (checked)" : " (unchecked)") : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
