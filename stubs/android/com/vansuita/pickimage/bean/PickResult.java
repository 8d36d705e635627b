// Stand-in for the image picker library the app imports (not served by any registry here): called members only.
package com.vansuita.pickimage.bean;

/**
 * The picked image, as a file on this device.
 */
public class PickResult {
    private final String path;

    public PickResult(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
