package presenter;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.concurrent.TimeUnit;

import app.wave.sync.WaveUploader;
import contract.HandPaintWaveView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * Drawing a wave by hand: ticks the drawing's duration to the view each second and saves the wave
 * as a local wave file (WaveUploader).
 */
public class HandPaintPresenter extends BasePresenter<HandPaintWaveView, BaseModule> {

    private Disposable ticker;

    public HandPaintPresenter(HandPaintWaveView view) {
        super(view);
    }

    /** Starts the duration ticks. */
    public void init() {
        release();
        ticker = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seconds -> {
                    if (isAttached()) view.updateDuration((seconds + 1) * 1000);
                });
        requests.add(ticker);
    }

    public void release() {
        if (ticker != null) {
            requests.remove(ticker);
            ticker = null;
        }
    }

    /** Stores the wave under the name, with its duration in ms. */
    public void save(int durationMs, String name, String data) {
        view.showLoading();
        new WaveUploader().upload(0, durationMs, name, data, (requestId, result) -> {
            if (!isAttached()) return;
            view.hideLoading();
            view.onSaveResult((MdlBaseHttpResp) result);
        });
    }
}
