package mode.view;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import mvp.BaseView;

/**
 * The Wave tab's drawing screen: the drawing's duration ticks in, and the answer of a save.
 */
public interface PatternDrawingView extends BaseView {

    void onDurationChanged(long duration);

    void onSaveResult(MdlBaseHttpResp response);

    void showLoading();

    void hideLoading();
}
