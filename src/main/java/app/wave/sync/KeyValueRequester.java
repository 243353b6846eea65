/*
 * Sends key-value parameter maps to remote endpoints: postParams goes through PostApi, and
 * getParams and putParams go through the matching ParamApi methods. Every call passes an RxJava
 * Observer that routes the outcome to a ResultListener. The caller's requestId travels with each
 * outcome, so a single listener can tell requests apart. Each call stores its subscription in the
 * one disposable field inherited from BaseModule, so that field refers only to the latest request
 * started.
 */
package app.wave.sync;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.Map;

import api.ParamApi;
import api.PostApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import mvp.BaseModule;
import callback.ResultListener;

public class KeyValueRequester extends BaseModule {

    /**
     * A response reaches listener.onSuccess and an error reaches listener.onFailure, each with the
     * same requestId.
     */
    public void postParams(final int requestId, Map params, final ResultListener listener) {
        PostApi.getInstance().postParams(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Replaces whatever handle an earlier, still running request left in the shared
                // field.
                KeyValueRequester.this.disposable = disposable;
            }

            @Override
            public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                listener.onSuccess(requestId, mdlBaseHttpResp);
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure(requestId, e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void getParams(final int requestId, Map params, final ResultListener listener) {
        // Same flow as postParams, except the map is sent through ParamApi.getParams.
        ParamApi.getInstance()
                .getParams(params, new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        KeyValueRequester.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                        listener.onSuccess(requestId, mdlBaseHttpResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailure(requestId, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public void putParams(final int requestId, Map params, final ResultListener listener) {
        // Same flow, through ParamApi.putParams.
        ParamApi.getInstance()
                .putParams(params, new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        KeyValueRequester.this.disposable = disposable;
                    }

                    @Override
                    public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                        listener.onSuccess(requestId, mdlBaseHttpResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailure(requestId, e);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
