package imageloader;

import androidx.annotation.NonNull;

/**
 *  A {@link Factory} implementation that produces instances by simply calling default constructor
 *  for the given {@link Class}.
 *
 * @param <T> The type of instance that will be produced.
 */
public class ClassInstanceFactory<T> implements Factory<T> {
    /**
     * The class whose no-argument constructor create() invokes.
     */
    private Class<? extends T> instanceClass;

    public ClassInstanceFactory(@NonNull Class<? extends T> clazz) {
        this.instanceClass = clazz;
    }

    @Override
    public T create() throws IllegalAccessException, InstantiationException {
        // Needs an accessible no-argument constructor; otherwise IllegalAccessException or
        // InstantiationException reaches the caller.
        return instanceClass.newInstance();
    }
}
