/*
 * Shows a splash screen for two seconds, then opens the login screen and closes itself. The saved
 * dark-mode setting is read first so the night mode is applied before the screen is built.
 */
package app.quarivio.itcntv;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.quarivio.itcntv.ui.activity.LoginActivity;
import app.quarivio.itcntv.utils.StoreData;

public class MainActivity extends AppCompatActivity {

    private StoreData storeData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The night mode is set before super.onCreate, so the chosen mode is already in place when
        // the activity is created.
        storeData = StoreData.getInstance(getApplicationContext());
        if (storeData.getDarkMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        final Intent i = new Intent(this, LoginActivity.class);
        // Splash delay before opening the login screen
        Thread timer = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Both calls sit in finally, so the login screen still opens and this activity
                    // still finishes when the sleep is interrupted.
                    startActivity(i);
                    finish();
                }
            }
        };
        timer.start();
    }
}
