/*
 * Holds the C2D_MESSAGE permission name, "gng.fenvenor.pt.gng.permission.C2D_MESSAGE", built from
 * Globals.BUNDLE.
 */
package gng.fenvenor.pt.gng;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = Globals.BUNDLE + ".permission.C2D_MESSAGE";
    }
}
