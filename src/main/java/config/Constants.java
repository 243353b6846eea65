package config;

public class Constants {
    /** The app's one SharedPreferences file. */
    public static final String SP_NAME = "tais_config";
}
