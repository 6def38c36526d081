package com.weldato.animeopro;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;

public class FamileoProApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ActiveAndroid.initialize(this);
    }
}
