/*
 * Sends one HTTPS request per send call using caller-supplied key and trust managers, and keeps
 * the status code, status message and body text of the latest exchange. Callers set the managers
 * and, optionally, the method, content type and timeout, then call send, then read result and
 * successRequest. Each send builds a fresh SSLFactory, writes the content's toString as UTF-8,
 * reads the reply as UTF-8, and releases the connection and streams whether or not an exception
 * occurs.
 */
package br.com.miletix.docfiscal.framework.https.custom;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class HttpsClient {

    private TrustManager[] trustManager;
    private KeyManager[] keyManager;
    private URL url;

    private String method = "POST";

    private String contentType = "text/html";
    //ultimo resultado obtido pelo client
    private String lastResult;
    /**
     * Stays 0 until a response arrives, so successRequest is false before the first send.
     */
    private int lastResponseCode = 0;
    private String lastResponseMessage;
    //timeout em segundos
    private int timeout;

    private final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    private static final Logger logger = LoggerFactory.getLogger(HttpsClient.class);
    public HttpsClient(String url) throws MalformedURLException {
        this.url = new URL(url);
    }

    public HttpsClient(URL url) {
        this.url = url;
    }

    public void setTrustManager(TrustManager[] trustmgr){
        trustManager = trustmgr;
    }

    public void setKeyManager(KeyManager[] keymgr){
        keyManager = keymgr;
    }

    /**
     * The Content-Type header comes from setContentType, not from the content object; a
     * SoapMessage's getContentType is only used if the caller passes it there.
     */
    public void send(Object content) throws NoSuchAlgorithmException, KeyManagementException, IOException {
        // Null managers make getFactory throw IllegalArgumentException at the setSSLSocketFactory
        // step, before anything is written.
        SSLFactory sslFactory = new SSLFactory(trustManager,keyManager);
        InputStream streamReceive = null;
        OutputStream streamSend = null;
        HttpsURLConnection client = null;
        StringWriter writer = null;
        try{

            String logAbrindoConn = String.format("Abrindo requisicao [%s] para %s com content-type %s",
                    this.method,
                    this.url,
                    this.getContentType());
            logger.debug(logAbrindoConn);

            client = (HttpsURLConnection) url.openConnection();
            //define o timeout da conexao
            client.setConnectTimeout(this.getTimeoutEmSegundos() * 1000);
            client.setReadTimeout(this.getTimeoutEmSegundos() * 1000);


            // Method, headers and socket factory are set here because getOutputStream below opens
            // the connection, after which request properties can no longer be set.
            client.setRequestMethod(this.method);
            client.setDoOutput(true);
            client.setRequestProperty("Content-Type", this.getContentType());

            client.setSSLSocketFactory(sslFactory.getFactory());

            logger.debug("Enviando requisicao");

            long startTime = System.currentTimeMillis();

            streamSend = client.getOutputStream();

            if(content != null){
                // A null content sends an empty body; the bytes are always UTF-8, whatever charset
                // the content type names.
                byte[] bytesToSend = content.toString().getBytes(UTF8_CHARSET);
                streamSend.write(bytesToSend);
            }

            client.connect();

            // Status is stored before the body is read, so it is kept even when getInputStream
            // throws for an error status; in that case lastResult keeps its earlier value.
            lastResponseCode = client.getResponseCode();
            lastResponseMessage = client.getResponseMessage();

            logger.debug(String.format("HTTP Status code: %s - %s", lastResponseCode, lastResponseMessage));

            client.getInputStream();
            streamReceive = client.getInputStream();

            writer = new StringWriter();

            IOUtils.copy(streamReceive, writer, "UTF-8");

            lastResult = writer.toString();

            writer.close();
            long endTime = System.currentTimeMillis();

            logger.debug("Tempo de envio para o sefaz: " + (endTime - startTime) +"ms");

        }finally {
            logger.trace("Fechando recursos da conexao");
            // client is null when openConnection failed; closeQuietly ignores null streams.
            if(client != null){
                client.disconnect();
            }
            IOUtils.closeQuietly(streamSend);
            IOUtils.closeQuietly(streamReceive);
            IOUtils.closeQuietly(writer);
        }

    }



    public String result(){
        return lastResult == null ? "" : lastResult;
    }

    public void setContentType(String contentType){
        Assert.notNull(contentType,"O content-type informado Ã© nulo.");
        Assert.hasLength(contentType, "O content-type da requisiÃ§Ã£o veio vazio");
        if(contentType != null && contentType.length() > 0 ){
            this.contentType = contentType;
        }
    }
    public String getContentType(){
        return contentType;
    }


    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        Assert.notNull(method, "O metodo da requisicao e nulo nulo");
        Assert.hasLength(method, "O  metodo da requisicao veio vazio");
        this.method = method.toUpperCase();

    }

    public boolean successRequest(){
        // Only 2xx counts, e.g. 204 is true, while 302 or the initial 0 is false.
        return (lastResponseCode >= 200 && lastResponseCode < 300) ? true: false;
    }

    public int getTimeoutEmSegundos() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
