/*
 * Serves script reads of navigator.plugins in a fixed order: "length" first, then a plugin by
 * decimal index, then the first plugin whose name equals the property, and only then the inherited
 * lookup.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

/**
 * PluginList is navigator.plugins: the plugins by index and by name.
 */
final class PluginList extends DynamicObject {

  private NavigatorObj navigator;
  private PluginObj[] plugins;

  PluginList(NavigatorObj navigator, PluginObj[] plugins) {
    this.navigator = navigator;
    this.plugins = plugins;
  }

  public Object getDynamicValue(String name, DynEnv env) {
    if (name.equals("length")) return env.wrapInt(plugins.length);
    int i = toIndex(name);
    if (i >= 0 && i < plugins.length) return plugins[i];
    for(i=0; i!=plugins.length; i++) {
      if (plugins[i].getName().equals(name)) return plugins[i];
    }
    return super.getDynamicValue(name, env);
  }

  /** The index a property name stands for, or -1. */
  static int toIndex(String name) {
    // Nine digits at most keep Integer.parseInt inside int range; "0123" gives 123, while "", "-1"
    // or "1e3" give -1.
    if (name.length() == 0 || name.length() > 9) return -1;
    for(int i=0; i!=name.length(); i++) {
      if (name.charAt(i) < '0' || name.charAt(i) > '9') return -1;
    }
    return Integer.parseInt(name);
  }

}
