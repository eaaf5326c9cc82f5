package prireza.hooked;

import android.app.Application;

import io.realm.Realm;
import preferences.AppPreferences;

/**
 * Gives the preferences and the local store their Context before the first screen starts.
 */
public class HookedApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences.INSTANCE.init(this);
        Realm.init(this);
    }
}
