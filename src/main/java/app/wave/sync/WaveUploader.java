package app.wave.sync;

import com.belnofen.tais.ui.MyApp;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import m4.f_2;
import m4.g_2;
import m4.h_2;
import m4.j_2;

import base.BaseModule;
import callback.ResultListener;
import util.FileUtils;

/**
 * Stores a wave as a local file instead of sending it anywhere, and reports success in the shape
 * of an HTTP response.
 */
public class WaveUploader extends BaseModule {

    public void upload(final int requestId, final int waveTime, final String waveName, final String waveData, final ResultListener listener) {
        f_2.c(new h_2<MdlBaseHttpResp>() {
            @Override
            public void a(g_2<MdlBaseHttpResp> taskEmitter) {
                // The file name encodes name, duration and creation time separated by "-#8.8#-";
                // the list loaders split on this same marker, so both must change together.
                String filePath = MyApp.instance.dataPath +
                        "/box/" +
                        waveName+"-#8.8#-"+waveTime+"-#8.8#-"+System.currentTimeMillis();

                FileUtils.writeFile(filePath,waveData);

                MdlBaseHttpResp respObj = new MdlBaseHttpResp();
                respObj.Code = 0;
                respObj.Message = "OK";
                // The success code is fixed at 0 because the write result is not checked.
                taskEmitter.b(respObj);
            }
        }).m(c5.a_2.b())
        .h(o4.a_2.a())
        .a(new j_2<MdlBaseHttpResp>() {
                @Override
                public void c(p4.b_2 disposable) {
                    // Keeps the latest subscription on the module, replacing any earlier one.
                    WaveUploader.this.disposable = disposable;
                }

                @Override
                public void b(MdlBaseHttpResp mdlBaseHttpResp) {
                    listener.onSuccess(requestId, mdlBaseHttpResp);
                }

                // Errors are swallowed, so the listener never hears about a failure here.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void a() {

                }
        });
    }
}
