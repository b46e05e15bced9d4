/*
 * Lazily builds and caches shared service objects. There are two ApiService instances from
 * BaseApi's Retrofit: one parses bodies with lenient Gson and one returns raw scalar values. There
 * is also a single ApiModel. Each getter uses double-checked locking on a volatile field, so each
 * object is built at most once even under concurrent first calls.
 */
package com.syratro.android.model.api;

import com.google.gson.Gson;

import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Api {

    private static volatile ApiService apiService;

    private static volatile ApiModel baseModel;

    private static volatile ApiService rawApiService;


    public static ApiService getApiService() {
        if (apiService == null) {
            synchronized (Api.class) {
                if (apiService == null) {
                    apiService = BaseApi.INSTANCE.getRetrofit(GsonConverterFactory.create(new Gson().newBuilder().setLenient().create())).create(ApiService.class);
                }
            }
        }
        return apiService;
    }

    public static ApiService getRawApiService() {
        if (rawApiService == null) {
            synchronized (Api.class) {
                if (rawApiService == null) {
                    rawApiService = BaseApi.INSTANCE.getRetrofit(ScalarsConverterFactory.create()).create(ApiService.class);
                }
            }
        }
        return rawApiService;
    }

    public static ApiModel getBaseModel() {
        if (baseModel == null) {
            // Uses the ApiModel.class monitor, separate from the service getters' lock, so these
            // getters do not block each other.
            synchronized (ApiModel.class) {
                if (baseModel == null) {
                    baseModel = new ApiModel();
                }
            }
        }
        return baseModel;
    }


    /**
     * Private so the class is used only through its static getters.
     */
    private Api() {
    }
}
