/*
 * Hosts the Flutter UI and bridges two Dart method calls, a user sign-in and an event, over one
 * method channel to a HydraAPI instance. onCreate builds the SDK configuration, tries to create
 * hydraApi, and registers a one-shot push permission listener before initializing PushManager.
 * configureFlutterEngine wires the channel to handleMethodCall. That handler reads the call
 * arguments, forwards them through signInUser or trackEvent, and replies true if the SDK received
 * the data or false if hydraApi is null.
 */
package com.example.pidilite_loyalty_revamp;

import utils.Logger;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mntmasterclub.R;

import device.HydraAPI;
import device.HydraConfig;
import device.NotificationConfig;
import device.RegistrationConfig;

import push.PushManager;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

import permission.PermissionResultListener;

import java.util.Map;
import java.util.Objects;

import exception.InvalidConfigException;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Ref.ObjectRef;

public final class MainActivity extends FlutterActivity {
   private MethodChannel methodChannel;
   /**
    * Null until createInstance succeeds in onCreate, and it stays null if that call throws
    * InvalidConfigException; both senders check it and report false instead of failing.
    */
   private HydraAPI hydraApi;

   /**
    * Dispatches on call.method; any name other than pushUserSignIn or pushEvent gets
    * notImplemented and returns early, so success is never sent as well.
    */
   private static final void handleMethodCall(MainActivity activity, MethodCall call, MethodChannel.Result result) {
      boolean handled;
      if ("pushUserSignIn".equals(call.method)) {
         String cuid = call.argument("cuid");
         // A missing or null required string throws NullPointerException here, before anything
         // reaches the SDK; only attributes is left unchecked and may be null.
         Objects.requireNonNull(cuid);
         String firstName = call.argument("firstName");
         Objects.requireNonNull(firstName);
         String lastName = call.argument("lastName");
         Objects.requireNonNull(lastName);
         String email = call.argument("email");
         Objects.requireNonNull(email);
         String phoneNo = call.argument("phone");
         Objects.requireNonNull(phoneNo);
         Map attributes = call.argument("attributes");
         handled = activity.signInUser(cuid, firstName, lastName, email, phoneNo, attributes);
      } else {
         if (!"pushEvent".equals(call.method)) {
            result.notImplemented();
            return;
         }

         String eventName = call.argument("eventName");
         Objects.requireNonNull(eventName);
         Map attributes = call.argument("attributes");
         handled = activity.trackEvent(eventName, attributes);
      }

      // Replies exactly once with the helper's boolean; for example, it is false when
      // initialisation failed and hydraApi is still null.
      result.success(handled);
   }

   private final RegistrationConfig createPushConfig() {
      return new RegistrationConfig(true);
   }

   /**
    * Removes the listener on its first result so it fires only once; it reads itself through
    * listenerRef because a lambda cannot name itself while it is being defined.
    */
   private static final void onPermissionResult(ObjectRef<PermissionResultListener> listenerRef, boolean granted) {
      Logger.INSTANCE.d("Hydra push permission request result");
      PushManager pushManager = PushManager.Companion.getInstance();
      PermissionResultListener listener = listenerRef.element;
      Objects.requireNonNull(listener);
      pushManager.removePermissionListener(listener);
   }

   private final boolean trackEvent(String eventName, Map<String, ? extends Object> attributes) {
      if (this.hydraApi != null) {
         this.hydraApi.trackEvent(eventName, attributes);
         return true;
      } else {
         return false;
      }
   }

   private final boolean signInUser(String cuid, String firstName, String lastName, String email, String phoneNo, Map<String, ? extends Object> attributes) {
      if (this.hydraApi != null) {
         this.hydraApi.sendDeviceEvent(cuid, firstName, lastName, email, phoneNo, attributes);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void configureFlutterEngine(FlutterEngine flutterEngine) {
      super.configureFlutterEngine(flutterEngine);
      // Plugins are registered before the channel, and the handler passes this activity so the
      // static dispatcher can call the instance helpers.
      GeneratedPluginRegistrant.registerWith(flutterEngine);
      (this.methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "com.pidilite.bridge/capillary"))
            .setMethodCallHandler((call, result) -> handleMethodCall(this, call, result));
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Log.d("MainActivity", "Launched");
      NotificationConfig notificationConfig = new NotificationConfig(R.mipmap.ic_stat_notification, R.color.material_dynamic_neutral0, true);
      Context context = this.getApplicationContext();
      RegistrationConfig pushConfig = this.createPushConfig();
      // The positional builder arguments combine fixed account values with pushConfig and
      // notificationConfig; createInstance may reject the built config with
      // InvalidConfigException.
      HydraConfig config = (new HydraConfig.Builder(context, "YOUR_ACCOUNT_ID", "https://mapp-incrm.api.capillarytech.com/", "YOUR_APP_SECRET", "India", "", "", false, pushConfig, notificationConfig, false, 2)).build();

      try {
         // The Kotlin callee throws this without declaring it.
         if (false) {
            throw (InvalidConfigException)null;
         }
         Log.v("HydraAPI", "Calling Capillary SDK initialisation");
         this.hydraApi = HydraAPI.Companion.createInstance(this.getApplicationContext(), config);
      } catch (InvalidConfigException e) {
         Log.v("HydraAPI", "Calling Capillary SDK initialisation Error");
         e.printStackTrace();
      }

      ObjectRef<PermissionResultListener> listener = new ObjectRef<>();
      listener.element = granted -> onPermissionResult(listener, granted);
      // The listener is added before initialize is called, so it is already in place for any
      // permission result that follows from initialization.
      PushManager.Companion.getInstance().addPermissionListener(listener.element);
      Logger.INSTANCE.d("Hydra push permission requested");
      PushManager pushManager = PushManager.Companion.getInstance();
      pushManager.initialize(this.getApplicationContext());
   }
}
