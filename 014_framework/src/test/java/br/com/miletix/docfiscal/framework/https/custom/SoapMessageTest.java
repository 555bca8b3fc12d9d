package br.com.miletix.docfiscal.framework.https.custom;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.springframework.xml.transform.StringResult;

class SoapMessageTest {

    @Test
    void respostaIndentadaEntregaOConteudoDoBody() {
        String resposta = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">\n"
                + "  <soap:Body>\n"
                + "    <nfeResultMsg xmlns=\"http://www.portalfiscal.inf.br/nfe/wsdl/NFeStatusServico4\">\n"
                + "      <retConsStatServ versao=\"4.00\" xmlns=\"http://www.portalfiscal.inf.br/nfe\"><cStat>107</cStat></retConsStatServ>\n"
                + "    </nfeResultMsg>\n"
                + "  </soap:Body>\n"
                + "</soap:Envelope>\n";
        StringResult resultado = new StringResult();
        new SoapMessage("", "", "").extractResponse(resposta, resultado);
        assertTrue(resultado.toString().startsWith("<nfeResultMsg"), resultado.toString());
        assertTrue(resultado.toString().contains("<cStat>107</cStat>"), resultado.toString());
    }
}
