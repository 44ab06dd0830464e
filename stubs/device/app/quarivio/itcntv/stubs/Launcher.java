/*
 * Stand-in for a user starting the app on the device: plays a phone (or, with -Dtv=true, a TV)
 * under Robolectric, with its GPS fix and geocoder in -Dcountry=NAME (default Bangladesh). It
 * starts the manifest's launcher activity, follows each activity the app opens, and saves a PNG of
 * every screen under target/screens. Run by stubs/start.sh with the API stand-in up; not a test.
 */
package app.quarivio.itcntv.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        Device.setUp(System.getProperty("country", "Bangladesh"), Boolean.parseBoolean(System.getProperty("tv", "false")));
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            Device.geocode(activity);
            for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
                Device.run(100);
            }
            String path = String.format(Locale.ROOT, "target/screens/%02d-%s.png", screen, activity.getClass().getSimpleName());
            System.out.println("Screen: " + Device.screenshot(activity, path).getAbsolutePath());
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("The app opened " + intent + "; the device stops there.");
                intent = null;
            }
        }
    }
}
