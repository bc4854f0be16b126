/*
 * Exposes a script-visible navigator object whose property and method names are mapped to integer
 * ids: positive ids are fields, negative ids are methods, and 0 means unknown and is handed to the
 * superclass. Most field values come from emulation settings read under privilege, from the
 * default locale, or are fixed. Plugin and MIME type lists are built lazily from the pilot factory
 * on first access and then kept. A system property read once at construction can hide the __ice
 * names so they behave as unknown. Writes to every known name are refused.
 */
package ice.scripters;

import ice.storm.DynEnv;
import ice.storm.DynamicObject;
import ice.storm.PilotFactory;
import ice.storm.PilotInfo;
import ice.storm.StormBase;
import ice.util.Defs;
import ice.util.Emulation;
import ice.util.alg.HashArray;
import ice.util.security.BoxedCode;
import ice.util.security.SecurityKit;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

final class NavigatorObj extends DynamicObject {

  private StormBase storm;

  private volatile PluginList pluginList;
  private volatile MimeTypeList mimeList;

  /**
   * When true, __ice_test, __ice_version and __ice_debug resolve to id 0, so they fall through to
   * the superclass as if they did not exist here.
   */
  private boolean hideIceProperties = false;

  NavigatorObj(StormBase storm) {
    this.storm = storm;

    // Only a case-insensitive "true" turns hiding on; null (the default) or any other value leaves
    // it off.
    String s = sysProperty("ice.scripters.hideIceProperties", null);
    if ("true".equalsIgnoreCase(s)) hideIceProperties = true;
  }

  /**
   * Wraps each pilot info in a PluginObj, then collects every plugin's MimeTypeObj entries into a
   * map keyed by type string, so the MIME array is sized by the map's entry count rather than the
   * sum of all plugin type counts.
   */
  private void buildPluginInfo() {
    // Query the SPI information to find the list of plugins
    // and their MIME types
    Vector v = new Vector();
    PilotFactory f = this.storm.getPilotFactory();
    for(Enumeration pilots = f.getAllPilotInfos(); pilots.hasMoreElements(); ) {
      final PilotInfo pilotInfo = (PilotInfo) pilots.nextElement();
      PluginObj plugin = new PluginObj(pilotInfo);
      v.addElement(plugin);
    }
    PluginObj[] pluginArray = new PluginObj[v.size()];
    v.copyInto(pluginArray);
    // Build a list of MimeType objects
    HashArray mimeMap = new HashArray(Defs.NO_SYNCHRONIZATION);
    for(int i=0; i!=pluginArray.length; i++) {
      PluginObj plugin = pluginArray[i];
      for(int j=0; j!=plugin.types.length; j++) {
        MimeTypeObj typeObj = plugin.types[j];
        mimeMap.put(typeObj.type, typeObj);
      }
    }
    MimeTypeObj mimeArray[] = new MimeTypeObj[mimeMap.size()];
    mimeMap.getValues(mimeArray, 0);
    PluginList pluginList = new PluginList(this, pluginArray);
    MimeTypeList mimeList = new MimeTypeList(this, mimeArray, mimeMap);
    // Two threads may both see null and build lists; the lock and re-check keep only the first
    // finished pair, so pluginList and mimeList always come from the same build.
    synchronized(this) { // paranoia
      if (this.pluginList==null) {
        this.pluginList = pluginList;
        this.mimeList = mimeList;
      }
    }
  }

