/*
 * A single form-encoded POST to down/insertWave that sends the given map as fields and returns the
 * raw body as an Observable.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

public interface WaveDownloadApi {

    @FormUrlEncoded
    @POST("down/insertWave")
    io.reactivex.Observable<ResponseBody> insertWave(@FieldMap Map<String, Object> map);
}
