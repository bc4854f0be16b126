/*
 * Stand-in for the browser engine's browser emulation (the engine can't be had): the identity the
 * engine gives of itself, after the mode in the system property ice.browser.emulation
 * ("ie", "ns", "ns6" or "none").
 */
package ice.util;

public class Emulation {

    public static String getEmulationMode() {
        return Defs.sysProperty("ice.browser.emulation", "none");
    }

    public static String getEmulatedAppCodeName() {
        return "Mozilla";
    }

    public static String getEmulatedAppName() {
        String mode = getEmulationMode();
        if (mode.equalsIgnoreCase("ie")) {
            return "Microsoft Internet Explorer";
        }
        if (mode.startsWith("ns")) {
            return "Netscape";
        }
        return "Java Browser";
    }

    /** The user agent without its leading "Mozilla/". */
    public static String getEmulatedAppVersion() {
        String agent = getEmulatedUserAgent();
        return agent.substring(agent.indexOf('/') + 1);
    }

    public static String getEmulatedPlatform() {
        String os = Defs.sysProperty("os.name", "");
        if (os.startsWith("Windows")) {
            return "Win32";
        }
        if (os.startsWith("Mac")) {
            return "MacPPC";
        }
        return os + " " + Defs.sysProperty("os.arch", "");
    }

    public static String getEmulatedUserAgent() {
        String mode = getEmulationMode();
        String platform = getEmulatedPlatform();
        if (mode.equalsIgnoreCase("ie")) {
            return "Mozilla/4.0 (compatible; MSIE 6.0; " + platform + ")";
        }
        if (mode.equalsIgnoreCase("ns")) {
            return "Mozilla/4.7 [" + java.util.Locale.getDefault().getLanguage() + "] (" + platform + ")";
        }
        if (mode.equalsIgnoreCase("ns6")) {
            return "Mozilla/5.0 (" + platform + "; U) Netscape6/6.2";
        }
        return "Mozilla/4.0 (compatible; Java " + Defs.sysProperty("java.version", "") + "; " + platform + ")";
    }
}
