/*
 * Reads the stored waves through WaveListLoader and uploads one through ApiClient. Only the upload
 * is kept in requests, so the list read is guarded by isAttached instead.
 */
package presenter;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.ApiClient;
import api.WaveApi;
import app.wave.sync.WaveListLoader;
import contract.LocalWaveView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * The local wave list: reads the stored waves (WaveListLoader) and uploads one to the backend
 * (wave/insertWave).
 */
public class LocalWavePresenter extends BasePresenter<LocalWaveView, BaseModule> {

    public LocalWavePresenter(LocalWaveView view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public void loadWaves() {
        new WaveListLoader().loadWaves(0, (requestId, result) -> {
            // The loader's result is untyped; the cast assumes it holds a wave list.
            if (isAttached()) view.onListLoaded((MdlBaseHttpResp<List<MdlWave>>) result);
        });
    }

    /** waveName, userCode, waveTime, waveData. */
    public void upload(Map<String, String> params) {
        view.showLoading();
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(WaveApi.class).insertWave(new HashMap<>(params)), JsonElement.class, resp -> {
            view.hideLoading();
            // Code 0 goes to onUploadResult and any other code to onError; the loading is hidden
            // first in both cases.
            if (resp.Code == 0) {
                view.onUploadResult(resp);
            } else {
                view.onError(resp);
            }
        }));
    }
}
