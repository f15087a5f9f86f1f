/*
 * Stand-in for the MSA OAID SDK entry com.bun.miitmdid.core.MdidSdkHelper. The real SDK asks the device's
 * identifier service; this stand-in acts as that service: it answers an identifier made once per install and kept
 * in the app's SharedPreferences, through the listener, and returns 0 (no error code).
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    private static final String SP_NAME = "msa_mdid_stub";
    private static final String OAID_KEY = "oaid";

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String oaid = sp.getString(OAID_KEY, null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            sp.edit().putString(OAID_KEY, oaid).commit();
        }
        final String result = oaid;
        if (listener != null) {
            listener.OnSupport(true, new IdSupplier() {
                @Override
                public String getOAID() {
                    return result;
                }
            });
        }
        return 0;
    }
}
