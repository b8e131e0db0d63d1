/*
 * Robolectric tests of the login screen. Each test goes through login(), which fills the user,
 * password and remember fields and presses the login button. It then checks which screen was
 * started, the toast shown, whether the login screen finishes and what the default shared
 * preferences hold. User "1" with password "demo" logs in, and any other password is refused.
 */
package com.jaldetra.fundwinbroker;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {

    /**
     * Starts a fresh LoginActivity, fills it and clicks login. It returns the same screen so the
     * caller can inspect what the click caused.
     */
    private LoginActivity login(String user, String password, boolean remember) {
        LoginActivity screen = start(LoginActivity.class);
        ((EditText) screen.findViewById(R.id.editText)).setText(user);
        ((EditText) screen.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) screen.findViewById(R.id.checkBox2)).setChecked(remember);
        click(screen.findViewById(R.id.button2));
        return screen;
    }

    @Test
    public void theDemoUserIsRememberedWithoutThePasswordAndChoosesACompany() {
        // as an earlier version left it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("loginpassword", "demo").commit();
        // Because a password was stored before this login, the last assertion shows that a
        // remembered login deletes it, not just that it never writes one.
        LoginActivity screen = login("1", "demo", true);
        Intent next = nextStarted(screen);
        assertEquals(companyandyear.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertEquals(1, universal.userid);
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(screen);
        // The user is stored as an int, so it is read with getInt. The default of 0 makes a
        // missing key fail the check instead of passing.
        assertEquals(1, saved.getInt("loginusername", 0));
        assertFalse(saved.contains("loginpassword"));
    }

    @Test
    public void aWrongPasswordStaysWithoutSavingAnything() {
        LoginActivity screen = login("1", "wrong", true);
        assertEquals("INVALID USERNAME OR PASSWORD", latestToast());
        assertNull(nextStarted(screen));
        assertFalse(screen.isFinishing());
        // The remember box was checked here, so this shows that a failed login writes nothing even
        // when asked to remember.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(screen).contains("loginusername"));
    }

    @Test
    public void anUnreachableServerIsReported() {
        // The current URL is kept so the finally block can put it back for later tests.
        String url = System.getProperty("fundwin.db.url");
        // Points the app at a database address that cannot be reached, so the connection made
        // during login fails.
        System.setProperty("fundwin.db.url", "jdbc:sqlserverstandin://localhost:1/none?user=postgres");
        try {
            LoginActivity screen = login("1", "demo", false);
            assertEquals("Could Not Connect to Server", latestToast());
            assertNull(nextStarted(screen));
        } finally {
            System.setProperty("fundwin.db.url", url);
        }
    }
}
