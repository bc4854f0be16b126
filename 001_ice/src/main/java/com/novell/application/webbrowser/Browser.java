package com.novell.application.webbrowser;

import ice.storm.StormBase;
import ice.storm.Viewport;
import ice.storm.WindowSource;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * The web browser program: holds the settings, starts the engine and opens a window with a Shell
 * for each of the engine's top viewports.
 *
 * <pre>
 * java com.novell.application.webbrowser.Browser [url]
 * </pre>
 */
public class Browser implements WindowSource {

    public static Settings settings;

    public static XMLReader xmlReader;

    /** True when a JNDI provider is configured (java.naming.factory.initial). */
    public static boolean hasJndi;

    public static ServerLocator serverLocator;

    public static int width;

    public static int height;

    public static int left;

    public static int top;

    private static String initialURL = "";

    public static String getInitialURL() {
        return initialURL;
    }

    public static void main(String[] args) throws Exception {
        settings = new Settings();
        initialURL = (args.length > 0) ? args[0] : settings.get("home", "");
        width = settings.getInt("width", 800);
        height = settings.getInt("height", 600);
        left = settings.getInt("left", 40);
        top = settings.getInt("top", 40);
        xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        try {
            hasJndi = new InitialContext().getEnvironment().get(
                    Context.INITIAL_CONTEXT_FACTORY) != null;
        } catch (NoInitialContextException e) {
            // No provider is configured.
        } catch (NamingException e) {
            System.err.println("Browser: " + e);
        }
        if (hasJndi) {
            serverLocator = new ServerLocator();
        }
        final StormBase storm = new StormBase();
        storm.setWindowSource(new Browser());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                openWindow(storm, "main");
                if (initialURL.length() > 0) {
                    storm.renderContent(initialURL, null, "main");
                }
            }
        });
    }

    /**
     * Opens a window with its Shell around a new viewport of the engine.
     */
    static Viewport openWindow(StormBase storm, String viewportId) {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        Viewport viewport = storm.createViewport(viewportId);
        Shell shell = new Shell(frame, storm, viewport);
        shell.setTooltip(new Tooltip(frame));
        shell.getRendererPane().add(viewport.getComponent(), BorderLayout.CENTER);
        frame.getContentPane().add(shell, BorderLayout.CENTER);
        shell.checkViewportProperties();
        frame.setVisible(true);
        return viewport;
    }

    /**
     * The engine asks for a window for a viewport id it does not know.
     */
    public Viewport newWindow(StormBase storm, String viewportId) {
        return openWindow(storm, viewportId);
    }

    /**
     * The user's settings, in the plain properties file .webbrowser.properties in the user's
     * home: home (the start address), width, height, left, top and bookmarks (the bookmark XML).
     */
    public static class Settings {

        private File file = new File(System.getProperty("user.home"),
                ".webbrowser.properties");

        private Properties props = new Properties();

        Settings() {
            if (file.exists()) {
                try {
                    InputStream in = new FileInputStream(file);
                    props.load(in);
                    in.close();
                } catch (IOException e) {
                    System.err.println("Browser: " + e);
                }
            }
        }

        public String get(String key, String def) {
            return props.getProperty(key, def);
        }

        public int getInt(String key, int def) {
            try {
                return Integer.parseInt(get(key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String getBookmarks() {
            return get("bookmarks", "<?xml version=\"1.0\"?><NWBM></NWBM>");
        }

        public void storeBookmarks(String xml) {
            props.setProperty("bookmarks", xml);
            try {
                OutputStream out = new FileOutputStream(file);
                props.store(out, "web browser settings");
                out.close();
            } catch (IOException e) {
                System.err.println("Browser: " + e);
            }
        }
    }
}
