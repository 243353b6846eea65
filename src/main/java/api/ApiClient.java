package api;

import com.belnofen.tais.R;
import com.briravio.guoguo.babylib.entity.MdlBaseHttpResp;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import util.Dimens;

/**
 * The one Retrofit client over the api/* interfaces. The backend's address is the string resource
 * server_base_url unless setBaseUrl gave another (tests point it at their own server).
 */
public class ApiClient {

    /** Code of the answer made here when the request itself failed (no server, bad reply). */
    public static final int REQUEST_FAILED = -1;

    private static final Gson gson = new Gson();
    private static String baseUrl;
    private static Retrofit retrofit;

    public interface Answer<T> {
        void onAnswer(MdlBaseHttpResp<T> resp);
    }

    public static synchronized void setBaseUrl(String url) {
        baseUrl = url;
        retrofit = null;
    }

    public static synchronized <T> T create(Class<T> api) {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl != null ? baseUrl : Dimens.getString(R.string.server_base_url))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit.create(api);
    }

    /**
     * Sends the request off the main thread and answers on the main thread with the body read as
     * MdlBaseHttpResp of dataType. A request that fails is answered as a response with Code
     * REQUEST_FAILED and the failure as its Message.
     */
    public static <T> Disposable call(Observable<ResponseBody> request, Type dataType, final Answer<T> answer) {
        final Type respType = TypeToken.getParameterized(MdlBaseHttpResp.class, dataType).getType();
        return request
                .subscribeOn(Schedulers.io())
                .map(body -> {
                    try {
                        MdlBaseHttpResp<T> resp = gson.fromJson(body.charStream(), respType);
                        if (resp == null) throw new IllegalStateException("empty answer");
                        return resp;
                    } finally {
                        body.close();
                    }
                })
                .onErrorReturn(error -> {
                    MdlBaseHttpResp<T> failed = new MdlBaseHttpResp<>();
                    failed.Code = REQUEST_FAILED;
                    failed.Message = error.getMessage();
                    return failed;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(answer::onAnswer);
    }
}
