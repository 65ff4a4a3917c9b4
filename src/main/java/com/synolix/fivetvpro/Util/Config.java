package com.synolix.fivetvpro.Util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Config {
    public static final String BUNDLE_ID = "com.synolix.fivetvpro";

    // The app's panel server; a setting, so that a run can point it elsewhere
    // (system property "fivetvpro.server_api", or this static set before the start).
    public static String SERVER_API = System.getProperty("fivetvpro.server_api", "http://127.0.0.1/panel/");

    // The licence key is issued with the app; this build holds none.
    public static String XCIPTV_LICENSE = "";

    public static String MD5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- data layer and updates (issue 3) ----

    // ---- live player and XMLTV guide (issue 4) ----

    // ---- catch-up, radio, online guide (issue 5) ----

    // ---- settings (issue 6) ----

    // ---- sign-in and main screen (issue 7) ----
}
