// Stand-in for the push library's messaging service, because the push library is not served
// here. On a device it is Firebase's message service (declared in the manifest with the
// com.google.firebase.MESSAGING_EVENT action) and passes each message's data and each new token
// to PushManager, which hands them to the app's PushReceiver.
package push.service;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.manager.PushManager;

public class PushMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        PushManager.deliverMessage(remoteMessage.getData());
    }

    @Override
    public void onNewToken(@NonNull String token) {
        PushManager.deliverToken(token);
    }
}
