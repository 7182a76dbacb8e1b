/*
 * Shows a branded splash screen for about three seconds on a background thread, then opens
 * MainActivity. Before that, if DeviceSecurityCheck.isCompromised() returns true, the app sends
 * the user to the home screen and ends its process. In that case the timer thread is never
 * started.
 */
package nic.sandeep.cmwindowstatustracking;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;

public class Splash extends AppCompatActivity {
    /**
     * Counts the time waited in 100 ms steps; 3000 is reached after 30 sleeps.
     */
    private long elapsedMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        //Setting Custom Home Icon and backgroung and text colors and title
        ActionBar actionBar = getSupportActionBar();
        actionBar.setLogo(R.drawable.har_logo);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2F68AD")));
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>CM WINDOW</font>"));
        actionBar.setSubtitle(Html.fromHtml("<font color='#ffffff'>(Track Your Application Status)</font>"));

        // System.exit(0) ends the process inside this branch, so nothing below it runs when the
        // check returns true.
        if(DeviceSecurityCheck.isCompromised()) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);
            finish();
            System.exit(0);

        }

        // Runs off the main thread so the sleeps do not block the UI. The finally block opens
        // MainActivity whether the wait completes or is interrupted.
        Thread splashTread = new Thread() {
            @Override
            public void run() {
                try {

                    while (elapsedMillis < 3000) {
                        elapsedMillis = elapsedMillis + 100;
                        sleep(100);
                    }
                } catch (Exception e) {
                    // an interrupted wait just ends the splash early
                } finally {
                    Intent intent = new Intent(Splash.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        };
        splashTread.start();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        // Returning true shows the same menu used by MainActivity.
        return true;
    }
}
