/*
 * Stand-in for the browser engine's security helpers (the engine can't be had). Without a security
 * manager (gone from the JDK) privileged code just runs.
 */
package ice.util.security;

public class SecurityKit {

    public static Object doPrivileged(BoxedCode code) {
        return code.run();
    }
}
