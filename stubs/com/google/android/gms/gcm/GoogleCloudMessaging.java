package com.google.android.gms.gcm;

/**
 * Stand-in for Google's GCM library, which no registry serves here: the scope that push tokens
 * are asked for.
 */
public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
