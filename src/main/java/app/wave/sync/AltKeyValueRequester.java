/*
 * Sends key-value parameter maps to remote endpoints in three ways: postParams goes through
 * PostApi, and getParams and putParams go through ParamApi, with getParams using its getAltParams
 * route. Each call hands the API an RxJava Observer that reports to a ResultListener. Every
 * outcome carries the caller's requestId, so one listener can serve several requests. All three
 * calls write the same inherited disposable field when their subscription starts, so that field
 * holds only the most recently started request.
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

public class AltKeyValueRequester extends BaseModule {

    /**
     * Each emitted response goes to listener.onSuccess and any error goes to listener.onFailure,
     * both with the requestId unchanged.
     */
    public void postParams(final int requestId, Map params, final ResultListener listener) {
        PostApi.getInstance().postParams(params, new Observer<MdlBaseHttpResp>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // This overwrites the shared field, so starting another request before this one
                // ends replaces the handle kept for it.
                AltKeyValueRequester.this.disposable = disposable;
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
        // Same flow as postParams, but the map goes to ParamApi.getAltParams.
        ParamApi.getInstance()
                .getAltParams(params, new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        AltKeyValueRequester.this.disposable = disposable;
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
        // Same flow again, through ParamApi.putParams.
        ParamApi.getInstance()
                .putParams(params, new Observer<MdlBaseHttpResp>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        AltKeyValueRequester.this.disposable = disposable;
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
