/*
 * Holds the Application instance statically so code anywhere can fetch its context.
 */
package co.jalrizo.corelib;

import android.app.Application;
import android.content.Context;

public class SessionTalkApp extends Application {
    private static SessionTalkApp instance;

    /**
     * Set on construction, so getAppContext returns null until then.
     */
    public SessionTalkApp() {
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }
}
