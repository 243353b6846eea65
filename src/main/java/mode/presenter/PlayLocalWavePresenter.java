package mode.presenter;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;
import java.util.concurrent.TimeUnit;

import app.wave.sync.WaveListLoader;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import mode.view.PlayLocalWaveView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * The player of the stored waves: reads them (WaveListLoader, in the order "My mode" lists them)
 * and ticks the time the current wave has played.
 */
public class PlayLocalWavePresenter extends BasePresenter<PlayLocalWaveView, BaseModule> {

    private Disposable ticker;

    public PlayLocalWavePresenter(PlayLocalWaveView view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public void fetchWaves() {
        new WaveListLoader().loadWaves(0, (requestId, result) -> {
            if (isAttached()) view.onWavesLoaded((MdlBaseHttpResp<List<MdlWave>>) result);
        });
    }

    /** A wave starts: the played time counts from 0 again. */
    public void onViewReady() {
        onViewDestroyed();
        ticker = Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(seconds -> {
                    if (isAttached()) view.onDurationChanged((seconds + 1) * 1000);
                });
        requests.add(ticker);
    }

    public void onViewDestroyed() {
        if (ticker != null) {
            requests.remove(ticker);
            ticker = null;
        }
    }
}
