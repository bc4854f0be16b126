/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): the type of an XSLT
 * transformer factory that a program may hand to the pilot.
 */
package ice.pilots.html4;

public interface TransformerFactory {
}
