/*
 * Does no work of its own; binding returns null, so clients get no interface.
 */
package com.belrero.cscxy.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
