package callback;

/**
 * The answer of a data module to the request it was given.
 */
public interface ResultListener {
    void onSuccess(int requestId, Object result);
}
