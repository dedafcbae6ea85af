package app.network;

import h.y;

import java.util.concurrent.TimeUnit;

import l.s;

public class ApiClient {

    public static s retrofit;
    public static y httpClient;
    public static String username;
    public static String password;

    static {
        httpClient = new y.b_2()
                .d(15, TimeUnit.SECONDS)
                .e(true)
                .b();
    }

    public static s createRetrofit() {
        s.b_2 mRetrofit = new s.b_2()
                .b("http://203.0.113.10:1128/api/")
                .a(l.x.a.a_2.f());

        // With credentials set, requests go through a client that adds the auth header
        if (username != null && password != null) {
            final y httpClient = new y.b_2()
                    .a(new BasicAuthInterceptor(username, password))
                    .d(15, TimeUnit.SECONDS)
                    .e(true)
                    .b();
            ApiClient.httpClient = httpClient;

            mRetrofit
                    .f(httpClient);
        }
        retrofit = mRetrofit.d();
        return retrofit;
    }

    public static void setCredentials(String username, String password) {
        ApiClient.username = username;
        ApiClient.password = password;
    }
}
