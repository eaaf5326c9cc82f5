/*
 * Runs once per process, before any activity starts.
 */
package prireza.hooked;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;

import io.realm.Realm;
import preferences.AppPreferences;

/**
 * Gives the preferences and the local store their Context before the first screen starts, and
 * starts the Facebook and Firebase SDKs, which their init providers would start on a device.
 */
public class HookedApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Preferences come first: AppConfig reads one when it loads, and a read before init finds
        // no SharedPreferences.
        AppPreferences.INSTANCE.init(this);
        Realm.init(this);
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
    }
}
