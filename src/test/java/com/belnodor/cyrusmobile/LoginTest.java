/*
 * Logs in as a canvasser through the login screen and checks what the app keeps: the session and
 * disposition data in preferences, a user type of "0", the request seen by the stub server, and an
 * HTTP log with the password masked.
 */
package com.belnodor.cyrusmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.app.HouseGroupListActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {
    @Test
    public void logsInAgainstTheStandIn() throws Exception {
        login("canvasser", "walk123", "000123");
        final CyrusPreferences_ prefs = new CyrusPreferences_(app);
        // Saving follows a background request, so the test waits until both preferences exist.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return prefs.ses_id().exists() && prefs.dispositionJSON().exists();
            }
        });
        assertEquals("0", prefs.userType().get());
        assertTrue(server.log.contains("test authenticate"));
        // The first logged request must show the password as *** and no log line for that tag may
        // contain it.
        assertTrue(ShadowLog.getLogsForTag("CYRUS_HTTP").get(0).msg.contains("username=canvasser&password=***&"));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CYRUS_HTTP")) {
            assertFalse(item.msg, item.msg.contains("walk123"));
        }
        startNext(HouseGroupListActivity_.class);
    }
}
