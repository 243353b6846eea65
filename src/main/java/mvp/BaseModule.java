package mvp;

import io.reactivex.disposables.Disposable;

/**
 * A data module; it keeps its latest subscription so that it can be cancelled.
 */
public class BaseModule {

    protected Disposable disposable;

    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
    }
}
