/*
 * Stand-in for the browser engine's HTML pilot (the engine can't be had): the DOM implementation
 * and XSLT transformer factory handed to the pilots of one engine, kept per StormBase.
 */
package ice.pilots.html4;

import ice.storm.StormBase;

import java.util.Hashtable;

public abstract class DOM {

    private static Hashtable instances = new Hashtable();

    private static Hashtable transformFactories = new Hashtable();

    public static void setInstance(StormBase storm, DOM dom) {
        instances.put(storm, dom);
    }

    public static void setTransformFactory(StormBase storm, TransformerFactory factory) {
        transformFactories.put(storm, factory);
    }
}
