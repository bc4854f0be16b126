/*
 * Stand-in for the browser engine's debug output (the engine can't be had): tracing and
 * exception reports on standard error, switched on by the system properties ice.debug.trace and
 * ice.debug.ex.
 */
package ice.debug;

public class Debug {

    public static boolean trace = Boolean.getBoolean("ice.debug.trace");

    public static boolean ex = Boolean.getBoolean("ice.debug.ex");

    public static void trace(String message) {
        if (trace) {
            System.err.println(message);
        }
    }

    public static void ex(Throwable e) {
        if (ex) {
            e.printStackTrace();
        }
    }
}
