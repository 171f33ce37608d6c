package kz.pelnotra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shown over the main screen on the first start; finishes by itself after a moment.
 */
public class Splash extends Activity {

    /**
     * Milliseconds. PagesTest idles 3 s and expects the splash to be finishing, so keep this below
     * that.
     */
    private static final int SPLASH_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // The Handler belongs to the main looper, so finish runs there after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, SPLASH_TIME);
    }
}
