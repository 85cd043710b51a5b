package app.util;

public class AppConfig {

    // set at start from the package name; the cloud build talks to the standard (white) eLAN firmware,
    // the other build to the -BLACK one
    public static boolean cloudBuild;

    // components an eLAN reports as "<type> version" in its info
    public static final String[] firmwareTypes = {"ELAN-RF", "ELAN-RF-WI", "ELAN-IR"};

    // firmware components offered for download by each build
    public static final String[] primaryFirmwareTypes = {"ELAN-RF", "ELAN-RF-WI", "ELAN-IR"};
    public static final String[] secondaryFirmwareTypes = {"ELAN-RF-BLACK", "ELAN-RF-WI-BLACK", "ELAN-IR"};

    // rating dialog
    public static final String RATING_LAUNCH_COUNT_KEY = "launch_count";
    public static final String RATING_DONE_KEY = "dontshowagain";
}
