/*
 * Lazily builds one Retrofit instance, shared by every caller, that uses FastJson conversion and
 * RxJava2 call adapters. Its OkHttp client has 15-second timeouts, uses the platform's default TLS
 * trust, and carries an interceptor that stamps app and user headers on every request. The
 * interceptor also writes any non-blank Authorization header from a response back into UserCache,
 * so later requests send the new token. The base URL is read only on the first build, so a value
 * stored under SP_BASE_URL afterwards has no effect until the process restarts.
 */
package com.zalrevo.business.main.request

import android.text.TextUtils
import com.blankj.utilcode.util.SPUtils
import com.zalrevo.business.app.BaseApplication
import com.zalrevo.business.main.cache.UserCache
import com.zalrevo.business.request.converter.FastJsonConverterFactory
import com.zalrevo.business.util.ApplicationUtil
import java.security.KeyStore
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

object RetrofitManager {

    private var mRetrofit: Retrofit? = null
    /**
     * The JvmName lets Java callers use retrofit() for the same cached instance.
     */
    @get:JvmName("retrofit") val retrofit: Retrofit get() = getRetrofit()

    private const val DEFAULT_TIMEOUT: Long = 15

    /**
     * Synchronized so that two threads making the first call at the same time cannot build two
     * instances.
     */
    @Synchronized
    fun getRetrofit(): Retrofit {
        if (mRetrofit == null) {  //OkHttp加入拦截器，用于更新token或者一些通用参数
            val builder = OkHttpClient.Builder().addInterceptor(headerInterceptor)
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)

            // buildSSLContext sets the socket factory on the same builder object, so the client
            // built from builder.build() also carries it.
            mRetrofit =
                Retrofit.Builder().baseUrl(SPUtils.getInstance().getString(Constants.SP_BASE_URL, Constants.BASE_URL))
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(
                        RxJava2CallAdapterFactory.create()
                    )
                    .client(
                        buildSSLContext(builder).build()
                    )
                    .client(builder.build())
                    .build()
        }
        return mRetrofit!!
    }

    private val headerInterceptor = Interceptor { chain ->
        val request = chain.request()
        val builder = request?.newBuilder()
        builder
            ?.addHeader("version", ApplicationUtil.getApplicationVersionName(BaseApplication.getInstance()))
            ?.addHeader("os", "1")
            ?.addHeader("appType", "2")

        val userCache = UserCache.getInstance()
        val entry = userCache.entry
        // Authorization is sent only when a token exists, while userId and userType are sent on
        // every request, even before login.
        if (!TextUtils.isEmpty(entry.token)) {
            builder?.addHeader("Authorization", entry.token)
        }
        builder?.addHeader("userId", entry.userId.toString())
        builder?.addHeader("userType", entry.type.toString())
        // The original method and body are reapplied, so POST bodies pass through unchanged.
        val response = chain.proceed(builder?.method(request.method(), request.body())?.build())
        val token: String? = response.header("Authorization")
        // A missing or blank header leaves the cached token as it was.
        token?.let {
            if (!it.isBlank())
                userCache.entry.token = token
        }
        response
    }

    //SSL认证-------------------------------------------------------------------------------
    fun buildSSLContext(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        val trustManagerFactory =
            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the system's default trusted certificates.
        trustManagerFactory.init(null as KeyStore?)
        // first throws NoSuchElementException if the platform offers no X509TrustManager.
        val trustManager =
            trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        val sslContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf(trustManager), null)
        builder.sslSocketFactory(sslContext.socketFactory, trustManager)
        return builder
    }


}
