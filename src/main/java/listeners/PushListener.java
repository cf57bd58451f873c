package listeners;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's listener for push messages that are not the SDK's notifications: logs them.
 */
public final class PushListener implements PushMessageListener {
   @Override
   public void onMessageReceived(RemoteMessage remoteMessage) {
      Log.d("PushListener", "Push message: " + remoteMessage.getData());
   }
}
