package mode.view;

import com.belnofen.tais.entity.MdlWave;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import mvp.BaseView;

/**
 * The player of the stored waves: the list to play, and the time the current wave has played.
 */
public interface PlayLocalWaveView extends BaseView {

    void onDurationChanged(long duration);

    void onWavesLoaded(MdlBaseHttpResp<List<MdlWave>> response);

    void showLoading();

    void hideLoading();
}
