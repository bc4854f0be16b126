/*
 * Answers a script's lookup of length, of a numeric index into the type array, or of a type name
 * through the map, and hands any other name to the base object.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.util.alg.HashArray;

/**
 * MimeTypeList is navigator.mimeTypes: the MIME types by index and by
 * type name.
 */
final class MimeTypeList extends DynamicObject {

  private NavigatorObj navigator;
  private MimeTypeObj[] types;
  private HashArray typeMap;

  MimeTypeList(NavigatorObj navigator, MimeTypeObj[] types, HashArray typeMap) {
    this.navigator = navigator;
    this.types = types;
    this.typeMap = typeMap;
  }

  public Object getDynamicValue(String name, DynEnv env) {
    if (name.equals("length")) return env.wrapInt(types.length);
    // The index is bounds-checked here, so a number outside 0 to length-1 falls through to the
    // name lookup.
    int i = PluginList.toIndex(name);
    if (i >= 0 && i < types.length) return types[i];
    Object type = typeMap.get(name);
    if (type != null) return type;
    return super.getDynamicValue(name, env);
  }

}
