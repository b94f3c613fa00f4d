/*
 * Signs in through the login screen twice. Correct credentials must store the session fields and
 * start MainActivity, and a wrong password must show the server's refusal, store no token and
 * start nothing.
 */
package com.drarovik.timekeeper.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.drarovik.timekeeper.MainActivity;
import com.drarovik.timekeeper.TestSupport;
import com.drarovik.timekeeper.Utils.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends TestSupport {

    @Test
    public void goodCredentialsSaveTheSessionAndOpenHome() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        signIn(login, "secret");

        // The login request runs on a worker thread, so the test waits until finish() has been
        // called before looking at the started activity.
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(36, UserSession.getToken(app).length());
        assertEquals("Company Test", UserSession.getCompany(app));
        assertEquals("kiosk@company.test", UserSession.getCompanyEmail(app));
        assertEquals(4, UserSession.getEmployeeIdDigits(app));
    }

    @Test
    public void wrongPasswordWarnsAndSavesNothing() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        signIn(login, "wrong");

        // The toast is posted from the worker thread through runOnUiThread, so the test polls
        // until one appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Login failed: Unable to log in with provided credentials.", ShadowToast.getTextOfLatestToast());
        // An empty token shows that the failed attempt saved no session.
        assertEquals("", UserSession.getToken(app));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
