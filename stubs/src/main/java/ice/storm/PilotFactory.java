/*
 * Stand-in for the browser engine (the engine can't be had): the pilots the engine has. This
 * stand-in has one, the HTML pilot, which shows the types the JDK's JEditorPane has kits for.
 */
package ice.storm;

import java.util.Enumeration;
import java.util.Vector;

public class PilotFactory {

    private Vector infos = new Vector();

    PilotFactory() {
        infos.addElement(new PilotInfo("HTML", "HTML 4 pilot",
                new String[] {"text/html", "text/plain", "text/rtf", "application/rtf"}));
    }

    /**
     * The PilotInfo of each pilot.
     */
    public Enumeration getAllPilotInfos() {
        return infos.elements();
    }
}
