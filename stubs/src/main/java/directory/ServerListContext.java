/*
 * Stand-in for the directory server behind the web browser's Servers menu (a server that can't be
 * had here): a read-only, flat JNDI context binding each server name of the list file
 * (java.naming.provider.url; lines "name=address", # starts a comment) to its address. Listing
 * the bindings is all the program asks of it; the other operations are not supported.
 */
package directory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

public class ServerListContext implements Context {

    private Hashtable env;

    private Properties servers = new Properties();

    ServerListContext(Hashtable environment) throws NamingException {
        env = (environment == null) ? new Hashtable() : (Hashtable) environment.clone();
        String list = (String) env.get(PROVIDER_URL);
        if (list == null) {
            throw new NamingException(PROVIDER_URL + " names no server list");
        }
        try {
            URL url = (list.indexOf(':') > 1) ? new URL(list) : new File(list).toURI().toURL();
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    url.openStream(), "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0 && !line.startsWith("#")) {
                    servers.setProperty(line.substring(0, eq).trim(),
                            line.substring(eq + 1).trim());
                }
            }
            in.close();
        } catch (IOException e) {
            NamingException ne = new NamingException("cannot read " + list);
            ne.setRootCause(e);
            throw ne;
        }
    }

    public Object lookup(String name) throws NamingException {
        throw unsupported();
    }

    public Object lookup(Name name) throws NamingException {
        throw unsupported();
    }

    public NamingEnumeration list(String name) throws NamingException {
        throw unsupported();
    }

    public NamingEnumeration list(Name name) throws NamingException {
        throw unsupported();
    }

    public NamingEnumeration listBindings(String name) throws NamingException {
        if (name.length() != 0) {
            throw new NamingException(name + " is not a context");
        }
        Vector names = new Vector(servers.stringPropertyNames());
        Collections.sort(names);
        Vector v = new Vector();
        Enumeration e = names.elements();
        while (e.hasMoreElements()) {
            String n = (String) e.nextElement();
            v.addElement(new Binding(n, servers.getProperty(n)));
        }
        return new ListEnumeration(v);
    }

    /**
     * This stub lists bindings only for the String form; the Name form and the other Name
     * overloads throw, whereas a javax.naming.Context treats a Name and its String form alike.
     */
    public NamingEnumeration listBindings(Name name) throws NamingException {
        throw unsupported();
    }

    /**
     * The stub refuses environment changes, while a JNDI context normally adds the property and
     * returns its previous value.
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        throw unsupported();
    }

    public Object removeFromEnvironment(String propName) throws NamingException {
        throw unsupported();
    }

    public Hashtable getEnvironment() {
        return (Hashtable) env.clone();
    }

    /**
     * Empty here, while a JNDI context releases its resources on close.
     */
    public void close() {
    }

    public String getNameInNamespace() throws NamingException {
        throw unsupported();
    }

    public Name composeName(Name name, Name prefix) throws NamingException {
        throw unsupported();
    }

    public String composeName(String name, String prefix) throws NamingException {
        throw unsupported();
    }

    public NameParser getNameParser(String name) throws NamingException {
        throw unsupported();
    }

    public NameParser getNameParser(Name name) throws NamingException {
        throw unsupported();
    }

    private static NamingException unsupported() {
        return new OperationNotSupportedException("the server list only lists its servers");
    }

    private static NamingException readOnly() {
        return new OperationNotSupportedException("the server list is read-only");
    }

    public void bind(String name, Object obj) throws NamingException {
        throw readOnly();
    }

    public void bind(Name name, Object obj) throws NamingException {
        throw readOnly();
    }

    public void rebind(String name, Object obj) throws NamingException {
        throw readOnly();
    }

    public void rebind(Name name, Object obj) throws NamingException {
        throw readOnly();
    }

    public void unbind(String name) throws NamingException {
        throw readOnly();
    }

    public void unbind(Name name) throws NamingException {
        throw readOnly();
    }

    public void rename(String oldName, String newName) throws NamingException {
        throw readOnly();
    }

    public void rename(Name oldName, Name newName) throws NamingException {
        throw readOnly();
    }

    public void destroySubcontext(String name) throws NamingException {
        throw readOnly();
    }

    public void destroySubcontext(Name name) throws NamingException {
        throw readOnly();
    }

    public Context createSubcontext(String name) throws NamingException {
        throw readOnly();
    }

    public Context createSubcontext(Name name) throws NamingException {
        throw readOnly();
    }

    public Object lookupLink(String name) throws NamingException {
        throw unsupported();
    }

    public Object lookupLink(Name name) throws NamingException {
        throw unsupported();
    }

    /**
     * The entries of a listing.
     */
    private static class ListEnumeration implements NamingEnumeration {

        private Enumeration e;

        ListEnumeration(Vector v) {
            e = v.elements();
        }

        public boolean hasMore() {
            return e.hasMoreElements();
        }

        public Object next() {
            return e.nextElement();
        }

        public boolean hasMoreElements() {
            return e.hasMoreElements();
        }

        public Object nextElement() {
            return e.nextElement();
        }

        public void close() {
        }
    }
}
