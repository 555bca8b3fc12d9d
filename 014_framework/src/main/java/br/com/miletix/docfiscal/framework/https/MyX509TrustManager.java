package br.com.miletix.docfiscal.framework.https;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * X509TrustManager que confia nas autoridades do KeyStore informado (o cacerts do docfiscal).
 */
public class MyX509TrustManager implements X509TrustManager {

    private final X509TrustManager padrao;

    public MyX509TrustManager(KeyStore keyStore)
            throws NoSuchAlgorithmException, CertificateException, KeyStoreException, IOException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        X509TrustManager encontrado = null;
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                encontrado = (X509TrustManager) trustManager;
                break;
            }
        }
        if (encontrado == null) {
            throw new NoSuchAlgorithmException("Nenhum X509TrustManager disponível");
        }
        this.padrao = encontrado;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        padrao.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        padrao.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return padrao.getAcceptedIssuers();
    }

}
