/*
 * Stand-in for the browser engine's script environment (the engine can't be had): how a
 * DynamicObject makes and reads the values of the scripting language its page runs.
 */
package ice.storm;

public abstract class DynEnv {

    /**
     * A function value that calls obj.execDynamicMethod(name, ...).
     */
    public abstract Object wrapMethod(DynamicObject obj, String name);

    public abstract Object wrapBoolean(boolean value);

    public abstract Object wrapInt(int value);

    /**
     * The language's "no value" (undefined).
     */
    public abstract Object wrapVoid();

    /**
     * The result of a method the engine does not implement.
     */
    public abstract Object onNotImplemented();

    /**
     * What getDynamicValue returns for a name the object does not have.
     */
    public abstract Object notFound();

    public abstract String toStr(Object value);

    public abstract boolean toBoolean(Object value);
}
