/*
 * Reads every file in the box folder under the app's data path into a list of MdlWave entries.
 * Files whose names lack the separator are deleted and left out. Disk work happens on the io
 * scheduler, and the ResultListener is called on the Android main thread. Success gives an
 * MdlBaseHttpResp with Code 0 and the list in Data. Any exception gives one with
 * ApiClient.REQUEST_FAILED and the message, sent through onSuccess as well, so Code is the only
 * way to tell the two apart.
 */
package app.wave.sync;

import com.belnofen.tais.entity.MdlWave;
import com.belnofen.tais.ui.MyApp;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import api.ApiClient;
import mvp.BaseModule;
import callback.ResultListener;
import util.FileUtils;

public class WaveListLoader extends BaseModule {

    public void loadWaves(final int requestId, final ResultListener listener) {
        Observable.create(new ObservableOnSubscribe<MdlBaseHttpResp<List<MdlWave>>>() {

            @Override
            public void subscribe(ObservableEmitter<MdlBaseHttpResp<List<MdlWave>>> taskEmitter) {
                String filePath = MyApp.instance.dataPath + "/box/";

                List<File> fileList = FileUtils.listFiles(filePath);

                List<MdlWave> mdlWaves = new ArrayList<>();
                if (fileList != null && !fileList.isEmpty()) {
                    for (File file : fileList) {
                        MdlWave mdlWave = new MdlWave();
                        String fileName = file.getName();
                        // The expected name is name, separator, waveTime, separator, createTs, as
                        // WaveUploader writes it. Any other file is removed from disk.
                        if (fileName.contains("-#8.8#-")) {
                            //合法
                            String[] fileArr = fileName.split("-#8.8#-");
                            // The time fields are the last two, since the name may hold the separator.
                            int n = fileArr.length;
                            // Example: "song-#8.8#-45-#8.8#-1000" splits into three parts with n
                            // equal to 3. The search string "-#8.8#-45-#8.8#-" is found at index
                            // 4, so waveName is "song", waveTime is 45 and createTs is 1000. Fewer
                            // than two parts or a non-numeric time part throws, and the error goes
                            // to onError.
                            mdlWave.waveName = fileName.substring(0, fileName.lastIndexOf("-#8.8#-" + fileArr[n - 2] + "-#8.8#-"));
                            mdlWave.waveTime = Long.parseLong(fileArr[n - 2]);
                            mdlWave.createTs = Long.parseLong(fileArr[n - 1]);
                            mdlWave.localWaveFilePath = file.getAbsolutePath();
                            mdlWave.waveData = FileUtils.readFile(file.getAbsoluteFile(), "utf-8");

                            mdlWaves.add(mdlWave);
                        } else {
                            file.delete();
                        }
                    }
                }

                // Descending createTs: with 1000 and 2000, the entry stamped 2000 comes first.
                Collections.sort(mdlWaves, new Comparator<MdlWave>() {
                    @Override
                    public int compare(MdlWave o1, MdlWave o2) {
                        return Long.compare(o2.createTs, o1.createTs);
                    }
                });

                MdlBaseHttpResp<List<MdlWave>> respObj = new MdlBaseHttpResp<>();
                respObj.Code = 0;
                respObj.Data = mdlWaves;
                taskEmitter.onNext(respObj);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new Observer<MdlBaseHttpResp<List<MdlWave>>>() {
                @Override
                public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                    WaveListLoader.this.disposable = disposable;
                }

                @Override
                public void onNext(MdlBaseHttpResp<List<MdlWave>> mdlBaseHttpResp) {
                    // Delivered on the main thread because of observeOn.
                    listener.onSuccess(requestId, mdlBaseHttpResp);
                }

                // A parse or read exception reaches the listener as a failed answer.
                @Override
                public void onError(Throwable e) {
                    MdlBaseHttpResp<List<MdlWave>> respObj = new MdlBaseHttpResp<>();
                    respObj.Code = ApiClient.REQUEST_FAILED;
                    respObj.Message = e.getMessage();
                    listener.onSuccess(requestId, respObj);
                }

                @Override
                public void onComplete() {

                }
            });
    }

}
