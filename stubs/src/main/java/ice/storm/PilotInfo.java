/*
 * Stand-in for the browser engine (the engine can't be had): what the engine tells of one of its
 * pilots: its name, a description and the MIME types it shows.
 */
package ice.storm;

public class PilotInfo {

    private String name;

    private String description;

    private String[] mimeTypes;

    public PilotInfo(String name, String description, String[] mimeTypes) {
        this.name = name;
        this.description = description;
        this.mimeTypes = mimeTypes;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String[] getMimeTypes() {
        return mimeTypes.clone();
    }
}
