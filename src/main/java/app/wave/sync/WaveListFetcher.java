package app.wave.sync;

import com.belnofen.tais.entity.MdlWave;
import com.belnofen.tais.ui.MyApp;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import m4.f_2;
import m4.g_2;
import m4.h_2;
import m4.j_2;

import base.BaseModule;
import callback.ResultListener;
import util.FileUtils;

/**
 * Same logic as WaveListLoader; keep the file-name format in step with WaveUploader.
 */
public class WaveListFetcher extends BaseModule {

    public void loadWaves(final int requestId, final ResultListener listener) {
        f_2.c(new h_2<MdlBaseHttpResp<List<MdlWave>>>() {

            @Override
            public void a(g_2<MdlBaseHttpResp<List<MdlWave>>> taskEmitter) {
                // Reads the directory that WaveUploader writes to.
                String filePath = MyApp.instance.dataPath + "/box/";

                List<File> fileList = FileUtils.listFiles(filePath);

                List<MdlWave> mdlWaves = new ArrayList<>();
                if (fileList != null && !fileList.isEmpty()) {
                    for (File file : fileList) {
                        MdlWave mdlWave = new MdlWave();
                        String fileName = file.getName();
                        // Files without the separator are deleted rather than skipped.
                        if (fileName.contains("-#8.8#-")) {
                            //合法
                            String[] fileArr = fileName.split("-#8.8#-");
                            mdlWave.waveName = fileArr[0];
                            mdlWave.waveTime = Long.parseLong(fileArr[1]);
                            mdlWave.createTs = Long.parseLong(fileArr[2]);
                            mdlWave.localWaveFilePath = file.getAbsolutePath();
                            mdlWave.waveData = FileUtils.readFile(file.getAbsoluteFile(), "utf-8");

                            mdlWaves.add(mdlWave);
                        } else {
                            file.delete();
                        }
                    }
                }

                // Sorts descending by creation time, so the newest wave comes first.
                Collections.sort(mdlWaves, new Comparator<MdlWave>() {
                    @Override
                    public int compare(MdlWave o1, MdlWave o2) {
                        return Long.compare(o2.createTs, o1.createTs);
                    }
                });

                // The code is always 0, and an empty directory gives an empty list.
                MdlBaseHttpResp<List<MdlWave>> respObj = new MdlBaseHttpResp<>();
                respObj.Code = 0;
                respObj.Data = mdlWaves;
                taskEmitter.b(respObj);
            }
        }).m(c5.a_2.b())
        .h(o4.a_2.a())
        .a(new j_2<MdlBaseHttpResp<List<MdlWave>>>() {
                @Override
                public void c(p4.b_2 disposable) {
                    WaveListFetcher.this.disposable = disposable;
                }

                @Override
                public void b(MdlBaseHttpResp<List<MdlWave>> mdlBaseHttpResp) {
                    listener.onSuccess(requestId, mdlBaseHttpResp);
                }

                // Exceptions from parsing or reading are dropped here, so the listener is never
                // called.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void a() {

                }
            });
    }

}
