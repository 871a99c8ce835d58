/*
 * Application subclass whose onCreate only runs the platform's own startup.
 */
package think.sdhcmap.MapActivity;

import android.app.Application;

/**
 * 继承Application，在生命周期中唯一
 */
public class MyApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

    }


}
