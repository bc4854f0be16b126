package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

/**
 * MimeTypeObj is an element of navigator.mimeTypes: a MIME type and the
 * plugin that shows it.
 */
final class MimeTypeObj extends DynamicObject {

  String type;

  private PluginObj plugin;

  MimeTypeObj(String type, PluginObj plugin) {
    this.type = type;
    this.plugin = plugin;
  }

  public Object getDynamicValue(String name, DynEnv env) {
    if (name.equals("type")) return type;
    if (name.equals("enabledPlugin")) return plugin;
    return super.getDynamicValue(name, env);
  }

}
