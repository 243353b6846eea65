package mode.view;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.entity.MdlPagination;
import com.google.gson.JsonElement;

import java.util.HashMap;

import mvp.BaseView;

/**
 * The Wave tab's "Top": a page of the waves on the server (Data key resultPage), and the answers
 * of a like (tZanPO2, tWavePO) or a download (tDownloadPO3).
 */
public interface TabItemModeTopView extends BaseView {

    void onWavesLoaded(MdlBaseHttpResp<HashMap<String, MdlPagination<MdlWave>>> response);

    void onDownloadResult(MdlBaseHttpResp<HashMap<String, JsonElement>> response);

    void onZanResult(MdlBaseHttpResp<HashMap<String, JsonElement>> response);

    void registerBus();

    void unregisterBus();
}
