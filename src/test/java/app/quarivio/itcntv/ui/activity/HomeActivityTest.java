/*
 * Robolectric tests for HomeActivity. One checks that its two buttons start LiveTVActivity and
 * BDIXActivity. The other checks that a dark-mode toggle is stored and applied again by a fresh
 * MainActivity.
 */
package app.quarivio.itcntv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AppCompatDelegate;

import app.quarivio.itcntv.MainActivity;
import app.quarivio.itcntv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void homeOpensLiveTvAndBdix() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnLiveTV).performClick();
        assertEquals(LiveTVActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.btnBDIX).performClick();
        assertEquals(BDIXActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDarkModeChoiceIsAppliedAtTheNextStart() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The stored flag starts false in a fresh test, so one click turns dark mode on and saves
        // true.
        home.get().findViewById(R.id.switchDarkMode).performClick();
        home.pause().stop().destroy();
        // Resets the process-wide mode, so the assertion below can pass only if MainActivity reads
        // the stored choice itself.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);

        // create() drives MainActivity only through onCreate, so the mode must be applied there.
        Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }
}
