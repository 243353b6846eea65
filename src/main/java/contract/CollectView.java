package contract;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.briravio.guoguo.babylib.entity.MdlPagination;

import mvp.BaseView;

/**
 * The Wave tab's "Collected": a page of the user's collected waves, and the answers of a like or
 * a download.
 */
public interface CollectView extends BaseView {

    void onCollectedWavesLoaded(MdlBaseHttpResp<MdlPagination<MdlWave>> response);

    void onWaveOperated(MdlBaseHttpResp response);

    void showLoading();

    void hideLoading();
}
