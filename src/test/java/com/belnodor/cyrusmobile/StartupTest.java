/*
 * Checks that the package's launch intent opens the login screen, and that a fresh login screen
 * has the user name, password and account fields, an unchecked Remember box and a button labelled
 * Login.
 */
package com.belnodor.cyrusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;

import org.robolectric.RuntimeEnvironment;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.CyrusApplication_;
import com.belnodor.cyrusmobile.app.LoginActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void startsOnTheLoginScreen() {
        // The cast fails if the running application is not CyrusApplication_.
        CyrusApplication_ app = (CyrusApplication_) RuntimeEnvironment.getApplication();
        // The package manager resolves the launcher activity declared for this package.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity_.class.getName(), launch.getComponent().getClassName());
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        assertNotNull(login.findViewById(R.id.etUserName));
        assertNotNull(login.findViewById(R.id.etPassword));
        assertNotNull(login.findViewById(R.id.etAccountNumber));
        assertEquals(false, ((CheckBox) login.findViewById(R.id.cbRemember)).isChecked());
        assertEquals("Login", ((Button) login.findViewById(R.id.button)).getText().toString());
    }
}
