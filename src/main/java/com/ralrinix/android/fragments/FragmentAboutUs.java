/*
 * Builds a full-screen screen with a toolbar up arrow, listens for the logout broadcast from
 * onCreate until onDestroy, and starts the tutorial with a flag that marks this screen as its
 * caller. The up arrow and the device back button take the same path, and that path resets
 * MainActivity.isAppMinimize after the normal back handling.
 */
package com.ralrinix.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.ralrinix.android.R;
import com.ralrinix.android.activity.GetStartedTutorialActivity;
import com.ralrinix.android.activity.MainActivity;

/**
 * The about screen: the app's name, a short text and a button that opens the tutorial again.
 * Despite the name it is an activity; it closes on an "ACTION_LOGOUT" broadcast.
 */
public class FragmentAboutUs extends AppCompatActivity {

    private BroadcastReceiver logoutMessageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this screen only.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_about_us);
        setTitle("About Us");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Removes the gap after the navigation button, so the title sits right next to the up
        // arrow.
        toolbar.setContentInsetStartWithNavigation(0);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            // The up arrow sends android.R.id.home to onOptionsItemSelected below.
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Registered for the activity's whole life; removed in onDestroy.
        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent msg) {
                // Any logout broadcast closes this screen, whatever it is showing.
                finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);

        Button viewTutorialButton = (Button) findViewById(R.id.viewTutorialButton);
        viewTutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From here the tutorial only closes again; it does not touch FIRSTLAUNCH.
                Intent intent = new Intent(FragmentAboutUs.this, GetStartedTutorialActivity.class);
                intent.putExtra("isFromAboutUsScreen", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow is treated as a device back press, so both go through onBackPressed below.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Reset after the normal back handling, as in the other screens, so that coming back to
        // MainActivity does not make it reload its home page.
        MainActivity.isAppMinimize = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; if it is left out, the receiver
        // outlives the destroyed activity.
        unregisterReceiver(logoutMessageReceiver);
    }
}
