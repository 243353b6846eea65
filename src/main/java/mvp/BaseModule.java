package mvp;

import io.reactivex.disposables.Disposable;

/**
 * A data module; it keeps its latest subscription.
 */
public class BaseModule {

    protected Disposable disposable;
}
