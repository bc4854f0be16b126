/*
 * Stand-in for the browser engine's script objects (the engine can't be had): an object that page
 * scripts see, answering its properties and methods by name. A name the object does not answer
 * is kept by the scripter itself, as on any script object.
 */
package ice.storm;

public abstract class DynamicObject {

    /**
     * The value of the property name, env.wrapMethod(this, name) for a method, or
     * env.notFound() when this object has nothing of that name.
     */
    public Object getDynamicValue(String name, DynEnv env) {
        return env.notFound();
    }

    /**
     * Sets the property name; returns 0 when not handled here (the scripter keeps the value), 1
     * when handled and 2 when the property is read-only.
     */
    public int setDynamicValue(String name, Object value, DynEnv env) {
        return 0;
    }

    /**
     * Runs the method name, which getDynamicValue gave as a method.
     */
    public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
        return env.onNotImplemented();
    }

    /**
     * Lets go of what this object holds, when its page goes away.
     */
    public void unlinkAllSlots() {
    }

    /**
     * The class name scripts see, as in "[object Object]".
     */
    public String getClassName() {
        return "Object";
    }
}
