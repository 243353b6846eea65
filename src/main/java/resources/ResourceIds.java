/*
 * Holds one int constant, resourceId, for other code to reference.
 */
package resources;

public final class ResourceIds {

    public static final int resourceId = 2131296547;

}
