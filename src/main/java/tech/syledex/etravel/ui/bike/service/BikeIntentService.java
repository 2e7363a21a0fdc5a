/*
 * Receives push SDK callbacks. Pass-through message payloads are turned into strings and posted on
 * RxBus for subscribers. A newly issued client id is stored in LoginUtils before the application
 * is asked to send it. The remaining callbacks only write a log line, and the service pid callback
 * does nothing.
 */
package tech.syledex.etravel.ui.bike.service;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import tech.syledex.etravel.ETravelApplication;
import tech.syledex.etravel.util.LoginUtils;
import tech.syledex.etravel.util.RxBus;

public class BikeIntentService extends GTIntentService {
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {

        // new String(byte[]) decodes with the platform's default charset, which on Android is
        // UTF-8.
        String msg = new String(gtTransmitMessage.getPayload());
        Log.e("GTIntentService", "onReceiveMessageData -> msg = " + msg);
        RxBus.get().post(msg);
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The id is saved first, so it is already in LoginUtils when sendCid runs on the next
        // line.
        LoginUtils.Companion.getInstance().setCid(clientid);
        ((ETravelApplication) getApplication()).sendCid();
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {
        Log.e("GTIntentService", "onReceiveClientId -> onReceiveOnlineState = ");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.e("GTIntentService", "onReceiveClientId -> onReceiveCommandResult = ");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("GTIntentService", "onReceiveClientId -> onNotificationMessageArrived = ");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("GTIntentService", "onReceiveClientId -> onNotificationMessageClicked = ");
    }

    @Override
    public void onReceiveServicePid(Context context, int i) {

    }
}
