/*
 * Shows a swipeable three-page introduction with one indicator dot per page and a single button
 * that leaves it. On first launch the button reads "skip", records that the first launch is done
 * and opens MainActivity. When opened from the about screen it reads "close" and only finishes. A
 * page-change listener keeps exactly one dot selected, and back is ignored, so the button or the
 * logout broadcast are the ways out.
 */
package com.ralrinix.android.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrinix.android.R;
import com.ralrinix.android.adapter.GetStartedViewPagerAdapter;

public class GetStartedTutorialActivity extends AppCompatActivity {
    ViewPager viewPager;
    PagerAdapter adapter;
    TextView getStartedTxt;
    LinearLayout llDots, getStartedButtonLayout;
    int[] getStartedBGImages;
    ImageView getStartedImageview;
    private SharedPreferences pref;
    private static final String PREFS_FILE = "WODGlobalPrefs";
    private BroadcastReceiver logoutMessageReceiver;
    /**
     * Read once from the launching intent; it picks both the button label and what the button
     * does.
     */
    private boolean isFromAboutUsScreen;

    @SuppressLint("LongLogTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_get_started_tutorial);
        pref = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        isFromAboutUsScreen = getIntent().getBooleanExtra("isFromAboutUsScreen", false);
        Typeface robotoCondensedBold = Typeface.createFromAsset(getResources().getAssets(), "RobotoCondensed-Bold.ttf");
        getStartedTxt = (TextView) findViewById(R.id.getStartedTxt);
        getStartedImageview = (ImageView) findViewById(R.id.getStartedImageview);
        getStartedTxt.setTypeface(robotoCondensedBold);
        IntentFilter intentFilterLogout = new IntentFilter();
        intentFilterLogout.addAction("ACTION_LOGOUT");
        logoutMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutMessageReceiver, intentFilterLogout);
        // The page images; the adapter's count taken from them also sets the number of dots.
        getStartedBGImages = new int[]{R.drawable.pager_1, R.drawable.pager_2, R.drawable.pager_3};
        llDots = (LinearLayout) findViewById(R.id.llDots);
        getStartedButtonLayout = (LinearLayout) findViewById(R.id.button_layout);
        if (isFromAboutUsScreen) {
            getStartedTxt.setText(R.string.closeTxt);
            // The extra image is made invisible rather than gone, so it still holds its space in
            // the layout.
            getStartedImageview.setVisibility(View.INVISIBLE);
        } else {
            getStartedTxt.setText(R.string.skipTxt);
            getStartedImageview.setVisibility(View.VISIBLE);
        }
        getStartedButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first-launch path writes FIRSTLAUNCH as false, saved with apply so the
                // write finishes in the background, and then opens MainActivity. Both paths finish
                // this screen.
                if (!isFromAboutUsScreen) {
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("FIRSTLAUNCH", false);
                    editor.apply();
                    startActivity(new Intent(GetStartedTutorialActivity.this, MainActivity.class));
                }
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);
        adapter = new GetStartedViewPagerAdapter(GetStartedTutorialActivity.this, getStartedBGImages);
        viewPager.setAdapter(adapter);
        // One page indicator dot per page, sized by screen size class
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageButton imgDot = new ImageButton(this);
            // The tag is the page index, which the page listener later uses with findViewWithTag
            // to find each dot.
            imgDot.setTag(i);
            imgDot.setImageResource(R.drawable.dot_selector);
            // Resource 0 removes the button's default background, leaving only the selector image.
            imgDot.setBackgroundResource(0);
            LinearLayout.LayoutParams params;
            // Sizes are raw pixels by screen size class. Exactly large gets 25 with padding 5, and
            // anything above large gets 30. Normal gets 45 with padding 10 on Jelly Bean and
            // later, or 25 with padding 5 before it. Small and undefined sizes get 45.
            if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >=
                    Configuration.SCREENLAYOUT_SIZE_LARGE) {
                if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                        Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    imgDot.setPadding(5, 5, 5, 5);
                    params = new LinearLayout.LayoutParams(25, 25);
                } else {
                    imgDot.setPadding(5, 5, 5, 5);
                    params = new LinearLayout.LayoutParams(30, 30);
                }
            } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                    Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imgDot.setPadding(10, 10, 10, 10);
                    params = new LinearLayout.LayoutParams(45, 45);
                } else {
                    imgDot.setPadding(5, 5, 5, 5);
                    params = new LinearLayout.LayoutParams(25, 25);
                }
            } else {
                imgDot.setPadding(10, 10, 10, 10);
                params = new LinearLayout.LayoutParams(45, 45);
            }
            imgDot.setLayoutParams(params);
            // The pager opens on page 0, so the first dot starts out selected.
            if (i == 0) {
                imgDot.setSelected(true);
            }
            llDots.addView(imgDot);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int pos) {
                // Clears every other dot and then selects the new page's dot, so one dot is
                // selected after each page change.
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (i != pos) llDots.findViewWithTag(i).setSelected(false);
                }
                llDots.findViewWithTag(pos).setSelected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The empty body swallows back presses.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the logout receiver registered in onCreate.
        unregisterReceiver(logoutMessageReceiver);
    }
}
