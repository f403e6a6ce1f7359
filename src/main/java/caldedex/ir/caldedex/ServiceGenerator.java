/*
 * Creates Retrofit service proxies that send requests to a base URL taken from a string resource.
 * All of them share one OkHttp client with 30-second read and write timeouts and a 40-second
 * connect timeout. The client and builder are set up once, in the static block, when the class
 * first loads, so the app context has to exist by then.
 */
package caldedex.ir.caldedex;

import android.content.Context;

import ir.caldedex.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    static Context context = NovinApp.getAppContext();
    /**
     * Read only once at class load and copied into the builder, so assigning a new value later
     * does not change where requests go.
     */
    public static String API_BASE_URL = context.getString(R.string.domain);

    private static OkHttpClient httpClient;
    private static Retrofit.Builder builder;

    static {
        final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(30, TimeUnit.SECONDS);
        httpClientBuilder.connectTimeout(40, TimeUnit.SECONDS);
        httpClient = httpClientBuilder.build();
        builder =
                new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(API_BASE_URL);
    }

    public static <S> S createService(Class<S> serviceClass) {
        try {
            Retrofit retrofit = builder.client(httpClient).build();
            return retrofit.create(serviceClass);
        } catch (Exception ex) {
            throw ex;
        }
    }

}
