/*
 * Exercises the login screen under Robolectric against a fake HTTP API: an update check on open, a
 * location gate that shows the phone form only for a fix in Bangladesh or on a TV, the permission
 * and GPS prompts in front of that gate, then OTP request, resend and verification leading to
 * HomeActivity. Each test first sets the device through Device.setUp with a country name (null for
 * no fix) and a TV flag, then opens the screen through open(). Default "update" and "sms" answers
 * are registered before every test and some tests replace them with api.answer. The OTP tests read
 * the code the activity generated from the recorded request URL and type it back.
 */
package app.quarivio.itcntv.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.quarivio.itcntv.FakeApi;
import app.quarivio.itcntv.R;
import app.quarivio.itcntv.stubs.Device;
import app.quarivio.itcntv.stubs.ShadowSettingsClient;
import app.quarivio.itcntv.utils.StoreData;

import com.google.android.material.textfield.TextInputEditText;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Eleven digits; badNumbersAndCodesAreRefused shows that dropping one digit makes the number
     * invalid.
     */
    private static final String PHONE = "01712345678";

    @Rule
    public FakeApi api = new FakeApi();

    @Before
    public void serverAnswers() {
        // The tests expect no update dialog for version 1.0.1, so this default keeps the dialog
        // out of every test but the one that overrides it; error_code 0 is the answer the OTP
        // tests treat as a sent code.
        api.answer("update", "{\"status\":0,\"data\":{\"version\":\"1.0.1\",\"link\":\"http://localhost/app.apk\"}}")
                .answer("sms", "{\"error_code\":0}");
    }

    /**
     * setup() drives the activity to resumed, then Device.geocode and Device.run complete the
     * location gate; whenTheGeocoderNamesNoPlaceTheUserIsTold shows that leaving out geocode ends
     * in "Location Not Found!". Tests may call this several times, and each call builds a new
     * activity.
     */
    private LoginActivity open() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Device.geocode(activity);
        Device.run(2500);
        return activity;
    }

    /**
     * Only VISIBLE counts, so INVISIBLE and GONE both read as hidden.
     */
    private static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static TextInputEditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /** Types the number, taps Send and returns the OTP request the server got. */
    private RecordedRequest requestOtp(LoginActivity activity, String phone) throws Exception {
        // Clearing first means the next() below returns the request this tap sends rather than one
        // from an earlier step.
        api.clear();
        field(activity, R.id.inputPhone).setText(phone);
        activity.findViewById(R.id.btnSubmit).performClick();
        // The request is taken before Device.run, which then lets the answer reach the activity so
        // the OTP form is showing when this returns.
        RecordedRequest request = api.next();
        Device.run(300);
        return request;
    }

    private static void tap(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        // Idling the main looper runs what the click posted, so the started activity can be read
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateDialogOpensTheDownloadLinkOnlyWhenTheServerVersionDiffers() throws Exception {
        Device.setUp("Bangladesh", false);
        // This first open gets the default 1.0.1 answer and must show no dialog; the answer is
        // then switched to 1.0.2 for the second open.
        open();
        assertNull(ShadowDialog.getLatestDialog());

        api.answer("update", "{\"status\":0,\"data\":{\"version\":\"1.0.2\",\"link\":\"http://localhost/app.apk\"}}");
        LoginActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Update", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The positive button must start a VIEW intent for the link from the answer.
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://localhost/app.apk"), browser.getData());
    }

    @Test
    public void inBangladeshThePhoneFormShowsWhateverTheLanguage() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        assertTrue(shows(activity, R.id.lyEmailSubmit));
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewOutOfService).getVisibility());

        // Opening again under a Bengali locale still shows the form, so the gate does not depend
        // on the language.
        Locale.setDefault(new Locale("bn", "BD"));
        assertTrue(shows(open(), R.id.lyEmailSubmit));
    }

    @Test
    public void elsewhereTheOutOfServiceImageShows() throws Exception {
        Device.setUp("India", false);
        LoginActivity activity = open();
        assertTrue(shows(activity, R.id.imageViewOutOfService));
        assertEquals(View.GONE, activity.findViewById(R.id.lyEmailSubmit).getVisibility());
        // The refusal is shown both as the image and as this toast.
        assertEquals("Service is only for Bangladeshi people.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onATvThePhoneFormShowsWhateverTheLocation() throws Exception {
        // The TV flag wins over the country: India would otherwise show the out-of-service image.
        Device.setUp("India", true);
        LoginActivity activity = open();
        assertTrue(shows(activity, R.id.lyEmailSubmit));
        assertEquals(View.GONE, activity.findViewById(R.id.imageViewOutOfService).getVisibility());
    }

    @Test
    public void withNoFixTheUserIsTold() throws Exception {
        // A null country gives no location fix at all.
        Device.setUp(null, false);
        LoginActivity activity = open();
        assertEquals("Location Not Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lyEmailSubmit).getVisibility());
    }

    @Test
    public void whenTheGeocoderNamesNoPlaceTheUserIsTold() throws Exception {
        Device.setUp("Bangladesh", false);
        // Built without Device.geocode, unlike open(), so a fix exists but names no place.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Device.run(2500);
        assertEquals("Location Not Found!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.lyEmailSubmit).getVisibility());
    }

    /** Opens the login screen in Bangladesh with no location permission given yet. */
    private LoginActivity openFreshInstall() throws Exception {
        Device.setUp("Bangladesh", false);
        // All three location permissions are denied so the activity has to ask for them on open.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        return open();
    }

    @Test
    public void aFreshInstallAsksForLocationAloneAndTheGateRunsOnceItIsGiven() throws Exception {
        LoginActivity activity = openFreshInstall();
        // No rationale dialog is shown before the user has answered the request.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only foreground location is asked for; background location must be left out of the
        // request.
        assertFalse(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // A new int array holds zeros, and PERMISSION_GRANTED is 0, so this reports every
        // permission as granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        Device.run(2500);
        assertTrue(shows(activity, R.id.lyEmailSubmit));
    }

    @Test
    public void refusedPermissionLeadsToTheAppSettings() throws Exception {
        LoginActivity activity = openFreshInstall();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] refused = new int[request.requestedPermissions.length];
        // PERMISSION_DENIED is -1; without the fill the zeros would mean granted.
        Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        // Idle so the dialog posted by the refusal is created before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Access Permission", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        tap(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen must open for this app's package.
        assertEquals(Uri.parse("package:app.quarivio.itcntv"), settings.getData());
        assertEquals(View.GONE, activity.findViewById(R.id.lyEmailSubmit).getVisibility());
    }

    @Test
    public void withGpsOffTheUserIsAskedToTurnItOnAndTheGateRunsAfter() throws Exception {
        Device.setUp("Bangladesh", false);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Turning off the GPS provider makes the activity ask through the settings client instead
        // of showing the form.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        LoginActivity activity = open();
        // Kept for its request code, which the result below must carry back.
        ShadowActivity.IntentSenderRequest asked = shadowOf(activity).getLastIntentSenderRequest();
        // ShadowSettingsClient.DIALOG is the action of the intent the stubbed settings client
        // starts.
        assertEquals(ShadowSettingsClient.DIALOG, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.lyEmailSubmit).getVisibility());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The request code is private in IntentSenderRequest, so it is read by reflection;
        // RESULT_OK with no data stands for the user turning GPS on.
        shadowOf(activity).callOnActivityResult(ReflectionHelpers.getField(asked, "requestCode"), Activity.RESULT_OK, null);
        // The gate runs again after the result, so it needs a place name again.
        Device.geocode(activity);
        Device.run(2500);
        assertTrue(shows(activity, R.id.lyEmailSubmit));
    }

    @Test
    public void requestingAnOtpSendsTheNumberAndCodeThenShowsTheOtpForm() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        HttpUrl url = requestOtp(activity, PHONE).getRequestUrl();
        assertEquals("/sms", url.encodedPath());
        assertEquals(PHONE, url.queryParameter("phone"));
        // The code is six digits, for example 004213 as well as 912345.
        assertTrue(url.queryParameter("code").matches("\\d{6}"));
        // The device ID sent must be the one StoreData holds.
        assertEquals(StoreData.getDeviceID(), url.queryParameter("devID"));
        // Latitude and longitude go out as text and must equal the fix the device was set up with.
        assertEquals("23.8103", url.queryParameter("lat"));
        assertEquals("90.4125", url.queryParameter("long"));
        assertTrue(shows(activity, R.id.lyPasswordUpdate));
        assertEquals(View.GONE, activity.findViewById(R.id.lyEmailSubmit).getVisibility());
        // The OTP form starts a countdown whose text begins with "Remaining: ".
        assertTrue(((TextView) activity.findViewById(R.id.tvVerificationDetails)).getText().toString().contains("Remaining: "));
    }

    @Test
    public void keyboardDoneRequestsAndVerifiesTheOtpToo() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        api.clear();
        field(activity, R.id.inputPhone).setText(PHONE);
        // DONE on the phone field sends the request just as the Send button does.
        field(activity, R.id.inputPhone).onEditorAction(EditorInfo.IME_ACTION_DONE);
        String code = api.next().getRequestUrl().queryParameter("code");
        Device.run(300);
        assertTrue(shows(activity, R.id.lyPasswordUpdate));

        field(activity, R.id.inputOTP).setText(code);
        // DONE on the OTP field verifies just as the button does.
        field(activity, R.id.inputOTP).onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSentCodeLogsInAndOpensHome() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        String code = requestOtp(activity, PHONE).getRequestUrl().queryParameter("code");
        field(activity, R.id.inputOTP).setText(code);
        activity.findViewById(R.id.btnPasswordUpdate).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After opening Home the login screen finishes and the logged-in flag is stored.
        assertTrue(activity.isFinishing());
        assertTrue(StoreData.getLogInStatus());
    }

    @Test
    public void badNumbersAndCodesAreRefused() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        api.clear();
        // An empty field is refused with "Input Phone Number", and ten digits with "Invalid Phone
        // Number"; the null from next() shows neither sent a request.
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Input Phone Number", field(activity, R.id.inputPhone).getError().toString());
        field(activity, R.id.inputPhone).setText("0171234567");
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Invalid Phone Number", field(activity, R.id.inputPhone).getError().toString());
        assertNull(api.next());

        String code = requestOtp(activity, PHONE).getRequestUrl().queryParameter("code");
        // Pressing verify with no code sets the "OTP" error.
        activity.findViewById(R.id.btnPasswordUpdate).performClick();
        assertEquals("OTP", field(activity, R.id.inputOTP).getError().toString());
        // Picks a code that surely differs: if the real code is 123456, 654321 is typed, otherwise
        // 123456.
        field(activity, R.id.inputOTP).setText(code.equals("123456") ? "654321" : "123456");
        activity.findViewById(R.id.btnPasswordUpdate).performClick();
        assertEquals("Invalid OTP", field(activity, R.id.inputOTP).getError().toString());
        // A wrong code starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serverErrorsAndNoConnectionAreShown() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        // A non-zero error_code makes the activity show error_description as a toast and stay on
        // the phone form.
        api.answer("sms", "{\"error_code\":3,\"error_description\":\"Too many requests\"}");
        requestOtp(activity, PHONE);
        assertEquals("Too many requests", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(activity, R.id.lyEmailSubmit));

        // With the server stopped the request fails, and Device.run gives the failure time to
        // reach the activity.
        api.stop();
        field(activity, R.id.inputPhone).setText(PHONE);
        activity.findViewById(R.id.btnSubmit).performClick();
        Device.run(1000);
        assertEquals("Connection Error!\nTry Again", ShadowToast.getTextOfLatestToast());
        assertTrue(shows(activity, R.id.lyEmailSubmit));
    }

    @Test
    public void resendWaitsForTheCountdownThenSendsTheSameCodeAgain() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        String code = requestOtp(activity, PHONE).getRequestUrl().queryParameter("code");
        // An immediate resend is refused with a toast and sends nothing.
        activity.findViewById(R.id.btnResend).performClick();
        assertEquals("Please wait to resend activation code.", ShadowToast.getTextOfLatestToast());
        assertNull(api.next());

        // Advancing the main looper clock by 61 seconds ends the countdown so resend is allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        activity.findViewById(R.id.btnResend).performClick();
        HttpUrl again = api.next().getRequestUrl();
        Device.run(300);
        assertEquals(PHONE, again.queryParameter("phone"));
        // The resend carries the same code as the first request, not a new one.
        assertEquals(code, again.queryParameter("code"));
        assertTrue(((TextView) activity.findViewById(R.id.tvVerificationDetails)).getText().toString().contains("Remaining: "));
    }

    @Test
    public void theVerificationTextAndBackReturnToThePhoneForm() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity activity = open();
        requestOtp(activity, PHONE);
        // Tapping the verification text leaves the OTP form for the phone form.
        activity.findViewById(R.id.tvVerificationDetails).performClick();
        assertTrue(shows(activity, R.id.lyEmailSubmit));
        assertEquals(View.GONE, activity.findViewById(R.id.lyPasswordUpdate).getVisibility());

        // The OTP form is brought back so Back can be tried from it.
        requestOtp(activity, PHONE);
        activity.onBackPressed();
        assertTrue(shows(activity, R.id.lyEmailSubmit));
        assertEquals(View.GONE, activity.findViewById(R.id.lyPasswordUpdate).getVisibility());
        // Back from the OTP form returns to the phone form instead of finishing.
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void aReturningUserKeepsNumberAndDeviceIdAndALoggedInOneGoesHome() throws Exception {
        Device.setUp("Bangladesh", false);
        LoginActivity first = open();
        ((android.widget.CheckBox) first.findViewById(R.id.checkboxRememberMe)).setChecked(true);
        String deviceId = requestOtp(first, PHONE).getRequestUrl().queryParameter("devID");
        // The device ID must be a real value, not the text "null".
        assertNotEquals("null", deviceId);

        LoginActivity second = open();
        // The next open fills in the remembered number and sends the same device ID.
        assertEquals(PHONE, field(second, R.id.inputPhone).getText().toString());
        assertEquals(deviceId, requestOtp(second, PHONE).getRequestUrl().queryParameter("devID"));

        StoreData.getInstance(second).setLogInStatus(true);
        // With the logged-in flag set, the activity goes to Home and finishes at once, so no
        // Device.geocode or Device.run is needed.
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(HomeActivity.class.getName(), shadowOf(third).getNextStartedActivity().getComponent().getClassName());
        assertTrue(third.isFinishing());
    }
}
