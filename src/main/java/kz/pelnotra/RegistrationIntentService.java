/*
 * Fetches this install's push token on the IntentService worker thread, stores in default
 * preferences whether getToken returned or threw, and then broadcasts REGISTRATION_COMPLETE
 * locally on both paths, so a listener reads the outcome from that flag.
 */
package kz.pelnotra;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

/**
 * Gets this install's push token, records whether that worked under SENT_TOKEN_TO_SERVER and
 * tells MainActivity through REGISTRATION_COMPLETE.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            // This is a blocking call, which is allowed here because onHandleIntent runs off the
            // main thread; any exception it throws goes to the catch.
            String token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId),
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            Log.i(TAG, "GCM Registration Token: " + token);
            sh.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            sh.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Sent after either write, so the receiver always hears back and finds the flag already
        // set.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
