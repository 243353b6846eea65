/*
 * Retrofit GET to simple.jsp that sends a package name as pkgname and returns the raw body.
 */
package api;

import retrofit2.http.Query;

import okhttp3.ResponseBody;

public interface VersionApi {
    @retrofit2.http.GET("simple.jsp")
    io.reactivex.Observable<ResponseBody> checkVersion(@Query("pkgname") String pkgname);
}
