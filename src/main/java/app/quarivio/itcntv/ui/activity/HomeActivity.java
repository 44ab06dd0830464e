/*
 * Home screen with two buttons that start LiveTVActivity and BDIXActivity, and a switch bound to
 * the dark-mode flag in StoreData. The switch is set from the stored value before its listener is
 * attached. A toggle saves the new choice and switches the app-wide night mode at once.
 */
package app.quarivio.itcntv.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SwitchCompat;

import app.quarivio.itcntv.R;
import app.quarivio.itcntv.utils.StoreData;

/**
 * Home screen after login: opens Live TV and BDIX, and holds the dark-mode choice that
 * MainActivity applies at start.
 */
public class HomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StoreData storeData = StoreData.getInstance(getApplicationContext());

        findViewById(R.id.btnLiveTV).setOnClickListener(v -> startActivity(new Intent(this, LiveTVActivity.class)));
        findViewById(R.id.btnBDIX).setOnClickListener(v -> startActivity(new Intent(this, BDIXActivity.class)));

        SwitchCompat switchDarkMode = findViewById(R.id.switchDarkMode);
        // Set before the listener is attached, so restoring the saved state neither writes it back
        // nor reapplies the mode.
        switchDarkMode.setChecked(storeData.getDarkMode());
        switchDarkMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Saved first so that MainActivity can apply the same choice at the next start.
            storeData.setDarkMode(isChecked);
            AppCompatDelegate.setDefaultNightMode(isChecked ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        });
    }
}
