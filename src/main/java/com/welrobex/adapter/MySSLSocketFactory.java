package com.welrobex.adapter;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.TrustSelfSignedStrategy;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;

import java.security.GeneralSecurityException;

/**
 * The https socket factory of the school API client: it accepts the server's own (self-signed)
 * certificate as well as one a known authority signed, and checks the host name.
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    public MySSLSocketFactory() throws GeneralSecurityException {
        super(new TrustSelfSignedStrategy(), BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
    }

    public static HttpClient createMyHttpClient() {
        SchemeRegistry registry = SchemeRegistryFactory.createDefault();
        try {
            registry.register(new Scheme("https", 443, new MySSLSocketFactory()));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        return new DefaultHttpClient(new PoolingClientConnectionManager(registry));
    }
}
