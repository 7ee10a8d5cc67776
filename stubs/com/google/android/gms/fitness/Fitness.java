// Stand-in for Google Fit (play-services-fitness): the Fit recording service on the watch, which
// counts steps from the platform step-counter sensor. Hands out its recording and history clients.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
    private Fitness() {
    }

    public static RecordingClient getRecordingClient(Context context, GoogleSignInAccount account) {
        // The account is ignored here; Fit's client acts for that account.
        return new RecordingClient(context);
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return new HistoryClient();
    }
}
