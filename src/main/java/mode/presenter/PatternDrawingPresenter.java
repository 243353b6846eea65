/*
 * Adapts the drawing screen to HandPaintPresenter. The constructor wraps PatternDrawingView in a
 * HandPaintWaveView that forwards every callback, and the three public methods call init, release
 * and save under the screen's names.
 */
package mode.presenter;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import contract.HandPaintWaveView;
import mode.view.PatternDrawingView;
import presenter.HandPaintPresenter;

/**
 * The Wave tab's drawing screen does the hand-paint job: this is HandPaintPresenter under the
 * names that screen calls.
 */
public class PatternDrawingPresenter extends HandPaintPresenter {

    public PatternDrawingPresenter(final PatternDrawingView view) {
        super(new HandPaintWaveView() {
            @Override
            public void updateDuration(long duration) {
                // The base presenter's updateDuration becomes the screen's onDurationChanged; the
                // value passes on unchanged.
                view.onDurationChanged(duration);
            }

            @Override
            public void onSaveResult(MdlBaseHttpResp resp) {
                view.onSaveResult(resp);
            }

            @Override
            public void showLoading() {
                view.showLoading();
            }

            @Override
            public void hideLoading() {
                view.hideLoading();
            }
        });
    }

    public void onViewReady() {
        init();
    }

    public void onViewDestroyed() {
        release();
    }

    public void saveWave(int durationMs, String name, String data) {
        save(durationMs, name, data);
    }
}
