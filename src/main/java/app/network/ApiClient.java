/*
 * Builds the Retrofit instances the screens use to call the server. Credentials from
 * setCredentials sit in static fields and take effect only on the next createRetrofit, which then
 * wraps a new OkHttpClient with BasicAuthInterceptor; instances built earlier keep their client.
 * Raw downloads are converted by bodyInFeedback and everything else by Gson, with callbacks posted
 * to the main thread.
 */
package app.network;

import android.os.Handler;
import android.os.Looper;

import com.cyrero.app.Model.Feedback;
import com.google.gson.reflect.TypeToken;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static Retrofit retrofit;
    public static OkHttpClient httpClient;
    public static String username;
    public static String password;

    static {
        // Default client with a 15-second connect timeout that retries on connection failure.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    // A download (downloadImage) answers with the file's bytes, not JSON: its Feedback carries that body as value
    public static final Converter.Factory bodyInFeedback = new Converter.Factory() {
        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returning null tells Retrofit to try the next factory, so every other type goes to
            // Gson.
            if (!type.equals(TypeToken.getParameterized(Feedback.class, ResponseBody.class).getType())) {
                return null;
            }
            // Retrofit's built-in ResponseBody converter either buffers the body or streams it
            // when the method is marked @Streaming.
            Converter<ResponseBody, ResponseBody> bytes = retrofit.responseBodyConverter(ResponseBody.class, annotations);
            return body -> {
                Feedback<ResponseBody> feedback = new Feedback<>();
                feedback.status = true;
                feedback.value = bytes.convert(body);
                return feedback;
            };
        }
    };

    public static Retrofit createRetrofit() {
        // Factories are asked in order, so bodyInFeedback must come before Gson, which would
        // otherwise claim Feedback<ResponseBody> as well; the main-looper executor runs every
        // callback on the UI thread.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(bodyInFeedback)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post);

        // With credentials set, requests go through a client that adds the auth header
        if (username != null && password != null) {
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .addInterceptor(new BasicAuthInterceptor(username, password))
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .build();
            ApiClient.httpClient = httpClient;

            retrofitBuilder
                    .client(httpClient);
        }
        retrofit = retrofitBuilder.build();
        return retrofit;
    }

    // The API address: the system property api.base.url, by default the server's fixed address
    public static String getBaseUrl() {
        // An override must end with / because Retrofit's baseUrl rejects one that does not.
        return System.getProperty("api.base.url", "http://203.0.113.10:1128/api/");
    }

    /**
     * Both values must be non-null for createRetrofit to add the auth header.
     */
    public static void setCredentials(String username, String password) {
        ApiClient.username = username;
        ApiClient.password = password;
    }
}
