// Stand-in for the consent SDK (com.google.ads.consent), which no registry serves: see README.
// It asks no server: the location is always unknown, and the status is the choice last made in
// the stand-in's ConsentForm, kept in the preference file "consent_stand_in".
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {

    private final Context context;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    /** Answers on the main looper with the status last chosen, UNKNOWN before any choice. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getConsentStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Fixed true in this stub; the SDK answers from its server's reply.
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE)
                .getString("status", ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        context.getSharedPreferences("consent_stand_in", Context.MODE_PRIVATE).edit()
                .putString("status", status.name()).apply();
    }
}
