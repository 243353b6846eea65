/*
 * Runs readSongs as a Single on an io thread, turns any exception into a failed response, and
 * delivers the result on the main thread while the view is still attached. The subscription sits
 * in requests, so detach cancels it.
 */
package presenter;

import com.belnofen.tais.entity.MdlSong;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;

import java.util.List;

import api.ApiClient;
import app.AppUtils;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import mvp.BaseModule;
import mvp.BasePresenter;
import contract.MusicView;

/**
 * The songs on the device: read from MediaStore (AppUtils.loadLocalSongs) off the main thread and
 * answered on it, Code 0 with the list, or ApiClient.REQUEST_FAILED when they cannot be read.
 */
public class MusicPresenter extends BasePresenter<MusicView, BaseModule> {

    public MusicPresenter(MusicView view) {
        super(view);
    }

    public void loadSongs() {
        // onErrorReturn follows observeOn, so the error response also arrives on the main thread,
        // with the exception's text as Message, and the subscriber never sees an error.
        requests.add(Single.fromCallable(MusicPresenter::readSongs)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> failed(String.valueOf(e)))
                .subscribe(resp -> {
                    if (isAttached()) view.onSongsLoaded(resp);
                }));
    }

    private static MdlBaseHttpResp<List<MdlSong>> readSongs() {
        List<MdlSong> songs = AppUtils.loadLocalSongs();
        // A null list from AppUtils becomes a failed response rather than an empty success.
        if (songs == null) return failed("no songs can be read");
        MdlBaseHttpResp<List<MdlSong>> resp = new MdlBaseHttpResp<>();
        resp.Code = 0;
        resp.Data = songs;
        return resp;
    }

    private static MdlBaseHttpResp<List<MdlSong>> failed(String message) {
        MdlBaseHttpResp<List<MdlSong>> resp = new MdlBaseHttpResp<>();
        resp.Code = ApiClient.REQUEST_FAILED;
        resp.Message = message;
        return resp;
    }
}
