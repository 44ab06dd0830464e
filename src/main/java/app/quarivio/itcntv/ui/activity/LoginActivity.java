/*
 * Runs a phone-number login screen that checks a one-time code on the device before opening
 * HomeActivity. onCreate wires the views, asks the server whether a different app version exists,
 * and starts a chain of GpsUtils, location permission and then a single fused location fix; the
 * geocoded country decides whether the phone form appears, and on a television UI mode the form is
 * shown regardless. Submitting an 11-character phone generates a six-digit code locally and sends
 * it with the device ID and lat/lng to the server's sms endpoint; on success the code panel
 * replaces the phone panel and a 60-second countdown gates resending. The entered code is compared
 * with the locally held one, and a match stores the logged-in flag and opens HomeActivity.
 * verificationCode, phone, lat/lng, otpResend and countDownTimer are the state these handlers
 * share.
 */
package app.quarivio.itcntv.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.model.LoginResponse;
import app.quarivio.itcntv.model.UpdateResponse;
import app.quarivio.itcntv.network.RetrofitClient;
import app.quarivio.itcntv.utils.GpsUtils;
import app.quarivio.itcntv.utils.StoreData;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    private Button btnSubmit;
    private Button btnPasswordUpdate,btnResend;
    private CheckBox checkboxRememberMe;
    private TextInputEditText inputPhone,inputOTP;
    private ProgressBar progressBar;
    private ImageView imageViewOutOfService;
    private TextView tvVerificationDetails;
    /**
     * lyEmailSubmit holds the phone entry and lyPasswordUpdate the code entry; every visibility
     * change in this class leaves at most one of these two and imageViewOutOfService visible.
     */
    private LinearLayout lyPasswordUpdate,lyEmailSubmit;
    private StoreData storeData;
    /**
     * Stays null until a phone submit generates a code. Each new submit overwrites it, so an
     * earlier code stops matching, while resend sends this same value again.
     */
    private String verificationCode=null;
    /**
     * Set only when the server accepts a submit, so the countdown text and resend use the number
     * the server took, not whatever the input field now holds; null means no accepted submit yet.
     */
    private String phone;
    private TextInputLayout textInputLayoutOTP,textInputLayoutPhone;
    /**
     * Remain 0.0 until the location callback stores a fix, and every sms request sends whatever
     * they hold at that moment.
     */
    private double lat =0.0, lng =0.0;
    private LocationManager locationManager;
    /**
     * Starts from LocationManager's GPS provider state, then follows each GpsUtils answer; the
     * permission result handler reads it to decide whether GPS must be asked for again.
     */
    private boolean GpsStatus =false ;
    private Geocoder geocoder;
    private List<Address> addresses=new ArrayList<>();
    private LocationListener listener;
    /**
     * Request codes that onRequestPermissionsResult switches on to tell the foreground request
     * from the background one.
     */
    private static final int REQUEST_LOCATION_CODE =123;
    /**
     * Only read in onDestroy to remove locationCallback; startLocationService obtains its own
     * client instance.
     */
    FusedLocationProviderClient fusedLocationClient;
    /**
     * Built in onCreate before GpsUtils is asked, because GpsUtils' callback can reach
     * startLocationService, which passes this request on directly.
     */
    LocationRequest locationRequest;
    private static final int BACKGROUND_LOCATION_REQUEST = 1001;
    /**
     * Holds the most recently registered callback so onDestroy can unregister it if no fix arrived
     * before the activity ended.
     */
    LocationCallback locationCallback;
    /**
     * False from the start and on every countdown tick, true only after a countdown finishes, so
     * resend is refused before the first countdown and while one runs.
     */
    private Boolean otpResend=false;
    private long milliSec=0;
    private long minLong=0;
    private CountDownTimer countDownTimer=null;
    /**
     * diaLogView keeps a second permission dialog from opening while one is showing; either dialog
     * button clears it, and dialogPermission lets the permission result handler close the dialog
     * once access is granted.
     */
    private DialogInterface dialogPermission;
    private boolean diaLogView=false;
    /**
     * Returns true only when background location is already granted; otherwise it fires the
     * request and returns false, and the answer arrives in onRequestPermissionsResult under
     * BACKGROUND_LOCATION_REQUEST, which starts the location service or shows the settings dialog.
     */
    private boolean checkBackgroundLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION)!= PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION},BACKGROUND_LOCATION_REQUEST);
            return false;
        }
        return true;
    }
    private boolean checkLocationPermission() {
        // The request is fired only when both fine and coarse are missing, so a grant of either
        // one counts as enough.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED  && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED ){
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION_CODE);
            return false;
        }
        return true;
    }
    /**
     * Math.round(1) returns 1, so minutes is 1, minLong is 1 and milliSec becomes 1 × 60000 =
     * 60000, a one-minute countdown.
     */
    private void clock(){
        int minutes = Math.round(1);
        minLong = minutes;
        milliSec = minLong * 60000;
        countDown(milliSec);
    }
    /**
     * Replaces countDownTimer with a new timer ticking every second; the text shows only the
     * seconds part, e.g. 45500 ms left gives 45500/1000 = 45, 45 % 60 = 45, shown as "45". The
     * callbacks write into tvVerificationDetails, so the timer must be cancelled before the views
     * go away, which onDestroy does.
     */
    private void countDown(long milliSec){
        countDownTimer = new CountDownTimer(milliSec, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long minutes = (millisUntilFinished / 1000) / 60;
                long seconds = ((millisUntilFinished / 1000) % 60);
                String formattedTime = String.format(Locale.getDefault(),"%02d" , seconds);
                otpResend=false;
                tvVerificationDetails.setText("Your account verification code send to "+phone+".\nPlease wait at least 60 seconds to resend again." +
                        " Remaining: "+formattedTime+" seconds." +
                        "\nClick to change phone number.");
            }

            @Override
            public void onFinish() {
                otpResend=true;
                tvVerificationDetails.setText("Your account verification code send to "+phone+"."+
                        "\nPlease wait at least 60 seconds to resend again." +
                        "\nClick to change phone number.");
            }
        }.start();
    }
    public static String getRandomNumberString() {
        // It will generate 6 digit random Number.
        // from 100000 to 999998
        SecureRandom rnd = new SecureRandom();
        // Because the lowest result already has six digits, the %06d padding never adds
        // characters; every code is exactly six digits.
        int number = rnd.nextInt(899999) + 100000;

        // this will convert any number sequence into 6 character.
        return String.format("%06d", number);
    }

    /**
     * Asks the server for its version record; when status is 0 and the server's version string
     * differs in any way from the installed versionName (server 1.4 against installed 1.3 or 1.5
     * alike) and a link is given, the update dialog appears. A failed call shows a toast, while
     * any exception while reading a reply, such as a null body, is caught and nothing is shown.
     */
    private void getUpdate(){
        //check this app version and server version
        RetrofitClient.getInstance().getApi().getUpdate().enqueue(new Callback<UpdateResponse>() {
            @Override
            public void onFailure(Call<UpdateResponse> call, Throwable t) {
                Toast.makeText(getApplicationContext(),"Connection Error!\nTry Again",Toast.LENGTH_LONG).show();
            }
            @Override
            public void onResponse(Call<UpdateResponse> call, Response<UpdateResponse> response) {
                try {
                    if (response.isSuccessful()){
                        UpdateResponse updateResponse = response.body();
                        if (updateResponse.getStatus().equals(0)){
                            String versionName=null;
                            try {
                                versionName = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
                                if (updateResponse.getData()!=null && updateResponse.getData().getVersion()!=null && !updateResponse.getData().getVersion().equals(versionName)){
                                    if (updateResponse.getData().getLink()!=null){
                                        setUpdateDialog(updateResponse.getData().getLink());
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }catch (Exception e){}
            }
        });
    }

    /**
     * Shows a non-cancelable dialog that sends the user to this app's system settings page. On Q
     * and later the message speaks of background location, on earlier versions of foreground
     * location; the diaLogView flag stops repeats until a button is pressed.
     */
    private void setPermissionDialog(){
        if (!diaLogView){
            String oMessage=getResources().getString(R.string.background_location_permission_message);
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                oMessage=getResources().getString(R.string.background_location_permission_message);
            }else {
                oMessage=getResources().getString(R.string.location_permission_message);
            }
            diaLogView=true;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this)
                    .setTitle("Access Permission")
                    .setMessage(oMessage)
                    .setCancelable(false)
                    .setPositiveButton("Go To Setting", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogPermission = dialog;
                            try {
                                if (dialogPermission!=null){
                                    dialogPermission.dismiss();
                                }
                                diaLogView=false;
                                dialog.dismiss();
                                // Opens the details page for this package, where location access
                                // can be granted by hand; startActivity gives no result back, so
                                // the chain only restarts through a later trigger.
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }catch (Exception e){}

                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            diaLogView=false;
                            dialogPermission=dialog;
                            if (dialogPermission!=null){
                                dialogPermission.dismiss();
                            }
                            dialog.dismiss();
                        }
                    });
            alertDialog.create();
            alertDialog.show();
        }
    }
    /**
     * Non-cancelable dialog offering the server's link: Exit only dismisses it and the login
     * screen stays usable, Download opens the link with ACTION_VIEW and a toast reports when no
     * app can handle it.
     */
    private void setUpdateDialog(String link){
        //update app
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LoginActivity.this)
                .setTitle("Update")
                .setMessage("New version of ITCN available. Please update new version.")
                .setCancelable(false)
                .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Download", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                            startActivity(intent);
                        }catch (ActivityNotFoundException e){
                            Toast.makeText(getApplicationContext(), "Unable to find browser.",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        alertDialog.create();
        alertDialog.show();
    }

    /**
     * With location permission it shows the progress bar and registers a callback for
     * high-accuracy updates on the main looper; the callback unregisters itself on its first
     * result, so one fix decides the screen. Without permission it shows the settings dialog
     * instead.
     */
    private void startLocationService(){
        //start location service
        if (checkLocationPermission()){
            progressBar.setVisibility(View.VISIBLE);
            FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(LoginActivity.this);
            LocationCallback callback =new LocationCallback(){
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    // a single result is enough, stop further updates
                    LocationServices.getFusedLocationProviderClient(getApplicationContext()).removeLocationUpdates(this);
                    if(locationResult == null || locationResult.getLocations().size()<=0){
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Location Not Found!",Toast.LENGTH_LONG).show();
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    try {
                        Location location = locationResult.getLastLocation();
                        if(location!=null){
                            lat = location.getLatitude();
                            lng = location.getLongitude();
                            // Geocoder lookup for at most one address, run on the main thread
                            // inside the callback. An empty list makes get(0) throw and a missing
                            // country code makes the comparison throw, and both end in the catch
                            // below with the "Location Not Found" toast.
                            addresses = geocoder.getFromLocation(lat, lng, 1); // here 1 represent max location result to returned
                            // A country code equal to "BD", ignoring case, reveals the phone form;
                            // any other code shows the out-of-service image and hides both panels.
                            if (addresses.get(0).getCountryCode().equalsIgnoreCase("BD")) {
                                imageViewOutOfService.setVisibility(View.GONE);
                                lyEmailSubmit.setVisibility(View.VISIBLE);
                                lyPasswordUpdate.setVisibility(View.GONE);
                            } else {
                                imageViewOutOfService.setVisibility(View.VISIBLE);
                                lyEmailSubmit.setVisibility(View.GONE);
                                lyPasswordUpdate.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(),"Service is only for Bangladeshi people.",Toast.LENGTH_LONG).show();
                            }
                            // Checked after the country decision so that on a television UI mode
                            // the phone form is shown even when the country check hid it.
                            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                            if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                                imageViewOutOfService.setVisibility(View.GONE);
                                lyEmailSubmit.setVisibility(View.VISIBLE);
                                lyPasswordUpdate.setVisibility(View.GONE);
                            }
                        }else {
                            // A result with a null last location still lets a television show the
                            // phone form; on other devices all panels stay hidden apart from the
                            // toast.
                            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                            if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
                                imageViewOutOfService.setVisibility(View.GONE);
                                lyEmailSubmit.setVisibility(View.VISIBLE);
                                lyPasswordUpdate.setVisibility(View.GONE);
                            }
                            Toast.makeText(getApplicationContext(), "Location Not Found!",Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        // The geocoder could not name the place.
                        Toast.makeText(getApplicationContext(), "Location Not Found!",Toast.LENGTH_LONG).show();
                    }
                }
            };
            // Kept so onDestroy can unregister it when the activity ends before any fix arrives.
            locationCallback = callback;
            // The main looper delivers results on the UI thread, which the callback needs because
            // it changes views and shows toasts directly.
            locationClient.requestLocationUpdates(locationRequest,callback, Looper.getMainLooper());
        }else {
            setPermissionDialog();
        }
    }
    /**
     * Does nothing when given false. On Q and later both foreground and background access must be
     * in place before the service starts; whichever check fails fires its own request, and the
     * chain resumes in onRequestPermissionsResult. startLocationService checks foreground access
     * once more, which passes here.
     */
    public void gpsStatusChecker(boolean gpsApproval){
        if (gpsApproval){
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q){
                // Each check asks for what is missing itself, background only once foreground is
                // given, as Android 11 and later refuse both asked for together.
                if (checkLocationPermission()){
                    if (checkBackgroundLocationPermission()){
                        //start
                        startLocationService();
                    }
                }
            }else {
                if (checkLocationPermission()){
                    //start
                    startLocationService();
                }
            }
        }
    }
    /**
     * Hides the soft keyboard for the window holding the given view; every submit handler calls it
     * first so toasts and errors are not covered.
     */
    public void hideSoftKeyboard(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result carrying the background request code re-enters the GPS and permission
        // chain; all other results are ignored.
        if (resultCode==RESULT_OK){
            if (requestCode == BACKGROUND_LOCATION_REQUEST){
                gpsStatusChecker(true);
            }
        }
    }
    /**
     * From the code panel, Back returns to the phone panel and stops the countdown instead of
     * leaving; verificationCode and phone are kept, so a code already sent still matches if the
     * user comes back through a new submit only after regenerating it.
     */
    @Override
    public void onBackPressed() {
        if (lyPasswordUpdate.getVisibility()==View.VISIBLE){
            imageViewOutOfService.setVisibility(View.GONE);
            lyEmailSubmit.setVisibility(View.VISIBLE);
            lyPasswordUpdate.setVisibility(View.GONE);
            if (countDownTimer!=null){
                countDownTimer.cancel();
            }
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters here: the views must be found before the update check and location callbacks
     * can touch them, locationRequest must exist before GpsUtils can call back, and the device ID
     * is settled before any sms request reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        storeData = StoreData.getInstance(getApplicationContext());
        btnSubmit= findViewById(R.id.btnSubmit);
        inputPhone = findViewById(R.id.inputPhone);
        btnPasswordUpdate = findViewById(R.id.btnPasswordUpdate);
        inputOTP = findViewById(R.id.inputOTP);
        lyPasswordUpdate = findViewById(R.id.lyPasswordUpdate);
        lyEmailSubmit = findViewById(R.id.lyEmailSubmit);
        checkboxRememberMe = findViewById(R.id.checkboxRememberMe);
        textInputLayoutOTP = findViewById(R.id.textInputLayoutOTP);
        progressBar = findViewById(R.id.progressBar);
        imageViewOutOfService =findViewById(R.id.imageViewOutOfService);
        tvVerificationDetails =findViewById(R.id.tvVerificationDetails);
        btnResend =findViewById(R.id.btnResend);
        // All three panels start hidden until the location result or the television check decides
        // which one to show.
        lyEmailSubmit.setVisibility(View.GONE);
        lyPasswordUpdate.setVisibility(View.GONE);
        imageViewOutOfService.setVisibility(View.GONE);
        getUpdate();

        geocoder = new Geocoder(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        GpsStatus = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
        // High accuracy with a 2000 ms interval, updates no faster than 2000 ms, batching up to
        // 5000 ms, and waiting for an accurate fix before the first delivery.
        locationRequest =new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY,2000)
                .setWaitForAccurateLocation(true).setMinUpdateIntervalMillis(2000).setMaxUpdateDelayMillis(5000).build();
       GpsUtils gps = new GpsUtils(this);
       // Only a true answer from GpsUtils starts the permission chain; a false one leaves the
       // panels hidden on non-television devices.
       gps.turnGPSOn(new GpsUtils.onGpsListener() {
           @Override
           public void gpsStatus(boolean isGPSEnable) {
               GpsStatus = isGPSEnable;
               if (GpsStatus){ gpsStatusChecker(true);}
           }
       });

        // A television shows the phone form at once without waiting for a location, and focus
        // moves to the phone field for remote-control navigation.
        UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
        if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            imageViewOutOfService.setVisibility(View.GONE);
            lyEmailSubmit.setVisibility(View.VISIBLE);
            lyPasswordUpdate.setVisibility(View.GONE);
            inputPhone.requestFocus();
        }


       // The device ID is created once: ANDROID_ID is tried first, and when that gives null or an
       // empty string a random UUID is stored instead, so later launches reuse the stored value.
       if (StoreData.getDeviceID()==null || StoreData.getDeviceID().isEmpty()){
           @SuppressLint("HardwareIds")
           String androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
           storeData.setDeviceID(androidId);
           if (StoreData.getDeviceID()==null || StoreData.getDeviceID().isEmpty()){
               storeData.setDeviceID(UUID.randomUUID().toString());
           }
       }
        // Prefills a remembered phone; an empty stored value, which the unchecked remember-me path
        // writes, leaves the field empty.
        if (storeData.getRememberEmail()!=null){inputPhone.setText(""+storeData.getRememberEmail());}
        // A stored logged-in flag jumps straight to HomeActivity; finish() does not leave
        // onCreate, so the listener setup below still runs on the finishing activity.
        if (StoreData.getLogInStatus()){
            startActivity(new Intent(LoginActivity.this, HomeActivity.class));
            finish();
        }
       // The keyboard Done action repeats the btnSubmit flow; it returns true to consume Done and
       // false for other actions so their default handling stays. Changes to the submit sequence
       // have to be made in both places.
       inputPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               if (actionId==EditorInfo.IME_ACTION_DONE){
                   hideSoftKeyboard(v);
                   if (inputPhone.getText().toString().isEmpty()){
                       inputPhone.setError("Input Phone Number");
                       if (inputPhone.getText().toString().isEmpty()){
                           return true;
                       }
                       return true;
                   }else {
                       // Only the length is checked, exactly 11 characters; a 10-character entry
                       // gets the "Invalid Phone Number" error and no request is sent.
                       if (inputPhone.getText().toString().length()==11){
                           verificationCode=null;
                           verificationCode = LoginActivity.getRandomNumberString();
                           // An unchecked box clears both the remembered phone and the remembered
                           // password.
                           if (checkboxRememberMe.isChecked()) {
                               storeData.setRememberEmail(inputPhone.getText().toString());
                           } else{ storeData.setRememberEmail("");storeData.setRememberPassword("");}
                           progressBar.setVisibility(View.VISIBLE);

                           // The path is built by plain concatenation of phone, code, device ID,
                           // lat and lng, so a request made before any fix sends 0.0 for both
                           // coordinates.
                           RetrofitClient.getInstance()
                                   .getApi().login("sms?phone="+inputPhone.getText().toString()+
                                           "&code="+verificationCode+
                                           "&devID="+storeData.getDeviceID()+
                                           "&lat="+lat+
                                           "&long="+lng)
                           .enqueue(new Callback<LoginResponse>() {
                               @Override
                               public void onFailure(Call<LoginResponse> call, Throwable t) {
                                   progressBar.setVisibility(View.GONE);
                                   Toast.makeText(getApplicationContext(),"Connection Error!\nTry Again",Toast.LENGTH_LONG).show();
                               }
                               @Override
                               public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                   progressBar.setVisibility(View.GONE);
                                   try {
                                       if (response.isSuccessful()){
                                           LoginResponse loginResponse = response.body();
                                           // Error code 0 switches to the code panel, records the
                                           // accepted phone and starts the countdown; a null body
                                           // throws here and is reported by the catch below as a
                                           // general failure.
                                           if (loginResponse.getErrorCode().equals(0)){
                                               UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                                               if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {inputOTP.requestFocus();}
                                               phone=inputPhone.getText().toString();
                                               imageViewOutOfService.setVisibility(View.GONE);
                                               lyEmailSubmit.setVisibility(View.GONE);
                                               lyPasswordUpdate.setVisibility(View.VISIBLE);
                                               clock();
                                               Toast.makeText(getApplicationContext(),"OTP Send",Toast.LENGTH_LONG).show();
                                           }else {
                                               // Any other error code shows the server's own
                                               // description text.
                                               Toast.makeText(getApplicationContext(),""+loginResponse.getErrorDescription(),Toast.LENGTH_LONG).show();
                                           }
                                       }else {
                                           Toast.makeText(getApplicationContext(),"Response Failed!. Try Again!",Toast.LENGTH_LONG).show();
                                       }
                                   }catch (Exception e){
                                       Toast.makeText(getApplicationContext(),"Something going wrong. Try Again!",Toast.LENGTH_LONG).show();
                                   }
                               }
                           });
                           return true;
                       }else {
                           inputPhone.setError("Invalid Phone Number");
                           return true;
                       }
                   }
               }
               return false;
           }
       });
       // Same validation, remember-me handling, request and panel switch as the Done action on the
       // phone field.
       btnSubmit.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               hideSoftKeyboard(v);
               if (inputPhone.getText().toString().isEmpty()){
                   inputPhone.setError("Input Phone Number");
                   if (inputPhone.getText().toString().isEmpty()){
                       return;
                   }
                   return;
               }else {
                   // Exactly 11 characters are required here as well, matching the keyboard path.
                   if (inputPhone.getText().toString().length()==11){
                       verificationCode=null;
                       verificationCode = LoginActivity.getRandomNumberString();
                       if (checkboxRememberMe.isChecked()) {
                           storeData.setRememberEmail(inputPhone.getText().toString());
                       } else{ storeData.setRememberEmail("");storeData.setRememberPassword("");}
                       progressBar.setVisibility(View.VISIBLE);

                       RetrofitClient.getInstance()
                               .getApi().login("sms?phone="+inputPhone.getText().toString()+
                                       "&code="+verificationCode+
                                       "&devID="+storeData.getDeviceID()+
                                       "&lat="+lat+
                                       "&long="+lng)
                               .enqueue(new Callback<LoginResponse>() {
                                   @Override
                                   public void onFailure(Call<LoginResponse> call, Throwable t) {
                                       progressBar.setVisibility(View.GONE);
                                       Toast.makeText(getApplicationContext(),"Connection Error!\nTry Again",Toast.LENGTH_LONG).show();
                                   }
                                   @Override
                                   public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                       progressBar.setVisibility(View.GONE);
                                       try {
                                           if (response.isSuccessful()){
                                               LoginResponse loginResponse = response.body();
                                               // On success the phone is captured and clock()
                                               // starts the one-minute resend lock.
                                               if (loginResponse.getErrorCode().equals(0)){
                                                   UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                                                   if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {inputOTP.requestFocus();}
                                                   phone=inputPhone.getText().toString();
                                                   imageViewOutOfService.setVisibility(View.GONE);
                                                   lyEmailSubmit.setVisibility(View.GONE);
                                                   lyPasswordUpdate.setVisibility(View.VISIBLE);
                                                   clock();
                                                   Toast.makeText(getApplicationContext(),"OTP Send",Toast.LENGTH_LONG).show();
                                               }else {
                                                   Toast.makeText(getApplicationContext(),""+loginResponse.getErrorDescription(),Toast.LENGTH_LONG).show();
                                               }
                                           }else {
                                               Toast.makeText(getApplicationContext(),"Response Failed!. Try Again!",Toast.LENGTH_LONG).show();
                                           }
                                       }catch (Exception e){
                                           Toast.makeText(getApplicationContext(),"Something going wrong. Try Again!",Toast.LENGTH_LONG).show();
                                       }
                                   }
                               });
                   }else {
                       inputPhone.setError("Invalid Phone Number");
                   }
               }
           }
       });
       // Checks the code entirely on the device against verificationCode; no server call is made.
       // A null code, for example after the activity was recreated before any submit, asks the
       // user to try again.
       inputOTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
               if (actionId==EditorInfo.IME_ACTION_DONE){
                   hideSoftKeyboard(v);
                   if (inputOTP.getText().toString().isEmpty()){
                       inputOTP.setError("OTP");
                       return true;
                   }else {
                       if (verificationCode==null) {
                           Toast.makeText(getApplicationContext(),"Try Again!",Toast.LENGTH_LONG).show();
                           return true;
                       }
                       if (verificationCode.equals(inputOTP.getText().toString())){
                           // The stored flag makes the next launch skip this screen through the
                           // check in onCreate.
                           storeData.setLogInStatus(true);
                           Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                           startActivity(i);
                           finish();
                           return true;
                       }else {
                           inputOTP.setError("Invalid OTP");
                           return true;
                       }
                   }
               }
               return false;
           }
       });
       // Same comparison as the Done action on the code field, triggered by the button.
       btnPasswordUpdate.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               hideSoftKeyboard(v);
               if (inputOTP.getText().toString().isEmpty()){
                   inputOTP.setError("OTP");
                   return;
               }else {
                   if (verificationCode==null) {
                       Toast.makeText(getApplicationContext(),"Try Again!",Toast.LENGTH_LONG).show();
                       return;
                   }
                   if (verificationCode.equals(inputOTP.getText().toString())){
                       storeData.setLogInStatus(true);
                       Intent i = new Intent(LoginActivity.this, HomeActivity.class);
                       startActivity(i);
                       finish();
                       return;
                   }else {
                       inputOTP.setError("Invalid OTP");
                       return;
                   }
               }
           }
       });
       // Tapping the verification text returns to the phone panel to change the number and cancels
       // the countdown; otpResend is not reset, so if cancelled mid-countdown it stays false until
       // a later countdown finishes.
       tvVerificationDetails.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               imageViewOutOfService.setVisibility(View.GONE);
               lyEmailSubmit.setVisibility(View.VISIBLE);
               lyPasswordUpdate.setVisibility(View.GONE);
               if (countDownTimer!=null){
                   countDownTimer.cancel();
               }
           }
       });
       // Refused while otpResend is false. Otherwise it resends the same verificationCode to the
       // accepted phone, not the current input text, and on success restarts the one-minute lock
       // while staying on the code panel.
       btnResend.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               hideSoftKeyboard(v);
               if (!otpResend){
                   Toast.makeText(getApplicationContext(),"Please wait to resend activation code.",Toast.LENGTH_LONG).show();
               }else {
                   // phone is null only when no submit has been accepted, so the user is asked to
                   // submit the number again.
                   if (phone!=null){
                       progressBar.setVisibility(View.VISIBLE);
                       RetrofitClient.getInstance()
                               .getApi().login("sms?phone="+phone+
                                       "&code="+verificationCode+
                                       "&devID="+storeData.getDeviceID()+
                                       "&lat="+lat+
                                       "&long="+lng)
                               .enqueue(new Callback<LoginResponse>() {
                                   @Override
                                   public void onFailure(Call<LoginResponse> call, Throwable t) {
                                       progressBar.setVisibility(View.GONE);
                                       Toast.makeText(getApplicationContext(),"Connection Error!\nTry Again",Toast.LENGTH_LONG).show();
                                   }
                                   @Override
                                   public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                                       progressBar.setVisibility(View.GONE);
                                       try {
                                           if (response.isSuccessful()){
                                               LoginResponse loginResponse = response.body();
                                               if (loginResponse.getErrorCode().equals(0)){
                                                   UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
                                                   if(uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {inputOTP.requestFocus();}
                                                   clock();
                                                   Toast.makeText(getApplicationContext(),"OTP Send",Toast.LENGTH_LONG).show();
                                               }else {
                                                   Toast.makeText(getApplicationContext(),""+loginResponse.getErrorDescription(),Toast.LENGTH_LONG).show();
                                               }
                                           }else {
                                               Toast.makeText(getApplicationContext(),"Response Failed!. Try Again!",Toast.LENGTH_LONG).show();
                                           }
                                       }catch (Exception e){
                                           Toast.makeText(getApplicationContext(),"Something going wrong. Try Again!",Toast.LENGTH_LONG).show();
                                       }
                                   }
                               });

                   }else {
                       Toast.makeText(getApplicationContext(),"Phone Number Submit Again!",Toast.LENGTH_LONG).show();
                   }
               }
           }
       });
    }
    /**
     * Unregisters a location callback that may still be waiting and cancels the countdown so
     * neither touches views after the activity is gone.
     */
    @Override
    public void onDestroy() {
        if (fusedLocationClient!=null){
            if (locationCallback!=null){ fusedLocationClient.removeLocationUpdates(locationCallback);}
        }
        if (countDownTimer!=null){
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
    @Override
    public void onRequestPermissionsResult( int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only grantResults[0] is read, the first permission in each request's array; an empty
        // array, as when the request is interrupted, counts as a refusal and shows the settings
        // dialog.
        switch (requestCode){
            case REQUEST_LOCATION_CODE:
                if (grantResults.length !=0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    if (dialogPermission!=null){
                        dialogPermission.dismiss();
                    }
                    // With GPS off, GpsUtils is asked again and its answer re-enters
                    // gpsStatusChecker; with GPS already on the service starts directly, without
                    // the background check gpsStatusChecker would make on Q and later.
                    if (!GpsStatus){
                        GpsUtils gps = new GpsUtils(this);
                        gps.turnGPSOn(new GpsUtils.onGpsListener() {
                            @Override
                            public void gpsStatus(boolean isGPSEnable) {
                                GpsStatus = isGPSEnable;
                                gpsStatusChecker(GpsStatus);
                            }
                        });
                    }else {
                        //start...
                        startLocationService();
                    }
                }
                else{
                    setPermissionDialog();
                }
                break;
            case BACKGROUND_LOCATION_REQUEST:
                // Any open permission dialog is closed first whatever the answer, then a grant
                // starts the location service and a refusal opens the settings dialog again.
                if (dialogPermission!=null){
                    dialogPermission.dismiss();
                }
                if (grantResults.length !=0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
                    //start location service
                        startLocationService();
                }else{
                    setPermissionDialog();
                }
                break;
        }
    }
}
