/*
 * Holds app-wide constants: three build ids with the one picked in BUILD_TYPE, a retry delay, and
 * the endpoint strings the screens post to, such as WARN_RECORD for alarm history and DOORRECODE
 * for door records.
 */
package com.jalvera.cabinet;

public class Constants {

    public static final int BUILD_SERVER = 1001;

    public static final int BUILD_GOOGLE_PLAY = 1002;

    public static final int BUILD_CHANNEL = 1003;

    /**
     * Must be one of the three build ids above; here it is the server build.
     */
    public static final int BUILD_TYPE = BUILD_SERVER;

    /**
     * Retry delay as a bare number; the unit is set by whatever code reads it.
     */
    public static final long LOOP_RETRY_DELAY = 3;

    public static final String API_ADDRESS = "https://cabinet.vendor.example/";

    /**
     * Each endpoint below is a complete address on the same host as API_ADDRESS, not a path
     * relative to it.
     */
    public static final String CABINETDATA = "https://cabinet.vendor.example/cabinetdata";

    public static final String OPENDOOR = "https://cabinet.vendor.example/opendoor";

    public static final String OPENDOORFEEDBACK = "https://cabinet.vendor.example/opendoorfeedback";

    public static final String LOCKIT = "https://cabinet.vendor.example/lockit";

    public static final String LOCKFEEDBACK = "https://cabinet.vendor.example/lockfeedback";

    public static final String UNLOCKIT = "https://cabinet.vendor.example/unlockit";

    public static final String UNLOCKFEEDBACK = "https://cabinet.vendor.example/unlockfeedback";

    public static final String FINDRENAME = "https://cabinet.vendor.example/findrename";

    public static final String CHANGE_NAME = "https://cabinet.vendor.example/setcabinetname";

    public static final String WARN_RECORD = "https://cabinet.vendor.example/alarmrecode";

    public static final String DEVICEONLINE = "https://cabinet.vendor.example/deviceonline";

    public static final String DOORRECODE = "https://cabinet.vendor.example/doorrecode";

    public static final String CTRLHUMIDITY = "https://cabinet.vendor.example/ctrlhumidity";

    public static final String CTRLHUMIDITYFEEDBACK = "https://cabinet.vendor.example/ctrlhumidityfeedback";

    /**
     * The version check and the two instruction endpoints sit on hosts other than the one the
     * cabinet endpoints use.
     */
    public static final String CHECK_VERSION = "https://api.vendor.example/cabinet/app/version";

    public static final String INSTRUCT_CN = "https://cn.vendor.example/api/app/instructions/product/hs70x";

    public static final String INSTRUCT_EN = "https://en.vendor.example/api/app/instructions/product/hs70x";

    /**
     * A cabinet in setup mode answers here, on its own network, with its device id.
     */
    public static final String DEVICE_CONFIG = "http://192.168.4.1/config";



}
