package mvp;

/**
 * A screen's presenter: it answers its view until the screen detaches it.
 */
public class BasePresenter<V extends BaseView, M extends BaseModule> {

    protected V view;
    protected M module;

    public BasePresenter(V view) {
        this.view = view;
    }

    /** Whether the view is still there to answer. */
    protected boolean isAttached() {
        return view != null;
    }

    public void detach() {
        if (module != null) module.cancel();
        view = null;
    }
}
