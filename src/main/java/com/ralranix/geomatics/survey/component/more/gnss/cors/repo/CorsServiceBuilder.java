/*
 * Builds a new CorsService, with its own OkHttp client, on every call, so callers should keep the
 * result rather than rebuild it per request.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors.repo;

import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CorsServiceBuilder {

    public static CorsService build() {
        // HostMapping runs as an application interceptor on every request. Only the connect
        // timeout is set; read and write timeouts keep OkHttp defaults.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(com.ralranix.cloud.util.HostMapping.INSTANCE)
                .connectTimeout(10, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://rtk-manager.example/default.aspx/")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .client(client)
                .build();

        return retrofit.create(CorsService.class);
    }
}
