/*
 * Creates SSL socket factories from a key manager array and a trust manager array for HttpsClient,
 * which builds one per send with the default TLSv1.2 protocol.
 */
package br.com.miletix.docfiscal.framework.https.custom;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.springframework.util.Assert;

public class SSLFactory {

    public  String protocol = "TLSv1.2";
    private TrustManager[] trustManager;
    private KeyManager[] keyManager;

    public SSLFactory(TrustManager[] trustmgr, KeyManager[] keymgr){
        this.trustManager = trustmgr;
        this.keyManager = keymgr;
    }

    public  SSLSocketFactory getFactory() throws NoSuchAlgorithmException, KeyManagementException {
        // The protocol is read at each call, so setProtocol affects only later factories; each
        // call makes a new SSLContext.
        SSLContext ctx = SSLContext.getInstance(getProtocol());

        Assert.notNull(trustManager,"O trustmanager (cadeia de confianÃ§a) da conexÃ£o estÃ¡ vazio. Ele Ã© obrigatÃ³rio.");
        Assert.notNull(keyManager,"O keymanager (certificados) da conexÃ£o estÃ¡ vazio. Ele Ã© obrigatÃ³rio");
        // A null third argument gives the platform's default random source.
        ctx.init(keyManager, trustManager, null);

        return ctx.getSocketFactory();
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
