// Stand-in for the MSA device-id SDK (a device service, not served by any registry). A device
// has an OAID only when one was given to it (setDeviceOaid); otherwise it answers as an
// unsupported device.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MdidSdkHelper {
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;
    private static String deviceOaid;

    public static void setDeviceOaid(String oaid) {
        deviceOaid = oaid;
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        if (deviceOaid == null) {
            listener.OnSupport(false, null);
            return INIT_ERROR_DEVICE_NOSUPPORT;
        }
        final String oaid = deviceOaid;
        listener.OnSupport(true, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return true;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
