package contract;

import com.belnofen.tais.entity.MdlSong;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import mvp.BaseView;

/**
 * The music screen: Data of the loaded answer holds the device's songs (Code 0).
 */
public interface MusicView extends BaseView {

    void onSongsLoaded(MdlBaseHttpResp<List<MdlSong>> resp);

    /** Puts the screen on the event bus (the base activity already does; registering twice is ignored). */
    void registerBus();

    void unregisterBus();
}
