/*
 * Stand-in for the browser engine's security kit (the engine can't be had): installs the JDK's
 * security manager, with the policy the JVM was started with; privileged code just runs.
 */
package ice.util.security;

public class SecurityKit {

    /**
     * Installs a SecurityManager unless one is installed already; a JVM that refuses one is left
     * as it is.
     */
    public static void installDefaultSecurityManager() {
        if (System.getSecurityManager() != null) {
            return;
        }
        try {
            System.setSecurityManager(new SecurityManager());
        } catch (UnsupportedOperationException e) {
            System.err.println("SecurityKit: " + e);
        }
    }

    public static Object doPrivileged(BoxedCode code) {
        return code.run();
    }
}
