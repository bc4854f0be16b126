/*
 * Stand-in for the directory server behind the web browser's Servers menu (a server that can't be
 * had here): a JNDI provider whose initial context lists the servers named in a file.
 *
 *   java.naming.factory.initial=directory.ServerListContextFactory
 *   java.naming.provider.url=<path or file: URL of the list, lines "name=address">
 */
package directory;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class ServerListContextFactory implements InitialContextFactory {

    public Context getInitialContext(Hashtable environment) throws NamingException {
        return new ServerListContext(environment);
    }
}
