/*
 * Stand-in for the browser engine's system property helpers (the engine can't be had): reads and
 * writes the JVM's system properties and loads optional classes by name.
 */
package ice.util;

public class Defs {

    /** Flag for collections that are used from one thread only. */
    public static final int NO_SYNCHRONIZATION = 0;

    public static void setSystemProperty(String name, String value) {
        if (value == null) {
            System.getProperties().remove(name);
        } else {
            System.setProperty(name, value);
        }
    }

    public static String sysProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static boolean sysPropertyBoolean(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.valueOf(value.trim()).booleanValue();
    }

    public static boolean booleanProperty(String name, boolean defaultValue) {
        return sysPropertyBoolean(name, defaultValue);
    }

    /**
     * Returns the class of that name, or null when it is not on the class path.
     */
    public static Class getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
    }
}
