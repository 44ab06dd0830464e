/*
 * Stand-in for the device the app runs on, under Robolectric: its location permissions, GPS fix,
 * geocoder and UI mode, the passing of time, and its screen. Used by the Launcher and the tests.
 */
package app.quarivio.itcntv.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.UiModeManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

public final class Device {

    private static String country;

    private Device() {
    }

    /**
     * Grants the location permissions and puts the GPS fix in Bangladesh or elsewhere, as the
     * geocoder will name country; a null country leaves the device with no fix.
     */
    public static void setUp(String countryName, boolean tv) throws Exception {
        country = countryName;
        Application app = RuntimeEnvironment.getApplication();
        // As Android does at the app's start, and Robolectric does not: create the manifest's providers.
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        if (tv) {
            RuntimeEnvironment.setQualifiers("+television");
            shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        if (countryName != null) {
            boolean bangladesh = countryName.equalsIgnoreCase("Bangladesh");
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(bangladesh ? 23.8103 : 22.5726);
            fix.setLongitude(bangladesh ? 90.4125 : 88.3639);
            fix.setTime(System.currentTimeMillis());
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        }
    }

    /**
     * The device's geocoder answers the country for the screen's own Geocoder, where it has one: as
     * a real one does, with the country's code and its name in the device's language.
     */
    public static void geocode(Activity activity) throws IllegalAccessException {
        Address address = new Address(Locale.getDefault());
        address.setCountryName(country);
        for (String code : Locale.getISOCountries()) {
            Locale place = new Locale("", code);
            if (place.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country)) {
                address.setCountryCode(code);
                address.setCountryName(place.getDisplayCountry());
            }
        }
        for (Field field : activity.getClass().getDeclaredFields()) {
            if (field.getType() == Geocoder.class) {
                field.setAccessible(true);
                ShadowGeocoder geocoder = Shadow.extract(field.get(activity));
                geocoder.setFromLocation(Collections.singletonList(address));
            }
        }
    }

    /** Lets the given time pass, on the main looper's clock and for the network alike. */
    public static void run(long millis) throws InterruptedException {
        for (long passed = 0; passed < millis; passed += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Draws the activity's window as the screen shows it and saves it as a PNG. */
    public static File screenshot(Activity activity, String path) throws Exception {
        View view = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // Lists filled during a layout lay out their rows on the next pass, as on the next frame.
        for (int pass = 0; pass < 3; pass++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
