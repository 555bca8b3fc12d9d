/*
 * Base for request payloads that give their own content type and text.
 */
package br.com.miletix.docfiscal.framework.https.custom;

public abstract class Message {

    public abstract String getContentType();

    @Override
    public abstract String toString();

    public byte[] getBytes(){
        return toString().getBytes();
    }
}
