package listeners;

import android.util.Log;

import java.util.Map;

/**
 * The app's payload listener: logs each push payload.
 */
public final class PayloadListener implements payload.PayloadListener {
   @Override
   public void onPayloadReceived(Map<String, String> payload) {
      Log.d("PayloadListener", "Push payload: " + payload);
   }
}
