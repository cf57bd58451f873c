package listeners;

import android.util.Log;

import push.listener.PushListener;
import push.model.TokenAvailableEvent;

/**
 * The app's token listener: logs each push token the SDK hands on.
 */
public final class PushTokenListener implements PushListener {
   @Override
   public void onTokenAvailable(TokenAvailableEvent event) {
      Log.d("PushTokenListener", "Push token from " + event.getPushService() + ": " + event.getToken());
   }
}
