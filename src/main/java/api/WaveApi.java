/*
 * Four form-encoded POST calls under the wave/ path. Each takes a map of fields and returns the
 * raw ResponseBody wrapped in an RxJava Observable, which the caller subscribes to and parses.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

public interface WaveApi {

    /**
     * Retrofit turns each map value into its string form as a field, and a null key or value makes
     * it reject the call.
     */
    @FormUrlEncoded
    @POST("wave/updateZan")
    io.reactivex.Observable<ResponseBody> updateZan(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("wave/findWaveAllOne")
    io.reactivex.Observable<ResponseBody> findWaveAllOne(@FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST("wave/findWaveAll")
    io.reactivex.Observable<ResponseBody> findWaveAll(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("wave/insertWave")
    io.reactivex.Observable<ResponseBody> insertWave(@FieldMap Map<String, Object> map);
}
