/*
 * Stand-in for the browser engine's security helpers (the engine can't be had): code run with the
 * engine's own rights.
 */
package ice.util.security;

public interface BoxedCode {

    Object run();
}
