package mvp;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen's presenter: it answers its view until the screen detaches it, which also cancels the
 * requests still running.
 */
public class BasePresenter<V extends BaseView, M extends BaseModule> {

    protected V view;
    protected final CompositeDisposable requests = new CompositeDisposable();

    public BasePresenter(V view) {
        this.view = view;
    }

    /** Whether the view is still there to answer. */
    protected boolean isAttached() {
        return view != null;
    }

    public void detach() {
        requests.clear();
        view = null;
    }
}
