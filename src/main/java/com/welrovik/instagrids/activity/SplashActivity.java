package com.welrovik.instagrids.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.FacebookSdk;

/**
 * Launcher: initializes the Facebook SDK and opens the gallery with this intent's action and
 * extras, such as a push notification's.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        startActivity(new Intent(this, MainActivity.class).setAction(getIntent().getAction()).putExtras(getIntent()));
        finish();
    }
}
