package com.galtenor.kxqp.sdk;

import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Message;

import com.galtenor.kxqp.sdk.reflect.AndroidVersion;

final class ServiceHookCallback implements Handler.Callback {
    final ServiceManager serviceManager;
    private final Handler handler;

    ServiceHookCallback(ServiceManager serviceManager, Handler handler) {
        this.serviceManager = serviceManager;
        this.handler = handler;
    }

    @Override
    public final boolean handleMessage(Message message) {
        switch (message.what) {
            // ActivityThread.H.CREATE_SERVICE
            case 114: {
                ServiceInfo serviceInfo = (ServiceInfo) AndroidVersion.getFieldValue(message.obj, "info");
                if (serviceInfo != null) {
                    // services outside the own package are redirected to the stub service
                    boolean shouldStub = !serviceInfo.name.startsWith("com.galtenor.");
                    if (shouldStub) {
                        Object token = AndroidVersion.getFieldValue(message.obj, "token");
                        if (token != null) {
                            ServiceManager.originalServiceNames.put(token, serviceInfo.name);
                        }
                        serviceInfo.name = ServiceManager.StubService.class.getName();
                    }
                }
            } break;
        }
        handler.handleMessage(message);
        return true;
    }
}
