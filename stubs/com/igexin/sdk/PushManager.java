// Stands in for Getui's PushManager (com.igexin.sdk): issues a local client id and hands it and message payloads to the registered GTIntentService; test hook: deliverMessage(Context, String).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<? extends GTIntentService> serviceClass;
    private String clientId;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> pushServiceClass) {
        // Client id is random and local, pushServiceClass unused; Getui's SDK gets the id from its
        // servers.
        if (clientId == null) clientId = UUID.randomUUID().toString().replace("-", "");
        sendClientId(context);
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> intentServiceClass) {
        serviceClass = intentServiceClass;
        sendClientId(context);
    }

    public String getClientid(Context context) {
        return clientId;
    }

    /**
     * Only checks for a client id; Getui's sends the alias to its servers.
     */
    public boolean bindAlias(Context context, String alias) {
        return clientId != null;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        return clientId != null;
    }

    public void deliverMessage(Context context, String payload) {
        deliver(context, new Intent().putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes()));
    }

    private void sendClientId(Context context) {
        if (clientId != null) deliver(context, new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, clientId));
    }

    private void deliver(Context context, Intent intent) {
        if (serviceClass == null) return;
        GTIntentService running = GTIntentService.running;
        if (serviceClass.isInstance(running)) running.dispatch(intent);
        else context.startService(intent.setClass(context, serviceClass));
    }
}