  private String sysProperty(final String name, final String defaultValue) {
    // The property lookup runs inside doPrivileged so it works even when script-triggered code
    // lacks permission to read system properties.
    return (String) SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        return Defs.sysProperty(name, defaultValue);
      }
    });
  }

  private String getAppCodeName() { // Storm: this property spoofed
    return (String) SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        return Emulation.getEmulatedAppCodeName();
      }
    });
  }

  private String getAppName() { //Storm: this property spoofed
    return (String) SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        return Emulation.getEmulatedAppName();
      }
    });
  }

  private String getAppVersion() { // Storm: this property spoofed
    return (String) SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        return Emulation.getEmulatedAppVersion();
      }
    });
  }

  private boolean getCookieEnabled() { // Storm: this property spoofed
    // Always reports cookies as enabled; the value does not depend on any setting.
    return true;
  }

  private String getLanguage() {
    // Uses the locale's toString form, such as "en_US"; the language, userLanguage and
    // browserLanguage fields all return this same value.
    return Locale.getDefault().toString();
  }

  private String getPlatform() { // Storm: this property spoofed
    return (String) SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        return Emulation.getEmulatedPlatform();
      }
    });
  }

  public String getUserAgent() { // Storm: this property spoofed
    return (String) SecurityKit.doPrivileged(new BoxedCode() {
      public Object run() {
        return Emulation.getEmulatedUserAgent();
      }
    });
  }

  //------------------------------------------------------------------
  private String getAppMinorVersion() { // Storm: this property spoofed
    return "0";
  }

  private String getBrowserLanguage() {
    return getLanguage();
  }

  private Object getPlugins() {
    // The null check is outside the lock; buildPluginInfo re-checks under the lock before
    // publishing.
    if (pluginList==null) buildPluginInfo();
    return pluginList;
  }

  private MimeTypeList getMimeTypes() {
   if (mimeList==null) buildPluginInfo();
   return mimeList;
  }

  //------------------------------------------------------------------
  // Storm specific

  private Object getTestObject() {
    return null;
  }

  private String getIceVersion() { // Storm: this property added
    return "v6_1_2";
  }

  //------------------------------

  public Object getDynamicValue(String name, DynEnv env) {
    // A method name is returned wrapped as a callable, a field name as its value, and an unknown
    // name is resolved by the superclass.
    int id = toDynamicId(name, hideIceProperties);
    if (id < 0) return env.wrapMethod(this, name);
    if (id > 0) return getDynamicValue(id, env);
    return super.getDynamicValue(name, env);
  }

  public int setDynamicValue(String name, Object value, DynEnv env) {
    int id = toDynamicId(name, hideIceProperties);
    // Methods get the same code as read-only fields, so scripts cannot replace javaEnabled and the
    // other methods.
    if (id < 0) return 1;   // reject methods
    if (id > 0) return setDynamicValue(id, value, env);
    return super.setDynamicValue(name, value, env);
  }

  public Object execDynamicMethod(String name, Object[] args, DynEnv env) {
    // __ice methods are hidden when hideIceProperties is set
    int id = toDynamicId(name, hideIceProperties);
    // Only negative ids run here; calling a field name as a method goes to the superclass.
    if (id < 0) return execDynamicMethod(id, args, env);
    return super.execDynamicMethod(name, args, env);
  }

