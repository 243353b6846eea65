package contract;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import mvp.BaseView;

/**
 * The local wave list: the waves stored on this phone, and the answers of their uploads.
 */
public interface LocalWaveView extends BaseView {

    void onListLoaded(MdlBaseHttpResp<List<MdlWave>> resp);

    void onDeleteResult(MdlBaseHttpResp resp);

    void onUploadResult(MdlBaseHttpResp resp);

    /** A request was refused or failed; Message tells why. */
    void onError(MdlBaseHttpResp resp);

    void showLoading();

    void hideLoading();
}
