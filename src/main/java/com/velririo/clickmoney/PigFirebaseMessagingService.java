/*
 * Receives Firebase Cloud Messaging callbacks and passes them on. Data payloads go to a
 * PigFireBaseMessageHandler created once in onCreate. Each new token is uploaded to the REST user
 * service, saved in preferences and sent to the chat server. Messages with an empty data map are
 * ignored.
 */
package com.velririo.clickmoney;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velririo.clickmoney.model.Base;
import com.velririo.clickmoney.rest.RetrofitManager;
import com.velririo.clickmoney.socket.ChatManager;
import com.velririo.clickmoney.util.PrefsHelper;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.schedulers.Schedulers;

public class PigFirebaseMessagingService extends FirebaseMessagingService {

    private PigFireBaseMessageHandler mMessageHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mMessageHandler = new PigFireBaseMessageHandler(getApplicationContext());
    }

    @Override
    public void onNewToken(String token) {
        // The upload is started before the token is saved locally, and saving does not wait for
        // the upload's result.
        sendRegistrationToServer(token);
        PrefsHelper.getInstance(getBaseContext()).storeFirebaseInstanceIdToken(token);
    }

    private void sendRegistrationToServer(String token) {
        // Upload errors are only printed, with no retry, unlike the chat update below.
        RetrofitManager.getUserService().uploadGcmId(PrefsHelper.getAccessToken(getBaseContext()), token)
                .subscribe(new Observer<Base>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Base base) {
                        Log.e("magic", "upload success with token");
                    }
                });
        // Waits for checkConnection, then sends the token. On any error, retryWhen resubscribes
        // after 3 seconds, repeating with no limit until the chain succeeds.
        ChatManager.checkConnection().subscribeOn(Schedulers.io())
                .flatMap(v -> ChatManager.updateUserToken(token))
                .retryWhen(observable ->
                        observable.flatMap(error ->
                                Observable.timer(3, TimeUnit.SECONDS))
                )
                .subscribe(v -> Log.e("magic", "update token to chat server success"));
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages that carry only a notification have an empty data map and are not handled here.
        if (remoteMessage.getData().size() > 0) {
            Log.d("magic", "Message data payload: " + remoteMessage.getData());
            Map<String, String> data = remoteMessage.getData();
            mMessageHandler.onMessageReceived(data);
        }
    }
}
