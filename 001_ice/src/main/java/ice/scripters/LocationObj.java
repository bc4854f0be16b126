package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;

/**
 * LocationObj is the location object of a window: the address of its page.
 */
final class LocationObj extends DynamicObject {

  private String href;

  LocationObj(String href) {
    this.href = href;
  }

  public String getHref() {
    return href;
  }

  public Object getDynamicValue(String name, DynEnv env) {
    if (name.equals("href")) return href;
    return super.getDynamicValue(name, env);
  }

}
