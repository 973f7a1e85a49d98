package com.selnotra.godargo;

import server.ApiServer;

/** Robolectric's test application: the replacement server runs before the app's first request. */
public class TestGadArgoApplication extends GadArgoApplication {

    @Override
    public void onCreate() {
        ApiServer.start();
        super.onCreate();
    }
}
