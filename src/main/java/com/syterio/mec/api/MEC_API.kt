/*
 * Retrofit service and factory for fetching the formula list. create builds a client that decodes
 * JSON with Gson and wraps calls in RxJava2 Observables. getFormulas issues a GET to echo,
 * resolved against baseUrl, with two query parameters.
 */
package com.syterio.mec.api

import com.syterio.mec.api.response.FormulasList

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

interface MEC_API{

    /**
     * The path is relative, so it is appended after the trailing slash of baseUrl. The returned
     * Observable sends nothing until it is subscribed.
     */
    @GET("echo")
    fun getFormulas(
        @Query("user_content_key") userContentKey: String = "YOUR_USER_CONTENT_KEY",
        @Query("lib") lib: String = "YOUR_SCRIPT_LIBRARY_ID"
    ): Observable<FormulasList>

    companion object Factory{
        // Tests point this at a local server before calling create().
        var baseUrl = "https://script.googleusercontent.com/macros/"

        // Reads baseUrl at call time, so a change only affects services created afterwards. Each
        // call also builds a new OkHttp client.
        fun create(): MEC_API{
            val retrofit = Retrofit.Builder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
            val okhttpClientBuilder = OkHttpClient.Builder()
            val loggingInterceptor = HttpLoggingInterceptor()
            // At level NONE nothing is logged, so the interceptor stays inert until this level is
            // raised.
            loggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
            retrofit.client(okhttpClientBuilder.addInterceptor(loggingInterceptor)
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build())
            return retrofit.build().create(MEC_API::class.java)
        }
    }

}
