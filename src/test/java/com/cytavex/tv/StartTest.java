/*
 * Robolectric tests of what the main activity shows and clears at start, on a TV-sized landscape
 * screen with ApexApp as the application. A start with nothing set up by the test must put the
 * login fragment in the container and show every listed form view. A playlist that was signed in,
 * synced and then signed out must have its stored catalogue rows removed once the activity starts
 * again.
 */
package com.cytavex.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.data2.PlaylistStore;
import app.login.LoginFragment;

import com.cytavex.tv.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApexApp.class, qualifiers = "w960dp-h540dp-land-television-mdpi")
public class StartTest {

    @Test
    public void withoutPlaylistTheLoginFormShows() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(shown instanceof LoginFragment);
        for (String name : new String[] {"inputName", "inputServer", "inputUsername", "inputPassword", "btnLogin", "btnPair", "language"}) {
            // Views are found by resource name at runtime, so an id that does not exist gives no
            // view and assertNotNull fails with that name as its message.
            View view = activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
            assertNotNull(name, view);
            assertEquals(name, View.VISIBLE, view.getVisibility());
        }
    }

    @Test
    public void aSignedOutPlaylistsCatalogueIsClearedAtTheNextStart() {
        Context context = RuntimeEnvironment.getApplication();
        String id = TestSession.signInAndSync(context).getId();
        assertTrue(TestSession.storedRows(context, id) > 0);
        new PlaylistStore(context).signOut();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The rows are polled for, up to 10 s of looper time, since setup returning does not by
        // itself mean they are already gone.
        TestSession.await(10_000, () -> TestSession.storedRows(context, id) == 0);
    }
}
