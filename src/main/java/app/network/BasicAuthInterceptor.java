/*
 * Adds HTTP Basic authentication to every request of the client it is installed on.
 */
package app.network;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Credentials;
import okhttp3.Interceptor;

import java.io.IOException;

public class BasicAuthInterceptor implements Interceptor {

    public String authHeader;

    public BasicAuthInterceptor(String username, String password) {
        // The header value is built once, as Basic followed by base64 of username:password, so a
        // later credential change needs a new interceptor.
        authHeader = Credentials.basic(username, password);
    }

    // Adds the Authorization header to every outgoing request
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder request = chain.request().newBuilder();
        request.header("Authorization", authHeader);
        return chain.proceed(request.build());
    }

}
