package app.network;

import h.b0;
import h.d0;
import h.n;
import h.v;

import java.io.IOException;

public class BasicAuthInterceptor implements v {

    public String authHeader;

    public BasicAuthInterceptor(String username, String password) {
        authHeader = n.a(username, password);
    }

    // Adds the Authorization header to every outgoing request
    @Override
    public d0 a(a_2 chain) throws IOException {
        b0.a_2 request = chain.h().h();
        request.c("Authorization", authHeader);
        return chain.d(request.a());
    }

}
