package com.dx.mcbuilder;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

/**
 * The application: holds the app context, the preferences PreferencesUtil works on and the age
 * SplashAct settles.
 */
public class App extends Application {
    public static SharedPreferences preferences;
    private static Context ctx;
    private static int age;

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = getApplicationContext();
        preferences = getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static Context getCtx() {
        return ctx;
    }

    public static int getAge() {
        return age;
    }

    public static void setAge(int userAge) {
        age = userAge;
    }

    public static void openCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * The storage folder that holds the building images, img_<src>.jpg.
     */
    public static StorageReference getImagesRes() {
        return FirebaseStorage.getInstance().getReference().child("images");
    }
}
