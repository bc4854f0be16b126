package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.StormBase;
import ice.storm.Viewport;

import java.util.Vector;

/**
 * WindowObj is the window object, the global object of the scripts of
 * the page shown in a viewport. It makes the page's navigator and
 * XMLHttpRequest objects.
 */
public final class WindowObj extends DynamicObject {

  StormBase storm;

  /** The XMLHttpRequest objects of this window whose request is not done. */
  Vector xmlHttpRequestList = new Vector();

  private Viewport viewport;

  private LocationObj location;

  private NavigatorObj navigator;

  /** Made by the engine's scripter for the page the viewport shows. */
  public WindowObj(Viewport viewport) {
    this.viewport = viewport;
    this.storm = viewport.getStormBase();
    this.location = new LocationObj(viewport.getLocation());
  }

  public Viewport getViewport() {
    return viewport;
  }

  public LocationObj getLocation() {
    return location;
  }

  private synchronized NavigatorObj getNavigator() {
    if (navigator == null) navigator = new NavigatorObj(storm);
    return navigator;
  }

  private XMLHttpRequestObj createXMLHttpRequest() {
    XMLHttpRequestObj request = new XMLHttpRequestObj();
    request.setWindowObject(this);
    xmlHttpRequestList.addElement(request);
    return request;
  }

  /** Prints the arguments on the console, separated by spaces. */
  static void script_debug(Object[] args, DynEnv env) {
    StringBuffer line = new StringBuffer();
    for (int i = 0; i != args.length; i++) {
      if (i != 0) line.append(' ');
      line.append(env.toStr(args[i]));
    }
    System.out.println(line.toString());
  }

  //------------------------------

  public Object getDynamicValue(String name, DynEnv env) {
    if (name.equals("window") || name.equals("self")) return this;
    if (name.equals("navigator")) return getNavigator();
    if (name.equals("location")) return location;
    if (name.equals("XMLHttpRequest")) return env.wrapMethod(this, name);
    return super.getDynamicValue(name, env);
  }

  public int setDynamicValue(String name, Object value, DynEnv env) {
    if (name.equals("window") || name.equals("self") ||
        name.equals("navigator") || name.equals("location") ||
        name.equals("XMLHttpRequest")) return 2; // read-only
    return super.setDynamicValue(name, value, env);
  }

  public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
    if (name.equals("XMLHttpRequest")) return createXMLHttpRequest();
    return super.execDynamicMethod(name, args, env);
  }

  /** Stops the requests still running when the page goes away. */
  public void unlinkAllSlots() {
    super.unlinkAllSlots();
    Object[] requests = xmlHttpRequestList.toArray();
    xmlHttpRequestList.removeAllElements();
    for (int i = 0; i != requests.length; i++) {
      ((XMLHttpRequestObj) requests[i]).unlinkAllSlots();
    }
  }

}
