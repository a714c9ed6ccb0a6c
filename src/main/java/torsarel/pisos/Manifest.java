/*
 * Exposes the app's declared permission name as a string constant.
 */
package torsarel.pisos;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.torsarel.pisos.litos.permission.C2D_MESSAGE";
  }
}
