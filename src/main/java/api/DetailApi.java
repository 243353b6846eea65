/*
 * Declares a Retrofit GET on "details" that returns the raw body for one id.
 */
package api;

import retrofit2.http.Query;

import okhttp3.ResponseBody;

public interface DetailApi {

    @retrofit2.http.GET("details")
    io.reactivex.Observable<ResponseBody> getDetail(@Query("id") String id);
}
