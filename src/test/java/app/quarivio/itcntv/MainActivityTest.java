/*
 * A Robolectric test checking that MainActivity starts nothing during setup, then starts
 * LoginActivity and finishes within a ten-second wall-clock limit.
 */
package app.quarivio.itcntv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.quarivio.itcntv.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void splashOpensLoginAndCloses() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // peekNextStartedActivity reads the queue without consuming it, so the later
        // getNextStartedActivity still sees the first started intent.
        assertEquals(null, shadow.peekNextStartedActivity());
        // Polls isFinishing every 100 ms until it turns true or ten seconds pass. If time runs
        // out, next is null and the assertion below fails with a NullPointerException.
        long end = System.currentTimeMillis() + 10000;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        Intent next = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
