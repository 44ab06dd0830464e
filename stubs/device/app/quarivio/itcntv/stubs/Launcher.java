/*
 * Stand-in for the device: plays a phone (or, with -Dtv=true, a TV) under Robolectric. It sets the
 * GPS fix and the geocoder's country (-Dcountry=NAME, default Bangladesh), starts the manifest's
 * launcher activity, follows each activity the app opens, and saves a PNG of every screen under
 * target/screens. Run by stubs/start.sh with the API stand-in up; not a test.
 */
package app.quarivio.itcntv.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void run() throws Exception {
        String country = System.getProperty("country", "Bangladesh");
        if (Boolean.parseBoolean(System.getProperty("tv", "false"))) {
            RuntimeEnvironment.setQualifiers("+television");
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        boolean bangladesh = country.equalsIgnoreCase("Bangladesh");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(bangladesh ? 23.8103 : 22.5726);
        fix.setLongitude(bangladesh ? 90.4125 : 88.3639);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address address = new Address(Locale.getDefault());
        address.setCountryName(country);

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (int screen = 1; intent != null && screen <= 10; screen++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // The device's geocoder answers for the screen's own Geocoder, where it has one.
            for (Field field : activity.getClass().getDeclaredFields()) {
                if (field.getType() == Geocoder.class) {
                    field.setAccessible(true);
                    ShadowGeocoder geocoder = Shadow.extract(field.get(activity));
                    geocoder.setFromLocation(Collections.singletonList(address));
                }
            }
            for (int i = 0; i < 30 && !activity.isFinishing(); i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            save(activity, String.format(Locale.ROOT, "target/screens/%02d-%s.png", screen, activity.getClass().getSimpleName()));
            intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null && (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName()))) {
                System.out.println("The app opened " + intent + "; the device stops there.");
                intent = null;
            }
        }
    }

    private static void save(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file.getAbsolutePath());
    }
}
