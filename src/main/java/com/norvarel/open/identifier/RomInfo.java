/*
 * Reads system properties through reflection to name the maker's system and its major version.
 */
package com.norvarel.open.identifier;

/**
 * The phone maker's system on top of Android, from its system properties: "Funtouch" or
 * "ColorOS" with its major version, or "" and 0 elsewhere.
 */
public class RomInfo {

    /**
     * SystemProperties is reached by reflection, and any failure, such as a missing class or
     * method, gives "" just as an unset property does.
     */
    private static String property(String name) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class, String.class).invoke(null, name, "");
        } catch (Exception e) {
            return "";
        }
    }

    public static String getRomName() {
        if (!property("ro.vivo.os.version").isEmpty()) {
            return "Funtouch";
        }
        if (!property("ro.build.version.opporom").isEmpty()) {
            return "ColorOS";
        }
        return "";
    }

    public static int getRomVersion() {
        // "Funtouch" reads the vivo property and anything else reads the opporom one, so an
        // unknown system reads an empty value.
        String version = "Funtouch".equals(getRomName()) ? property("ro.vivo.os.version") : property("ro.build.version.opporom");
        try {
            // The regex keeps the first run of digits, so "V5.2" gives 5. An empty value does not
            // match and stays "", so parseInt fails and the result is 0.
            return Integer.parseInt(version.replaceAll("^[^0-9]*([0-9]+).*$", "$1"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
