package app.wave.sync;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.Map;

import api.ParamApi;
import api.PostApi;

import m4.j_2;

import mvp.BaseModule;
import callback.ResultListener;

/**
 * Same as KeyValueRequester except getParams uses the alternate ParamApi.getAltParams.
 */
public class AltKeyValueRequester extends BaseModule {

    /**
     * The params map is forwarded to PostApi unchanged.
     */
    public void postParams(final int requestId, Map params, final ResultListener listener) {
        PostApi.getInstance().postParams(params, new j_2<MdlBaseHttpResp>() {
            @Override
            public void c(p4.b_2 disposable) {
                // Only the most recent subscription is retained by the module.
                AltKeyValueRequester.this.disposable = disposable;
            }

            @Override
            public void b(MdlBaseHttpResp mdlBaseHttpResp) {
                listener.onSuccess(requestId, mdlBaseHttpResp);
            }

            @Override
            public void onError(Throwable e) {
                listener.onFailure(requestId, e);
            }

            @Override
            public void a() {

            }
        });
    }

    /**
     * The one difference from KeyValueRequester: this calls getAltParams instead of getParams.
     */
    public void getParams(final int requestId, Map params, final ResultListener listener) {
        ParamApi.getInstance()
                .getAltParams(params, new j_2<MdlBaseHttpResp>() {
                    @Override
                    public void c(p4.b_2 disposable) {
                        AltKeyValueRequester.this.disposable = disposable;
                    }

                    @Override
                    public void b(MdlBaseHttpResp mdlBaseHttpResp) {
                        listener.onSuccess(requestId, mdlBaseHttpResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures are forwarded to the listener together with the request
                        // id.
                        listener.onFailure(requestId, e);
                    }

                    @Override
                    public void a() {

                    }
                });
    }

    /**
     * Behaves exactly like KeyValueRequester.putParams.
     */
    public void putParams(final int requestId, Map params, final ResultListener listener) {
        ParamApi.getInstance()
                .putParams(params, new j_2<MdlBaseHttpResp>() {
                    @Override
                    public void c(p4.b_2 disposable) {
                        AltKeyValueRequester.this.disposable = disposable;
                    }

                    @Override
                    public void b(MdlBaseHttpResp mdlBaseHttpResp) {
                        listener.onSuccess(requestId, mdlBaseHttpResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        listener.onFailure(requestId, e);
                    }

                    @Override
                    public void a() {

                    }
                });
    }
}
