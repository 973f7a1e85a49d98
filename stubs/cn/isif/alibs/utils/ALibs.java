// Stand-in for the alibs utility library's app holder: the app hands it its Application once at start.
package cn.isif.alibs.utils;

import android.app.Application;

public final class ALibs {
    private static Application app;

    private ALibs() {
    }

    /** Called once from the Application's onCreate, before any other alibs utility is used. */
    public static void init(Application application) {
        app = application;
    }

    public static Application getApp() {
        if (app == null) {
            throw new IllegalStateException("ALibs.init(Application) has not been called");
        }
        return app;
    }
}
