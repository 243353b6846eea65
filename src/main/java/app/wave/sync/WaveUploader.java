/*
 * Saves wave data as a text file in the box folder under the app's data path, running on the io
 * scheduler, and reports to a ResultListener on the Android main thread. The file name joins
 * waveName, waveTime and the current time in milliseconds with the separator. The wave list
 * loaders split that name back into name, time and creation stamp.
 */
package app.wave.sync;

import com.belnofen.tais.ui.MyApp;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import mvp.BaseModule;
import callback.ResultListener;
import util.FileUtils;

public class WaveUploader extends BaseModule {

    public void upload(final int requestId, final int waveTime, final String waveName, final String waveData, final ResultListener listener) {
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp>() {
            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp> taskEmitter) {
                // The millisecond stamp becomes createTs when the list is read. It also gives two
                // saves with the same name and time different paths unless they fall in the same
                // millisecond.
                String filePath = MyApp.instance.dataPath +
                        "/box/" +
                        waveName+"-#8.8#-"+waveTime+"-#8.8#-"+System.currentTimeMillis();

                FileUtils.writeFile(filePath,waveData);

                // Code 0 with Message "OK" is the success answer passed to listener.onSuccess.
                MdlBaseHttpResp respObj = new MdlBaseHttpResp();
                respObj.Code = 0;
                respObj.Message = "OK";
                taskEmitter.onNext(respObj);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Observer<MdlBaseHttpResp>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    WaveUploader.this.disposable = disposable;
                }

                @Override
                public void onNext(MdlBaseHttpResp mdlBaseHttpResp) {
                    listener.onSuccess(requestId, mdlBaseHttpResp);
                }

                // With this empty handler, an exception while writing the file reaches no listener
                // callback.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
        });
    }
}
