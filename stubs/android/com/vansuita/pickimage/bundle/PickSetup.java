// Stand-in for the image picker library the app imports (not served by any registry here): called members only.
package com.vansuita.pickimage.bundle;

/**
 * The picker's settings; the app uses the defaults.
 */
public class PickSetup {
}
