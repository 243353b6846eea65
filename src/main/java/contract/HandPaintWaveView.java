package contract;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * The hand-paint screen: the drawing's duration ticks in, and the answer of a save.
 */
public interface HandPaintWaveView extends BaseView {

    void updateDuration(long duration);

    void onSaveResult(MdlBaseHttpResp resp);

    void showLoading();

    void hideLoading();
}
