package net.soltaria.tenkir;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher, also opened by both widgets' app buttons: starts the main screen and finishes.
 */
public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, TenkiRActivity.class));
        finish();
    }
}
