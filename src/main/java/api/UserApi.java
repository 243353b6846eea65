/*
 * Retrofit POST calls under the user/ path, covering registration, profile read and update, push
 * token update, log-off and two further queries. Each is form-encoded, so the caller's map becomes
 * the request fields. Each returns the raw ResponseBody inside an RxJava Observable and leaves
 * parsing to the subscriber.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

public interface UserApi {

    /**
     * No field names appear here, so the keys each endpoint expects are entirely up to the map the
     * caller builds.
     */
    @FormUrlEncoded
    @POST("user/emilWan")
    io.reactivex.Observable<ResponseBody> queryEmilWan(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("user/updatePushToken")
    io.reactivex.Observable<ResponseBody> updatePushToken(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("user/logoff")
    io.reactivex.Observable<ResponseBody> logoff(@FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST("user/updatePersonal")
    io.reactivex.Observable<ResponseBody> updatePersonal(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("user/emil")
    io.reactivex.Observable<ResponseBody> queryEmil(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("user/registerUser")
    io.reactivex.Observable<ResponseBody> registerUser(@FieldMap Map<String, Object> map);


    @FormUrlEncoded
    @POST("user/onePersonal")
    io.reactivex.Observable<ResponseBody> queryPersonal(@FieldMap Map<String, Object> map);
}
