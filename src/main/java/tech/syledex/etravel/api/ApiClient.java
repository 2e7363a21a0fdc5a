package tech.syledex.etravel.api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** Builds the Retrofit services of the car API on one host; replies are read as plain strings. */
public class ApiClient {
    private final Retrofit retrofit;

    /**
     * Every instance builds its own OkHttpClient and nothing is shared between hosts.
     */
    public ApiClient(String host) {
        retrofit = new Retrofit.Builder()
                .baseUrl(host.endsWith("/") ? host : host + "/")
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .build();
    }

    public <S> S createService(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
