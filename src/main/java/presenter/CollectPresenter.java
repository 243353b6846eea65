/*
 * Sends the collected-waves requests through ApiClient.call and adds each subscription to
 * requests, so detach cancels the ones still running; answers go to the CollectView.
 */
package presenter;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlPagination;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

import api.ApiClient;
import api.WaveApi;
import api.WaveDownloadApi;
import contract.CollectView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * "Collected": pages of the user's collected waves (wave/findWaveAllOne), like (wave/updateZan)
 * and download (down/insertWave).
 */
public class CollectPresenter extends BasePresenter<CollectView, BaseModule> {

    /**
     * The generic page type survives erasure only through this TypeToken, which tells ApiClient
     * how to parse the paged wave list.
     */
    private static final Type PAGE = new TypeToken<MdlPagination<MdlWave>>() { }.getType();

    public CollectPresenter(CollectView view) {
        super(view);
    }

    /** _pageNo (from 1), userCode. */
    public void loadCollectedWaves(Map<String, Object> params) {
        // The loading shown here is hidden in the success callback, before the page reaches the
        // view.
        view.showLoading();
        requests.add(ApiClient.<MdlPagination<MdlWave>>call(ApiClient.create(WaveApi.class).findWaveAllOne(params), PAGE, resp -> {
            view.hideLoading();
            view.onCollectedWavesLoaded(resp);
        }));
    }

    /** waveCode, userCode. */
    public void zanWave(Map<String, Object> params) {
        // Likes and downloads both answer through onWaveOperated, so the view cannot tell from the
        // callback which one finished.
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(WaveApi.class).updateZan(params), JsonElement.class,
                resp -> view.onWaveOperated(resp)));
    }

    /** waveCode, userCode. */
    public void downloadWave(Map<String, Object> params) {
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(WaveDownloadApi.class).insertWave(params), JsonElement.class,
                resp -> view.onWaveOperated(resp)));
    }
}