//////////////////////////////////////////////////////////////////////////
// Methods/values to ID

  private final static int
                Field_appCodeName = 1,
                Field_appName = 2,
                Field_appVersion = 3,
                Field_appMinorVersion = 4,
                Field_browserLanguage = 5,
                Field_cookieEnabled = 6,
                Field_language = 7,
                Field_mimeTypes = 8,
                Field_platform = 9,
                Field_plugins = 10,
                Field_userAgent = 11,
                Field_userLanguage = 12,
                Field___ice_test = 13,     // Storm: experimental property
                Field___ice_version = 14;  // Storm: added property

  /**
   * Method ids are negative so the sign alone separates methods from fields in every dispatcher.
   */
  private final static int
                Method_javaEnabled = -1,
                Method_preference = -2,
                Method_taintEnabled = -3,
                Method___ice_debug = -4;   // Storm: added method

  private Object getDynamicValue(int key_id, DynEnv env) {
    switch (key_id) {
      case Field_appCodeName: return getAppCodeName();
      case Field_appName: return getAppName();
      case Field_appVersion: return getAppVersion();
      case Field_appMinorVersion: return getAppMinorVersion();
      case Field_browserLanguage: return getBrowserLanguage();
      case Field_cookieEnabled: return env.wrapBoolean(getCookieEnabled());
      case Field_language: return getLanguage();
      case Field_mimeTypes: return getMimeTypes();
      case Field_platform: return getPlatform();
      case Field_plugins: return getPlugins();
      case Field_userAgent: return getUserAgent();
      case Field_userLanguage: return getLanguage();
      case Field___ice_test: return getTestObject();
      case Field___ice_version: return getIceVersion();
    }
    // Ids without a case yield null.
    return null;
  }

  private int setDynamicValue(int key_id, Object value, DynEnv env) {
    // all navigator properties are read-only
    return 1;
  }

  private Object execDynamicMethod(int key_id, Object[] args, DynEnv env) {
    switch (key_id) {
      case Method_javaEnabled:     return env.wrapBoolean(true);
      // preference is not supported; the environment decides what an unimplemented call returns.
      case Method_preference:      return env.onNotImplemented();
      case Method_taintEnabled:    return env.wrapBoolean(false);
      // This case has no return, so after script_debug it falls through to wrapVoid like any other
      // method without a value.
      case Method___ice_debug:     WindowObj.script_debug(args, env);
    }
    return env.wrapVoid();
  }

  private static int toDynamicId(String s, boolean hideIceProperties) {
    int id = toDynamicId(s);
    // Unknown names skip the hiding check and stay 0.
    if (id == 0) return id;
    if (hideIceProperties) {
      if (id == Field___ice_test ||
          id == Field___ice_version ||
          id == Method___ice_debug) {
        // hide these properties
        return 0;
      }
    }
    return id;
  }

  /**
   * Selects one candidate by length and first character, then confirms the whole name matches it.
   * For example, "platypus" has length 8 and starts with 'p', so the candidate is "platform";
   * equals fails, so the result is 0. A name whose length has no case, including the empty string,
   * gets 0 without reading any character.
   */
  private static int toDynamicId(String s) {
    int id=0;
    String X=null;
    switch(s.length()) {
      case 7: {
        int c=s.charAt(0);
        if (c=='a') {X="appName";id=Field_appName;}
        else if (c=='p') {X="plugins";id=Field_plugins;}
        break;
      }
      case 8: {
        int c=s.charAt(0);
        if (c=='l') {X="language";id=Field_language;}
        else if (c=='p') {X="platform";id=Field_platform;}
        break;
      }
      case 9: {
        int c=s.charAt(0);
        if (c=='m') {X="mimeTypes";id=Field_mimeTypes;}
        else if (c=='u') {X="userAgent";id=Field_userAgent;}
        break;
      }
      case 10: {
        int c=s.charAt(0);
        if (c=='_') {X="__ice_test";id=Field___ice_test;}
        else if (c=='a') {X="appVersion";id=Field_appVersion;}
        else if (c=='p') {X="preference";id=Method_preference;}
        break;
      }
      case 11: {
        int c=s.charAt(0);
        if (c=='_') {X="__ice_debug";id=Method___ice_debug;}
        else if (c=='a') {X="appCodeName";id=Field_appCodeName;}
        else if (c=='j') {X="javaEnabled";id=Method_javaEnabled;}
        break;
      }
      case 12: {
        int c=s.charAt(0);
        if (c=='t') {X="taintEnabled";id=Method_taintEnabled;}
        else if (c=='u') {X="userLanguage";id=Field_userLanguage;}
        break;
      }
      case 13: {
        int c=s.charAt(0);
        if (c=='_') {X="__ice_version";id=Field___ice_version;}
        else if (c=='c') {X="cookieEnabled";id=Field_cookieEnabled;}
        break;
      }
      case 15: {
        int c=s.charAt(0);
        if (c=='a') {X="appMinorVersion";id=Field_appMinorVersion;}
        else if (c=='b') {X="browserLanguage";id=Field_browserLanguage;}
        break;
      }
    }
    // The identity check is a fast path for when the caller passes the same String instance;
    // otherwise equals decides. A mismatch clears the id that the candidate had set.
    if (X!=null && X!=s && !X.equals(s)) id=0;
    return id;
  }

}
