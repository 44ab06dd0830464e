/*
 * Stand-in for Google Play services' fused location provider, which is not on this device: a
 * Robolectric shadow of the client that LocationServices.getFusedLocationProviderClient returns.
 * A request answers once, on the caller's looper after the request's interval, with the device's
 * last known GPS location from Android's LocationManager (none: an empty result). Registered in
 * robolectric.properties.
 */
package app.quarivio.itcntv.stubs;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Implements(className = "com.google.android.gms.internal.location.zzbp")
public class ShadowFusedLocationProviderClient {

    private static final Set<LocationCallback> waiting = ConcurrentHashMap.newKeySet();

    @Implementation
    protected Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        List<Location> fixes = last == null ? Collections.emptyList() : Collections.singletonList(last);
        waiting.add(callback);
        new Handler(looper).postDelayed(() -> {
            if (waiting.remove(callback)) {
                callback.onLocationResult(LocationResult.create(fixes));
            }
        }, request.getIntervalMillis());
        return Tasks.forResult(null);
    }

    @Implementation
    protected Task<Void> removeLocationUpdates(LocationCallback callback) {
        waiting.remove(callback);
        return Tasks.forResult(null);
    }
}
