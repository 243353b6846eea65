package contract;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import mvp.BaseView;

/**
 * The Wave tab's "My mode": the hand-drawn waves stored on this phone.
 */
public interface PatternView extends BaseView {

    void onMyWavesLoaded(MdlBaseHttpResp<List<MdlWave>> response);

    void onUpdateResult(MdlBaseHttpResp response);

    void onDeleteResult(MdlBaseHttpResp response);

    void onUploadResult(MdlBaseHttpResp response);

    void showLoading();

    void hideLoading();
}
