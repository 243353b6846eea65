/*
 * Two form-encoded Retrofit POST calls, one under jwt/auth and one under jwt/authToken. Each sends
 * the caller's map entries as form fields and returns the unparsed ResponseBody as an RxJava
 * Observable.
 */
package api;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

import java.util.Map;

public interface JwtAuthApi {

    @FormUrlEncoded
    @POST("jwt/auth")
    io.reactivex.Observable<ResponseBody> auth(@FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("jwt/authToken")
    io.reactivex.Observable<ResponseBody> refreshToken(@FieldMap Map<String, Object> map);
}
