/*
 * Holds one app-scoped permission name, C2D_MESSAGE, as a string constant.
 */
package kz.pelnotra;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "kz.pelnotra.permission.C2D_MESSAGE";
    }
}
