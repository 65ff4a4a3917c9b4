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

    // Busy flag of the content updates: 0 idle, 1 an update is running.
    public static int XCIPTV_PROCESS_STATUS = 0;

    /** Now plus hours, as yyyyMMddHHmmss (the form XMLTV times start with). */
    public static String AddHrToDateTime(int hours) {
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.add(java.util.Calendar.HOUR_OF_DAY, hours);
        return new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());
    }

    /** "larger" when first is after second, "smaller" when before, "d1d2" when equal; both read as yyyyMMddHHmmss (XMLTV times too). */
    public static String DateCompare(String first, String second) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        try {
            java.util.Date d1 = format.parse(first);
            java.util.Date d2 = format.parse(second);
            if (d1.after(d2)) {
                return "larger";
            } else if (d1.before(d2)) {
                return "smaller";
            }
            return "d1d2";
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Whole hours from first to second. */
    public static int TimeDifferenceInHours(java.util.Date first, java.util.Date second) {
        return (int) ((second.getTime() - first.getTime()) / 3600000L);
    }

    // The section and category the player and the guides work on: WHICH_CAT "TV", "FAV",
    // "CATCHUP", "RADIO", "VOD" or "SERIES"; CAT_NAME the category's name.
    public static String WHICH_CAT = "TV";
    public static String CAT_NAME = "";
    // "EXO" (player one) or "IJK" (player two); prefs "whichplayer" overrides it.
    public static String WHICH_PLAYER = "EXO";
    // Video size mode of the players (1 fill, as prefs "video_resize" defaults to).
    public static int IJK_PLAYER_AS_RATIO = 1;
    // "locked" keeps ADULT categories closed until the parental password is given.
    public static String PARENTAL_CONTROL_STATUS = "locked";
    // Six hex digits without '#'; callers put an alpha in front ("#99" + colour).
    public static String XCIPTV_THEME_COLOR = "032E4F";
    // The players' user agent.
    public static String PLAYER_AGENT = "IPTV Player";
    public static String PLAYER_AGENT_WITH_VERSIONNAME = PLAYER_AGENT + "/1.0";

    /** "yyyy-MM-dd HH:mm:ss" (short EPG times) as "hh:mm AM/PM", e.g. "2024-01-05 14:30:00" -> "02:30 PM". */
    public static String convertDateTimeToAMPM(String dateTime) {
        try {
            return new java.text.SimpleDateFormat("hh:mm a", java.util.Locale.US)
                    .format(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    /** The text a base64 field holds (the portal sends EPG titles and descriptions so). */
    public static String decodeBase64(String encoded) {
        try {
            return new String(android.util.Base64.decode(encoded, android.util.Base64.DEFAULT), "UTF-8");
        } catch (java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
            return encoded;
        }
    }

    /** A "yyyy-MM-dd HH:mm:ss" time moved by the user's time shift, in the same form. */
    public static String getTimeShitEPGJson(String dateTime, int hours, int minutes) {
        return shiftTime(dateTime, "yyyy-MM-dd HH:mm:ss", hours, minutes);
    }

    /** An XMLTV time ("yyyyMMddHHmmss +zzzz") moved by the user's time shift, as yyyyMMddHHmmss. */
    public static String getTimeShitXMLTV(String dateTime, int hours, int minutes) {
        return shiftTime(dateTime.length() > 14 ? dateTime.substring(0, 14) : dateTime, "yyyyMMddHHmmss", hours, minutes);
    }

    private static String shiftTime(String dateTime, String pattern, int hours, int minutes) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(pattern);
        try {
            java.util.Calendar calendar = java.util.Calendar.getInstance();
            calendar.setTime(format.parse(dateTime));
            calendar.add(java.util.Calendar.HOUR_OF_DAY, hours);
            calendar.add(java.util.Calendar.MINUTE, minutes);
            return format.format(calendar.getTime());
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    /** Seconds as "HH:mm:ss", e.g. 3725 -> "01:02:05". */
    public static String ConvertSecondsToHourMinSeconc(int seconds) {
        return String.format(java.util.Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    // Compares two date-times read with the given format: "larger", "smaller", or "d1d2" when equal.
    public static String DateCompare(String firstDate, String secondDate, java.text.SimpleDateFormat format) {
        try {
            java.util.Date first = format.parse(firstDate);
            java.util.Date second = format.parse(secondDate);
            if (first.after(second)) {
                return "larger";
            } else if (first.before(second)) {
                return "smaller";
            }
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return "d1d2";
    }

    // Whole minutes from one date to another.
    public static int MinDiff(java.util.Date fromDate, java.util.Date toDate, java.text.SimpleDateFormat format) {
        return (int) ((toDate.getTime() - fromDate.getTime()) / 60000);
    }

    // "yyyy-MM-dd HH:mm:ss" as shown in lists, e.g. "01/05 14:00".
    public static String convertDateFormat(String dateTime) {
        return reformat(dateTime, "yyyy-MM-dd HH:mm:ss", "dd/MM HH:mm");
    }

    // "yyyy-MM-dd HH:mm:ss" to the timeshift start "yyyy-MM-dd:HH-mm".
    public static String yyyyMMddHHmm(String dateTime) {
        return reformat(dateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd:HH-mm");
    }

    // The timeshift start "yyyy-MM-dd:HH-mm" back to "yyyy-MM-dd HH:mm:ss".
    public static String yyyyMMddHHmmss(String dateTime) {
        return reformat(dateTime, "yyyy-MM-dd:HH-mm", "yyyy-MM-dd HH:mm:ss");
    }

    private static String reformat(String dateTime, String from, String to) {
        try {
            return new java.text.SimpleDateFormat(to).format(new java.text.SimpleDateFormat(from).parse(dateTime));
        } catch (java.text.ParseException e) {
            e.printStackTrace();
            return dateTime;
        }
    }

    // The parental password; SplashActivity loads the stored one (prefs "parental_contorl"),
    // this is the default until one is stored.
    public static String PARENTAL_CONTROL = "0000";

    /** A Unix time in seconds as a date, e.g. "1767225600" -> "2026-01-01". */
    public static String convertUnixTime(String unixSeconds) {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(Long.parseLong(unixSeconds) * 1000L));
    }

    /** Deletes the saved guide: epg.xml and EasySave's "porgramme_" lists (in the app's files folder). */
    public static void deleteCachedEPGFiles() {
        new java.io.File("/data/data/" + BUNDLE_ID + "/epg.xml").delete();
        java.io.File[] saved = new java.io.File("/data/data/" + BUNDLE_ID + "/files").listFiles();
        if (saved != null) {
            for (java.io.File file : saved) {
                if (file.getName().startsWith("porgramme_")) {
                    file.delete();
                }
            }
        }
    }
}
