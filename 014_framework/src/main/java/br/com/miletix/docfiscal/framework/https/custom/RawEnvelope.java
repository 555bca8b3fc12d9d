/*
 * Builds a SOAP 1.2 envelope string with the fixed soap prefix around header and body text given
 * at construction, concatenating them without escaping or validation.
 */
package br.com.miletix.docfiscal.framework.https.custom;

public class RawEnvelope {

    private String localNsNick = "soap";
    private String localNsLongname = "http://www.w3.org/2003/05/soap-envelope";
    protected String headerContent;
    protected String bodyContent;
    protected String tagEnvelope = "Envelope";
    protected String tagHeader = "Header";
    protected String tagBody = "Body";
    private String beginT = "<";
    private String endT = ">";
    private String beginCloseT = " </";


    public RawEnvelope(String headerContent, String bodyContent){
        this.headerContent = headerContent;
        this.bodyContent = bodyContent;

    }

    /**
     * A null header is appended as the text null.
     */
    public String getHeaderTag(){
        return "<soap:Header>" + headerContent + "</soap:Header>";
    }

    public String getBodyTag(){
        return "<soap:Body>" + bodyContent + "</soap:Body>";
    }

    /**
     * Output comes from the constructor's fields via getHeaderTag and getBodyTag, e.g. an empty
     * header and body <a/> yield <soap:Envelope
     * xmlns:soap=...><soap:Header></soap:Header><soap:Body><a/></soap:Body></soap:Envelope>.
     */
    public String getFullEnvelope(String headerContent, String bodyContent){
        return "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">" + getHeaderTag() + getBodyTag()
                + "</soap:Envelope>";
    }


    public String assembleTag(String nsNick,String tag,String content) {
        return "";
    }

    @Override
    public String toString() {
        return getFullEnvelope(headerContent, bodyContent);
    }
}
