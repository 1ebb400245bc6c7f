/*
 * Groups the app's three custom permission names as string constants inside the nested permission
 * class, for code that must refer to them.
 */
package gr.renlelor;

public final class Manifest {
  public static final class permission {
    public static final java.lang.String C2D_MESSAGE = "gr.com.media.markt.permission.C2D_MESSAGE";

    public static final java.lang.String PUSHIO_MESSAGE = "gr.com.media.markt.permission.PUSHIO_MESSAGE";

    public static final java.lang.String RSYS_SHOW_IAM = "gr.com.media.markt.permission.RSYS_SHOW_IAM";
  }
}
