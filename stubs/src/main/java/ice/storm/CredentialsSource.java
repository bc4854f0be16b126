/*
 * Stand-in for the browser engine (the engine can't be had): the hook through which the program
 * answers a server's request for credentials.
 */
package ice.storm;

import java.net.PasswordAuthentication;
import java.net.URL;

public interface CredentialsSource {

    /**
     * Asks for a user name and password.
     *
     * @param scheme the server's scheme ("Basic", "Digest", "NTLM")
     * @param realm the realm the server names
     * @param url the address being loaded
     * @return the answer, or null when the user declines
     */
    PasswordAuthentication getCredentials(String scheme, String realm, URL url);
}
