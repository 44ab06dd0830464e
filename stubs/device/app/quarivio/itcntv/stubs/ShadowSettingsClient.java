/*
 * Stand-in for Google Play services' location settings client, which is not on this device: a
 * Robolectric shadow of the client that LocationServices.getSettingsClient returns. It answers from
 * Android's LocationManager: with the GPS provider on, success; with it off, a
 * ResolvableApiException (RESOLUTION_REQUIRED) whose PendingIntent stands for Play services'
 * "turn on location" dialog. Registered in robolectric.properties.
 */
package app.quarivio.itcntv.stubs;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.google.android.gms.internal.location.zzce")
public class ShadowSettingsClient {

    /** The action of the intent that stands for the dialog. */
    public static final String DIALOG = "app.quarivio.itcntv.stubs.TURN_ON_LOCATION";

    @Implementation
    protected Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        Context app = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return Tasks.forResult(new LocationSettingsResponse(new LocationSettingsResult(new Status(CommonStatusCodes.SUCCESS), null)));
        }
        PendingIntent dialog = PendingIntent.getActivity(app, 0, new Intent(DIALOG), PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, "Location is off", dialog)));
    }
}
