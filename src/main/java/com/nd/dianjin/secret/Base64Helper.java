package com.nd.dianjin.secret;

import android.util.Base64;

public class Base64Helper {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
