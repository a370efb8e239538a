/*
 * Declares the server endpoints as a Retrofit interface and keeps one shared implementation of it.
 * Every call except downloadFile answers in an ApiResponse envelope parsed by Gson. Observable
 * calls run on whatever thread subscribes, so ApiExtend.doInBackground moves them to io, while
 * suspend calls suspend the caller until the answer arrives.
 */
package com.raltedex.platform.api

import com.raltedex.platform.entity.ProductEntity
import com.raltedex.platform.entity.RequestUserList
import com.raltedex.platform.entity.ServiceDetailEntity
import com.raltedex.platform.entity.SimpleOrderListEntity
import com.raltedex.platform.entity.TechSearchEntity
import com.raltedex.platform.entity.VersionEntity
import io.reactivex.rxjava3.core.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {
    @FormUrlEncoded
    @POST("push/cid")
    fun syncGetuiCid(@Field("cid") cid: String): Observable<ApiResponse<Any>>

    @GET("services/{id}")
    suspend fun serviceDetail(@Path("id") id: String): ApiResponse<ServiceDetailEntity>

    /**
     * A null status or cursor is left out of the query string.
     */
    @GET("orders")
    fun orderList(
        @Query("status") status: Int?,
        @Query("per_page") per_page: Int,
        @Query("cursor") cursor: String?
    ): Observable<ApiResponse<SimpleOrderListEntity>>

    @GET("services")
    fun serviceSearch(): Observable<ApiResponse<List<ProductEntity>>>

    @POST("technicians/search")
    suspend fun techSearch(@Body request: RequestUserList, @Query("cursor") cursor: String?): ApiResponse<TechSearchEntity>

    @Streaming
    @GET
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>

    @GET("app/version")
    fun appVersion(): Observable<ApiResponse<VersionEntity>>

    companion object {
        // The base URL and the Api built for it; null before the first read of instance.
        private var current: Pair<String, Api>? = null

        /**
         * Built for the base URL in the JVM system property "api.baseUrl", and built again when that
         * setting changes.
         */
        val instance: Api
            // Synchronized so that concurrent reads share one cached pair and never build two Api
            // objects at once.
            @Synchronized get() {
                val baseUrl = System.getProperty("api.baseUrl", "https://api.app.example/")
                current?.let { if (it.first == baseUrl) return it.second }
                // createSynchronous runs each call on the subscribing thread, so the thread is
                // chosen by subscribeOn.
                return Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(Api::class.java)
                    .also { current = baseUrl to it }
            }
    }
}
