/*
 * Attaches one token listener to PushManager, and one payload listener and one push listener to
 * HydraPushApi, at process start, before any activity is created.
 */
package com.example.pidilite_loyalty_revamp;

import android.app.Application;

import app.push.fcm.HydraPushApi;

import push.PushManager;

import listeners.PayloadListener;
import listeners.PushListener;
import listeners.PushTokenListener;

public final class MainApplication extends Application {
   @Override
   public void onCreate() {
      super.onCreate();
      PushManager.Companion.getInstance().addTokenListener(new PushTokenListener());
      HydraPushApi.Companion.getInstance().addPayloadListener(new PayloadListener());
      HydraPushApi.Companion.getInstance().addPushListener(new PushListener());
   }
}
