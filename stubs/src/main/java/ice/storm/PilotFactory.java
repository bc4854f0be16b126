/*
 * Stand-in for the browser engine (the engine can't be had): the pilots the engine has, as
 * StormBase.getPilotClass chooses them: the HTML pilot (the other types the JDK's JEditorPane has
 * kits for), the text pilot and the image pilot.
 */
package ice.storm;

import java.util.Enumeration;
import java.util.Vector;

public class PilotFactory {

    private Vector infos = new Vector();

    PilotFactory() {
        infos.addElement(new PilotInfo("HTML", "HTML 4 pilot",
                new String[] {"text/html", "text/rtf", "application/rtf"}));
        infos.addElement(new PilotInfo("Text", "Text pilot", new String[] {"text/plain"}));
        infos.addElement(new PilotInfo("Image", "Image pilot",
                new String[] {"image/gif", "image/jpeg", "image/png"}));
    }

    /**
     * The PilotInfo of each pilot.
     */
    public Enumeration getAllPilotInfos() {
        return infos.elements();
    }
}
