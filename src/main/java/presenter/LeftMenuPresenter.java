/*
 * Sends the side menu's logoff and version requests through ApiClient and clears the cache
 * directory on an io thread. Every subscription goes into requests, so detach cancels the ones
 * still running, and each answer hides the loading its method showed.
 */
package presenter;

import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.google.gson.JsonElement;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.DetailApi;
import api.UserApi;
import api.VersionApi;
import base.AppContext;
import contract.LeftMenuView;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import mvp.BaseModule;
import mvp.BasePresenter;

/**
 * The side menu: the app's version at the server (simple.jsp, or details for the foreign store),
 * logging the account off (user/logoff) and clearing the app's cache directory.
 */
public class LeftMenuPresenter extends BasePresenter<LeftMenuView, BaseModule> {

    public LeftMenuPresenter(LeftMenuView view) {
        super(view);
    }

    /** userCode. */
    public void logoff(Map<String, Object> params) {
        view.showLoading();
        requests.add(ApiClient.<JsonElement>call(ApiClient.create(UserApi.class).logoff(new HashMap<>(params)), JsonElement.class, resp -> {
            view.hideLoading();
            view.onLogoffResult(resp);
        }));
    }

    public void checkVersion() {
        view.showLoading();
        // The server is asked by package name, and its answer is parsed as an Integer.
        requests.add(ApiClient.<Integer>call(ApiClient.create(VersionApi.class).checkVersion(AppContext.instance.getPackageName()), Integer.class, resp -> {
            view.hideLoading();
            view.onVersionResult(resp);
        }));
    }

    public void checkForeignVersion() {
        view.showLoading();
        // The foreign store variant asks DetailApi by the same package name and answers through
        // onAppVersionResult instead.
        requests.add(ApiClient.<Integer>call(ApiClient.create(DetailApi.class).getDetail(AppContext.instance.getPackageName()), Integer.class, resp -> {
            view.hideLoading();
            view.onAppVersionResult(resp);
        }));
    }

    /** Deletes the files under the app's cache directory (its folders stay), off the main thread. */
    public void clearCache() {
        view.showLoading();
        // The directory is looked up on the calling thread; only the deleting runs on
        // Schedulers.io, and the result comes back on the main thread.
        File cacheDir = AppContext.instance.getCacheDir();
        requests.add(Observable.fromCallable(() -> {
                    MdlBaseHttpResp<Object> resp = new MdlBaseHttpResp<>();
                    // Code 0 only when every file was deleted; any failure gives
                    // ApiClient.REQUEST_FAILED.
                    resp.Code = deleteChildren(cacheDir) ? 0 : ApiClient.REQUEST_FAILED;
                    return resp;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resp -> {
                    view.hideLoading();
                    view.onClearCacheResult(resp);
                }));
    }

    private static boolean deleteChildren(File dir) {
        boolean deleted = true;
        File[] children = dir.listFiles();
        // listFiles gives null for a missing or unreadable directory, which counts as nothing left
        // to delete.
        if (children == null) return true;
        for (File child : children) {
            // &= still evaluates every child, so one failed delete does not stop the rest; e.g.
            // three files with one undeletable still removes the other two but returns false.
            // Folders are only descended into, never deleted.
            deleted &= child.isDirectory() ? deleteChildren(child) : child.delete();
        }
        return deleted;
    }
}
