/*
 * Builds one MimeTypeObj per MIME type the pilot reports, each pointing back at this plugin, and
 * serves name, description, type count and indexed types to scripts, parsing indexes with
 * PluginList.toIndex.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.PilotInfo;

/**
 * PluginObj is an element of navigator.plugins: one of the engine's
 * pilots, with the MIME types it shows.
 */
final class PluginObj extends DynamicObject {

  MimeTypeObj[] types;

  private String name;
  private String description;

  PluginObj(PilotInfo pilotInfo) {
    name = pilotInfo.getName();
    description = pilotInfo.getDescription();
    String[] mimeTypes = pilotInfo.getMimeTypes();
    types = new MimeTypeObj[mimeTypes.length];
    for(int i=0; i!=types.length; i++) {
      types[i] = new MimeTypeObj(mimeTypes[i], this);
    }
  }

  String getName() {
    return name;
  }

  public Object getDynamicValue(String name, DynEnv env) {
    if (name.equals("name")) return this.name;
    if (name.equals("description")) return description;
    if (name.equals("length")) return env.wrapInt(types.length);
    // With two types, "2" is out of range and falls through to the inherited lookup, as does any
    // non-numeric name other than the three above.
    int i = PluginList.toIndex(name);
    if (i >= 0 && i < types.length) return types[i];
    return super.getDynamicValue(name, env);
  }

}
