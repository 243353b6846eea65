package presenter;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import app.wave.sync.WaveListLoader;
import contract.PatternView;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * "My mode": reads the stored hand-drawn waves (WaveListLoader, newest first, the order
 * PlayLocalWavePresenter reads them in).
 */
public class PatternPresenter extends BasePresenter<PatternView, BaseModule> {

    public PatternPresenter(PatternView view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public void loadMyWaves() {
        new WaveListLoader().loadWaves(0, (requestId, result) -> {
            if (isAttached()) view.onMyWavesLoaded((MdlBaseHttpResp<List<MdlWave>>) result);
        });
    }
}
