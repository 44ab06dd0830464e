package app.quarivio.itcntv.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;

/**
 * Checks that location is on for a high-accuracy request. When it is off, Play services' dialog
 * asks the user to turn it on, started for result with GPS_REQUEST, and the activity's
 * onActivityResult carries on from there.
 */
public class GpsUtils {

    public static final int GPS_REQUEST = 1001;

    private final Context context;
    private final SettingsClient settingsClient;
    private final LocationSettingsRequest locationSettingsRequest;

    public GpsUtils(Context context) {
        this.context = context;
        this.settingsClient = LocationServices.getSettingsClient(context);
        LocationRequest locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000).build();
        this.locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest).setAlwaysShow(true).build();
    }

    public void turnGPSOn(onGpsListener onGpsListener) {
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(response -> {
                    if (onGpsListener != null) {
                        onGpsListener.gpsStatus(true);
                    }
                })
                .addOnFailureListener(e -> {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult((Activity) context, GPS_REQUEST);
                        } catch (IntentSender.SendIntentException ignored) {
                            // The dialog can't be shown: location stays off.
                        }
                    }
                });
    }

    public interface onGpsListener {
        void gpsStatus(boolean isGPSEnable);
    }
}
