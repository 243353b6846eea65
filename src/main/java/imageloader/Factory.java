package imageloader;

/**
 *  A wrapper that produces instances of an object.
 *
 * @param <T> The type of instance that will be produced.
 */
public interface Factory<T> {
    /**
     * Builds a new instance on each call; may throw reflection exceptions.
     */
    T create() throws IllegalAccessException, InstantiationException;
}
