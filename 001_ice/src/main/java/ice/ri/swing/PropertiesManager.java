package ice.ri.swing;

import ice.net.pac.PacManager;
import ice.storm.PageCache;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.swing.UIManager;

/**
 * The browser's settings. Defaults ship in ice/ri/swing/resources/defaults.properties; what the
 * user changes is kept in settings.properties, and the bookmarks in bookmarks.properties, in the
 * settings folder (the -home folder, else .swingbrowser in the user's home).
 */
public class PropertiesManager {
    static final String DEFAULTS = "/ice/ri/swing/resources/defaults.properties";

    Resources res;
    String versionName;
    /** The user's home folder, where the file choosers start. */
    File userHome;

    private Properties system;
    private Properties defaults = new Properties();
    private Properties user = new Properties();
    private File settingsFile;
    private File bookmarksFile;
    private Vector<Bookmark> bookmarks;
    private PacManager pacManager;
    private ProxySelector initialProxySelector = ProxySelector.getDefault();

    public PropertiesManager(Properties system, Resources res, String home, String language,
                             String region) {
        this.system = system;
        this.res = res;
        userHome = new File(system.getProperty("user.home"));
        File dir = home != null ? new File(home) : new File(userHome, ".swingbrowser");
        dir.mkdirs();
        settingsFile = new File(dir, "settings.properties");
        bookmarksFile = new File(dir, "bookmarks.properties");
        try {
            InputStream in = getClass().getResourceAsStream(DEFAULTS);
            defaults.load(in);
            in.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        load(user, settingsFile);
        versionName = getString("application.version");
    }

    private static void load(Properties p, File f) {
        if (!f.exists())
            return;
        try {
            InputStream in = new FileInputStream(f);
            p.load(in);
            in.close();
        } catch (IOException e) {
            System.err.println("PropertiesManager: " + e);
        }
    }

    private static void store(Properties p, File f) {
        try {
            OutputStream out = new FileOutputStream(f);
            p.store(out, null);
            out.close();
        } catch (IOException e) {
            System.err.println("PropertiesManager: " + e);
        }
    }

    // plain values

    /**
     * The user's value, else the default; null when neither has one.
     */
    public String getString(String key, String def) {
        String v = user.getProperty(key);
        if (v == null)
            v = defaults.getProperty(key);
        return v != null ? v : def;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public boolean getBoolean(String key, boolean def) {
        String v = getString(key, null);
        return v == null ? def : Boolean.valueOf(v.trim()).booleanValue();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * Keeps the user's value and writes the settings file.
     */
    public void set(String key, String value) {
        if (value == null)
            user.remove(key);
        else
            user.setProperty(key, value);
        store(user, settingsFile);
    }

    public void setBoolean(String key, boolean value) {
        set(key, String.valueOf(value));
    }

    /**
     * A font stored as "family-style-size".
     */
    public Font getFont(String key) {
        return Font.decode(getString(key, "SansSerif-plain-12"));
    }

    public void setFont(String key, Font f) {
        String style = f.isBold() ? (f.isItalic() ? "bolditalic" : "bold")
                                  : (f.isItalic() ? "italic" : "plain");
        set(key, f.getFamily() + "-" + style + "-" + f.getSize());
    }

    /**
     * The class name of the look and feel stored under key, which may hold its display name or
     * its class name; def when none is stored.
     */
    public String getLookAndFeel(String key, String def) {
        String v = getString(key, null);
        if (v == null || v.trim().length() == 0)
            return def;
        UIManager.LookAndFeelInfo[] looks = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < looks.length; i++) {
            if (looks[i].getName().equals(v))
                return looks[i].getClassName();
        }
        return v;
    }

    // bookmarks

    /**
     * The bookmarks, read from the settings folder when first asked for. The vector is the live
     * list: change it and call saveBookmarks.
     */
    public synchronized Vector<Bookmark> bookmarks() {
        if (bookmarks == null) {
            bookmarks = new Vector<Bookmark>();
            Properties p = new Properties();
            load(p, bookmarksFile);
            for (int i = 0; p.getProperty("bookmark." + i + ".url") != null; i++) {
                try {
                    bookmarks.addElement(new Bookmark(p.getProperty("bookmark." + i + ".title", ""),
                                                      new URL(p.getProperty("bookmark." + i + ".url"))));
                } catch (MalformedURLException e) {
                    System.err.println("PropertiesManager: " + e);
                }
            }
        }
        return bookmarks;
    }

    public synchronized void saveBookmarks() {
        Properties p = new Properties();
        Vector<Bookmark> v = bookmarks();
        for (int i = 0; i < v.size(); i++) {
            p.setProperty("bookmark." + i + ".title", v.elementAt(i).title);
            p.setProperty("bookmark." + i + ".url", v.elementAt(i).url);
        }
        store(p, bookmarksFile);
    }

    // cache (sizes in bytes)

    public long getMemoryCacheSize() {
        return Long.parseLong(getString("cache.memory.size", "0").trim());
    }

    public void setMemoryCacheSize(long size) {
        set("cache.memory.size", Long.toString(size));
        PageCache.getInstance().setMemoryCacheSize(size);
    }

    public long getFileCacheSize() {
        return Long.parseLong(getString("cache.file.size", "0").trim());
    }

    public void setFileCacheSize(long size) {
        set("cache.file.size", Long.toString(size));
        PageCache.getInstance().setFileCache(cacheFolder(), size);
    }

    /**
     * Empties the engine's cache of pages kept in memory.
     */
    public void clearMemoryCache() {
        PageCache.getInstance().clearMemoryCache();
    }

    public void clearFileCache() {
        PageCache.getInstance().clearFileCache();
    }

    // cookies

    /**
     * Turns the keeping of cookies for all loads on or off.
     */
    public void setCookieEnabled(boolean enabled) {
        if (enabled && CookieHandler.getDefault() != null)
            return; // the cookies kept so far stay
        CookieHandler.setDefault(enabled ? new CookieManager() : null);
    }

    // proxy: type 1 direct, 2 manual, 3 automatic (PAC); ports -1 when none

    public int getProxyType() {
        return Integer.parseInt(getString("proxy.type", "1").trim());
    }

    public void setProxyType(int type) {
        set("proxy.type", Integer.toString(type));
    }

    public String getHttpHost() {
        return getString("http.proxyHost", "");
    }

    public void setHttpHost(String host) {
        set("http.proxyHost", host);
    }

    public int getHttpPort() {
        return Integer.parseInt(getString("http.proxyPort", "-1").trim());
    }

    public void setHttpPort(int port) {
        set("http.proxyPort", port == -1 ? null : Integer.toString(port));
    }

    public String getHttpsHost() {
        return getString("https.proxyHost", "");
    }

    public void setHttpsHost(String host) {
        set("https.proxyHost", host);
    }

    public int getHttpsPort() {
        return Integer.parseInt(getString("https.proxyPort", "-1").trim());
    }

    public void setHttpsPort(int port) {
        set("https.proxyPort", port == -1 ? null : Integer.toString(port));
    }

    public String getNonProxyHosts() {
        return getString("http.nonProxyHosts", "");
    }

    public void setNonProxyHosts(String hosts) {
        set("http.nonProxyHosts", hosts);
    }

    public String getNonProxyPorts() {
        return getString("proxy.nonProxyPorts", "");
    }

    public void setNonProxyPorts(String ports) {
        set("proxy.nonProxyPorts", ports);
    }

    public String getPacUrl() {
        return getString("proxy.pac.url", "");
    }

    public void setPacUrl(String url) {
        set("proxy.pac.url", url);
    }

    /**
     * The resolver that answers for the automatic proxy setting.
     */
    public synchronized ProxySelector getProxyResolver() {
        if (pacManager == null)
            pacManager = new PacManager();
        return pacManager;
    }

    /**
     * Puts the stored proxy setting in force for the loads that follow.
     */
    public void setUpProxy() {
        String[] keys = { "http.proxyHost", "http.proxyPort", "https.proxyHost",
                          "https.proxyPort", "http.nonProxyHosts" };
        int type = getProxyType();
        for (int i = 0; i < keys.length; i++) {
            String v = type == 2 ? getString(keys[i], "") : "";
            if (v.length() > 0)
                system.setProperty(keys[i], v);
            else
                system.remove(keys[i]);
        }
        if (type == 3 && getPacUrl().length() > 0) {
            try {
                ((PacManager) getProxyResolver()).setPacLocation(new URL(getPacUrl()));
            } catch (Exception e) {
                System.err.println("PropertiesManager: " + e);
            }
        }
        ProxySelector.setDefault(type == 3 ? getProxyResolver()
                                 : type == 2 ? new NonProxyPorts(initialProxySelector, getNonProxyPorts())
                                 : initialProxySelector);
    }

    // the engine

    /**
     * Hands the stored cache sizes, cookie and proxy settings to the engine; at start.
     */
    void setUpEngine() {
        PageCache.getInstance().setMemoryCacheSize(getMemoryCacheSize());
        PageCache.getInstance().setFileCache(cacheFolder(), getFileCacheSize());
        setCookieEnabled(getBoolean("document.cookies.enable"));
        setUpProxy();
    }

    /**
     * The manual proxy setting: direct for the ports listed (separated by '|', ',' or blanks),
     * else as the JDK's selector says.
     */
    private static class NonProxyPorts extends ProxySelector {
        private ProxySelector proxies;
        private String ports;

        NonProxyPorts(ProxySelector proxies, String ports) {
            this.proxies = proxies;
            this.ports = "|" + ports.trim().replaceAll("[|,\\s]+", "|") + "|";
        }

        public List<Proxy> select(URI uri) {
            int port = uri.getPort();
            if (port == -1)
                port = "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
            if (ports.contains("|" + port + "|"))
                return Collections.singletonList(Proxy.NO_PROXY);
            return proxies.select(uri);
        }

        public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            proxies.connectFailed(uri, sa, e);
        }
    }

    /**
     * The file cache's folder, in the settings folder.
     */
    private File cacheFolder() {
        return new File(settingsFile.getParentFile(), "cache");
    }
}
