// Stand-in for the Wear data layer (play-services-wearable), which needs the Play services app:
// hands out this device's data client. There is one store per application, that is per process.
package com.google.android.gms.wearable;

import android.content.Context;

public final class Wearable {
    private static Context storeApp;
    private static DataClient dataClient;

    private Wearable() {
    }

    public static synchronized DataClient getDataClient(Context context) {
        Context app = context.getApplicationContext();
        if (app != storeApp) {
            storeApp = app;
            dataClient = new DataClient();
        }
        return dataClient;
    }
}
