/*
 * Single-method interface through which an object reports its current scale.
 */
package resources;

public interface ScaleSource {

    float getScale();

}
