/*
 * Starts the Swing browser. main reads command-line flags in pairs, sets the locale on a Resources
 * bundle and then calls run. run loads settings into a PropertiesManager, copies proxy and
 * rendering options into the system properties, can install a security manager, and creates the
 * shared WindowManager. It then picks the look and feel and attaches the optional DOM and XSLT
 * implementations to the WindowManager's storm. Finally it opens the first window and queues a
 * startup window on the Swing event thread. The static fields pm, startPage and wm carry state
 * between these steps, so startPage must be set by main before run reads it.
 */
package ice.ri.swing;

import ice.debug.Debug;
import ice.pilots.html4.DOM;
import ice.storm.StormBase;
import ice.util.Defs;
import ice.util.security.SecurityKit;

import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public final class Main {
    /**
     * Assigned once in run and read by setupLookAndFeel, so it must exist before the look and feel
     * is chosen.
     */
    private static PropertiesManager pm;
    /**
     * Set only by the -startpage flag; when it is null the home.location setting is used instead.
     */
    private static String startPage;
    /**
     * Created in run; also returned by getWindowManager and used by the startup window runnables.
     */
    public static WindowManager wm;

    static void run(Resources res, String homeString, String language, String region) {
        setDynamicLayoutReflectively();

        Properties sysProps = System.getProperties();

        pm = new PropertiesManager(sysProps, res, homeString, language, region);

        // Process proxy settings from PropertiesManager
        String[] proxyKeys = {
            "http.proxyHost", "http.proxyPort",
            "ftpProxySet", "ftpProxyHost","ftpProxyPort",
            "gopherProxySet", "gopherProxyHost", "gopherProxyPort",
            "http.nonProxyHosts"
        };
        // A key with no value in pm is skipped, so any proxy setting already in the system
        // properties stays as it is. A found value is written both to the local table and through
        // Defs.
        for (int i=0; i< proxyKeys.length; i++) {
           String proxyString = pm.getString(proxyKeys[i], null);
           if (proxyString != null) {
               sysProps.put(proxyKeys[i], proxyString);
               Defs.setSystemProperty(proxyKeys[i], proxyString);
           }
        }

        // The application.emulation setting fills ice.browser.emulation only when Defs finds no
        // value for it already.
        if(Defs.sysProperty("ice.browser.emulation",null) == null) {
           String emulMode = pm.getString("application.emulation");
           sysProps.setProperty("ice.browser.emulation", emulMode);
           Defs.setSystemProperty("ice.browser.emulation", emulMode);
        }

        // The default is true, so when the property is unset it is written out explicitly as
        // "true"; an explicit false is left alone.
        if(Defs.sysPropertyBoolean("ice.pilots.html4.viewXmlAsTree",true)) {
           Defs.setSystemProperty("ice.pilots.html4.viewXmlAsTree", "true");
        }

        System.setProperties(sysProps);

        if (pm.getBoolean("security.on", false)) {
            SecurityKit.installDefaultSecurityManager();
        }

        // Must exist before setup_dom2 and setup_xslt, which both register against wm.storm.
        wm = new WindowManager(pm);
        setupLookAndFeel(res);

        // Forces tooltips and popup menus into heavyweight windows, the usual Swing way to keep
        // them drawn above heavyweight content.
        if(Defs.booleanProperty("ice.pilots.html4.swing.heavy", false)) {
            ToolTipManager.sharedInstance().setLightWeightPopupEnabled(false);
            JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        }

        setup_dom2(wm.storm);
        setup_xslt(wm.storm);

        // A -startpage argument overrides the configured home location.
        String firstPage = pm.getString("home.location");
        if (startPage != null)
            firstPage = startPage;

        wm.newWindow(firstPage);

        if ((pm.getBoolean("application.alwaysShowImageSplashWindow", false)) || "EXPIRY_DATE_TEXT".equals("EXPIRY_DATE_TEXT")) {
            // Built inside invokeLater so the window is created on the event dispatch thread,
            // after the first browser window has been requested.
            Runnable doSwingWork = new Runnable() {
                    public void run() {
                        new SplashWindow(Main.wm).setVisible(true);
                    }
                };
            SwingUtilities.invokeLater(doSwingWork);
        }

        else {
            Runnable doSwingWork = new Runnable() {
                    public void run() {
                        new AboutDialog(Main.wm, "startmessage.body",
                                        true, 0,
                                        4).setVisible(true);
                    }
                };
            SwingUtilities.invokeLater(doSwingWork);
        }
    }

    /**
     * Tries the configured class first and returns on success. If that is missing or fails, it
     * falls back to the platform look and feel. A failure there is only logged and Swing keeps its
     * current look and feel.
     */
    private static void setupLookAndFeel(Resources res) {
        String className = pm.getLookAndFeel("application.lookandfeel", null);
        if (className != null) {
            try {
                UIManager.setLookAndFeel(className);
                return;
            } catch (Exception e) {
                Debug.ex(e);
            }
        }

        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            Debug.ex(e);
        }
    }

    private static void setup_dom2(StormBase storm) {
        try {
            // Loaded by name so the DOM implementation is optional. If any of the three caught
            // exceptions occurs, it is only traced and no instance is registered.
            Class c = Class.forName("ice.dom.DOMImplementationImpl");
            DOM d = (DOM) c.newInstance();
            DOM.setInstance(storm, d);
        } catch (ClassNotFoundException cnfe) {
            if (Debug.trace)
                Debug.trace("dom2 " + cnfe);
        } catch (InstantiationException ie) {
            if (Debug.trace)
                Debug.trace("dom2 " + ie);
        } catch (IllegalAccessException iae) {
            if (Debug.trace)
                Debug.trace("dom2 " + iae);
        }
    }

    private static void setup_xslt(StormBase storm) {
        // A null class skips XSLT setup entirely. Instantiation failures are logged and leave no
        // transform factory registered.
        Class cl = Defs.getClass("ice.xslt.XalanTransformerFactory");
        if (cl != null) {
            try {
                ice.pilots.html4.TransformerFactory f = (ice.pilots.html4.TransformerFactory) cl.newInstance();
                DOM.setTransformFactory(storm, f);
                if (Debug.trace)
                    Debug.trace("XSLT is ready");
            } catch (IllegalAccessException ex) {
                if (Debug.ex)
                    Debug.ex(ex);
            } catch (InstantiationException ex) {
                if (Debug.ex)
                    Debug.ex(ex);
            }
        }
    }

    public static void main(String[] argv) {
        boolean broken_usage = false;
        String language = null;
        String region = null;
        String homeString = null;

        for(int i=0; i<argv.length; i++) {

            // Every flag takes a value, so reaching the last index at the top of the loop means a
            // flag with no value. For example, ["-home"] fails here at i=0, while ["-home","x"]
            // consumes both and ends the loop at i=2. Any odd argument count therefore ends as
            // broken usage.
            if( i == argv.length-1 ) {
                broken_usage = true;
                break;
            }

            String arg = argv[i];

            if( arg.equals("-startpage") ) {
                i++;
                startPage = argv[i].trim();
            } else if( arg.equals("-language") ) {
                i++;
                language = argv[i].trim();
            } else if( arg.equals("-region") ) {
                i++;
                region = argv[i].trim();
            } else if( arg.equals("-home") ) {
                i++;
                homeString = argv[i].trim();
            } else {
                broken_usage = true;
                break;
            }
        }

        Resources res = new Resources();
        // The locale is applied before the usage check so the usage text is localized. Region
        // defaults to an empty string, so "-language de" alone gives Locale("de","").
        if( language!=null ) {
            Locale l = new Locale(language, region!=null? region : "");
            Locale.setDefault(l);
            res.setLocale(l);
        }

        if( broken_usage ) {
            System.out.println(res.str("application.usage"));
            // Exits with status 1 without opening any window.
            System.exit(1);
        }

        run(res,homeString,language,region);
    }

    public static WindowManager getWindowManager() {
        return wm;
    }

    /**
     * Each of the three reflective failures is swallowed, so startup continues with the toolkit's
     * default resize behaviour.
     */
    private static void setDynamicLayoutReflectively() {
        // Calls Toolkit.setDynamicLayout only if the running toolkit provides it
        Toolkit defToolkit = Toolkit.getDefaultToolkit();
        Class toolkit = defToolkit.getClass();
        try {
            Class[] methodArgs = new Class[] {Boolean.TYPE};
            Method m = toolkit.getMethod("setDynamicLayout",methodArgs);
            Object[] args = new Object[] { Boolean.TRUE };
            m.invoke(defToolkit,args);
        } catch(java.lang.NoSuchMethodException nsme) {
        } catch(java.lang.IllegalAccessException ia) {
        } catch(java.lang.reflect.InvocationTargetException ite) {
        }
    }
}
