/*
 * Sends the Top list's requests through ApiClient.call, which parses each answer's Data with a
 * Gson type and hands the response to one view callback. Every request's disposable joins
 * requests, which the presenter's calls share.
 */
package mode.presenter;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlPagination;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.WaveApi;
import api.WaveDownloadApi;
import mvp.BaseModule;
import mvp.BasePresenter;
import mode.view.TabItemModeTopView;

/**
 * "Top": pages of the waves on the server (wave/findWaveAll), like (wave/updateZan) and download
 * (down/insertWave).
 */
public class TabItemModeTopPresenter extends BasePresenter<TabItemModeTopView, BaseModule> {

    /**
     * TypeToken keeps the generic Data types that erasure would lose, so Gson builds the page map
     * for lists and a JsonElement map for likes and downloads.
     */
    private static final Type PAGE = new TypeToken<HashMap<String, MdlPagination<MdlWave>>>() { }.getType();
    private static final Type DATA = new TypeToken<HashMap<String, JsonElement>>() { }.getType();

    public TabItemModeTopPresenter(TabItemModeTopView view) {
        super(view);
    }

    /** _pageNo (from 1), userCode. */
    public void loadWaves(Map<String, Object> params) {
        // The params map goes to the server as given, and the answer arrives in onWavesLoaded.
        requests.add(ApiClient.<HashMap<String, MdlPagination<MdlWave>>>call(ApiClient.create(WaveApi.class).findWaveAll(params), PAGE,
                resp -> view.onWavesLoaded(resp)));
    }

    /** waveCode, userCode. */
    public void zan(Map<String, Object> params) {
        // Like and download share DATA, so their Data stays raw JSON for the view to read by key.
        requests.add(ApiClient.<HashMap<String, JsonElement>>call(ApiClient.create(WaveApi.class).updateZan(params), DATA,
                resp -> view.onZanResult(resp)));
    }

    /** waveCode, userCode. */
    public void download(Map<String, Object> params) {
        requests.add(ApiClient.<HashMap<String, JsonElement>>call(ApiClient.create(WaveDownloadApi.class).insertWave(params), DATA,
                resp -> view.onDownloadResult(resp)));
    }
}
