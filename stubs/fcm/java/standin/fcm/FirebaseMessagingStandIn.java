// Stand-in for Firebase Cloud Messaging's delivery (Google's push servers and Play services, which
// can't be had here): it plays their part towards the app's FirebaseMessagingService, handing it a
// data message as a RemoteMessage and a new registration token. The service is the app's own,
// created by the system (under Robolectric: Robolectric.buildService).
package standin.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.UUID;

public final class FirebaseMessagingStandIn {

    /** The address FCM messages come from. */
    private static final String SENDER = "clickmoney@fcm.googleapis.com";

    private FirebaseMessagingStandIn() {
    }

    /** FCM delivers a data message whose payload is data (e.g. "type", "title", "text", "f_no"). */
    public static void deliver(FirebaseMessagingService service, Map<String, String> data) {
        service.onMessageReceived(new RemoteMessage.Builder(SENDER)
                .setMessageId(UUID.randomUUID().toString())
                .setData(data)
                .build());
    }

    /** FCM gives the app instance a new registration token; answers it. */
    public static String newToken(FirebaseMessagingService service) {
        String token = "fcm-" + UUID.randomUUID().toString().replace("-", "");
        service.onNewToken(token);
        return token;
    }
}
