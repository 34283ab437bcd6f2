/*
 * Holds the MAPS_RECEIVE permission name as a string constant for code.
 */
package dk.torvino.configapp;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE = "dk.torvino.configapp.permission.MAPS_RECEIVE";
    }
}
