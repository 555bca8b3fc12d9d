package br.com.miletix.docfiscal.framework.util;

import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Responsável por manipular documentos xml e outras regras específicas para cada documento fiscal
 */
public class XmlUtils {

    private static final Logger logger = LoggerFactory.getLogger(XmlUtils.class);

    public static InputStream loadClasspathResource(String xmlPath) {
        // Carrega o xml
        try {
            logger.debug("Carregando recurso do classpath: " + xmlPath);
            ClassPathResource cpr = new ClassPathResource(xmlPath);
            logger.debug("Recurso carregado: " + cpr.getDescription());
            InputStream xml = cpr.getInputStream();
            return xml;
        } catch (IOException e) {
            logger.error("Erro grave com o caminho indicado!");
            throw new RuntimeException(e);
        }
    }

    /**
     * Remove o cabeçalho do xml
     *
     * @param xml
     * @return xml
     */
    public static String removeXmlHeader(String xml) {
        return xml.replaceAll("<\\?xml version=\"1\\.0\" encoding=\"UTF-8\"\\?>", "");
    }

    public static String removeXmlHeaderStandalone(String xml) {
        return xml.replaceAll("<\\?xml version=\"1\\.0\" encoding=\"UTF-8\" standalone=\"yes\"\\?>", "");
    }

    /**
     * Adiciona o cabeçalho do xml
     *
     * @param xml
     * @return xml
     */
    public static String addXmlHeader(String xml) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".concat(xml);
    }

    /**
     * Remove as tags terminadas em Result do xml de resposta da NFE
     *
     * @param xml : String
     * @return
     */
    public static String remove2ResultTag(String xml) {
        return xml.replaceAll("<(/)?\\w+Result\\s*(xmlns=\".+?\")?>", "");
    }

    public static String remove2ResultNfeTag(String xml) {
        return xml.replaceAll("<(/)?\\w+ResultMsg\\s*(xmlns=\".+?\")?>", "");
    }

    public static String removeConsultaCadastroResultTag(String xml) {
        xml = xml.replaceAll("<(/)?consultaCadastroResult\\s*(xmlns=\".+?\")?>", "");

        xml = xml.replaceAll("<(/)?consultaCadastro4Result\\s*(xmlns=\".+?\")?>", "");

        return xml;
    }

    public static String removeNfeRecepcaoEventoResultTag(String xml) {
        return xml.replaceAll("<(/)?nfeRecepcaoEventoResult\\s*(xmlns=\".+?\")?>", "");
    }

    public static String removeNfeInutilizacaoNFResultTag(String xml) {
        return xml.replaceAll("<(/)?nfeInutilizacaoNFResult\\s*(xmlns=\".+?\")?>", "");
    }

    /**
     * Corrige o namespace prefixado (ns2) nos manifestos de NFE
     *
     * @param xml
     * @return
     */
    public static String corrigirNamespaceNfeRecibo(String xml) {
        xml = xml.replaceAll("ns2:", "");
        xml = xml.replaceAll("xmlns:ns2", "xmlns");
        return xml;
    }

    public static String realizarTratamentoRetornoNfe(String xml) {
        xml = xml.replaceAll("nfeAutorizacaoLoteResult", "nfeResultMsg");
        xml = xml.replaceAll("nfeRetAutorizacaoLoteResult", "nfeResultMsg");
        xml = xml.replaceAll("nfeStatusServicoNFResult", "nfeResultMsg");
        xml = xml.replaceAll("nfeConsultaNFResult", "nfeResultMsg");
        xml = xml.replaceAll("nfeRecepcaoEventoResult", "nfeResultMsg");
        return xml;
    }

    public static String remove2ResponseTag(String xml) {
        return xml.replaceAll("<(/)?\\w+Response\\s*(xmlns=\".+?\")?>", "");
    }

    /**
     * Remover todos os namespaces invalidos
     *
     * @param xml
     * @return
     */
    public static String removerNamespacesInvalidos(String xml) {
        xml = xml.replaceAll("(\\s?xmlns:?.*?=\"http://.*?\")+", " xmlns=\"http://www\\.portalfiscal\\.inf\\.br/nfe\" ");
        xml = xml.replaceAll("<(.?)ns\\d:(.*?)>", "<$1$2>");
        return xml;
    }

    public static String atualizarNamespaceEvento(String xml) {
        xml = xml.replaceAll("<evento", "<Evento");
        xml = xml.replaceAll("</evento", "</Evento");
        xml = xml.replaceAll("<(.?)ns\\d:(.*?)>", "<$1$2>");
        return xml;
    }

    public static String removerNamespacesInvalidosMdfe(String xml) {
        xml = xml.replaceAll("(\\s?xmlns:?.*?=\"http://.*?\")+", " xmlns=\"http://www\\.portalfiscal\\.inf\\.br/mdfe\" ");
        xml = xml.replaceAll("<(.?)ns\\d:(.*?)>", "<$1$2>");
        return xml;
    }

    public static String removerNamespacesInvalidosCte(String xml) {
        xml = xml.replaceAll("(\\s?xmlns:?.*?=\"http://.*?\")+", " xmlns=\"http://www\\.portalfiscal\\.inf\\.br/cte\"");
        xml = xml.replaceAll("<(.?)ns\\d:(.*?)>", "<$1$2>");
        return xml;
    }

    public static String removeXmlNs(String xml) {
        return xml.replaceAll("(\\s?xmlns:?.*?\\\".*?\\\")", "");
    }

    public static String removeXSi(String xml) {
        return xml.replaceAll("(\\s?xsi:?.*?\\\".*?\\\")", "");
    }

    /**
     * Remover caracteres inválidos
     *
     * @param xml
     * @return
     */
    public static String removeInvalidCharacters(String xml) {
        final String xml10pattern = "[^"
                + "\u0009\r\n"
                + "\u0020-\uD7FF"
                + "\uE000-\uFFFD"
                + "\ud800\udc00-\udbff\udfff"
                + "]";
        return StringUtilsCustom.trim(xml).replaceAll(xml10pattern, "");

    }

    /**
     * Envolve o xml nas tags nfeDistDFeInteresse e nfeDadosMsg, com o namespace informado
     *
     * @param xml
     * @param xmlns
     * @return
     */
    public static String insertNfeDistDFeInteresse(String xml, String xmlns) {
        StringBuilder xmlComplete = new StringBuilder("<nfeDistDFeInteresse xmlns=\"");
        xmlComplete.append(xmlns).append("\">");
        xmlComplete.append("<nfeDadosMsg>");
        xmlComplete.append(xml);
        xmlComplete.append("</nfeDadosMsg>");
        xmlComplete.append("</nfeDistDFeInteresse>");
        return xmlComplete.toString();
    }

    public static String insertNfeDadosMsgTag(String xml, String xmlns) {
        StringBuilder xmlComplete = new StringBuilder("<nfeDadosMsg xmlns=\"");
        xmlComplete.append(xmlns).append("\">");
        xmlComplete.append(xml);
        xmlComplete.append("</nfeDadosMsg>");
        return xmlComplete.toString();
    }

    public static String insertNfeDadosMsgCadastro(String xml, String xmlns) {
        StringBuilder xmlComplete = new StringBuilder("<consultaCadastro xmlns=\"");
        xmlComplete.append(xmlns).append("\">");
        xmlComplete.append("<nfeDadosMsg>");
        xmlComplete.append(xml);
        xmlComplete.append("</nfeDadosMsg>");
        xmlComplete.append("</consultaCadastro>");
        return xmlComplete.toString();
    }

    //mdfeDadosMsg   cteDadosMsg
    public static String insertMdfeDadosMsgTag(String xml, String xmlns) {
        StringBuilder xmlComplete = new StringBuilder("<mdfeDadosMsg xmlns=\"");
        xmlComplete.append(xmlns).append("\">");
        xmlComplete.append(xml);
        xmlComplete.append("</mdfeDadosMsg>");
        return xmlComplete.toString();
    }

    public static String insertCteDadosMsgTag(String xml, String xmlns) {
        StringBuilder xmlComplete = new StringBuilder("<cteDadosMsg xmlns=\"");
        xmlComplete.append(xmlns).append("\">");
        xmlComplete.append(xml);
        xmlComplete.append("</cteDadosMsg>");
        return xmlComplete.toString();
    }

    public static String insertNamespaceAssinatura(String xml) {
        // Also the MDF-e form, to which removerNamespacesInvalidosMdfe gave the MDF-e namespace.
        if (xml.contains("<Signature>") || xml.contains("<Signature xmlns=\"http://www.portalfiscal.inf.br/mdfe\" >")) {
            xml = xml.replaceAll("\\s?<Signature( xmlns=\"http://www\\.portalfiscal\\.inf\\.br/mdfe\" )?>",
                    "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\">");
        }
        return xml;

    }

    /**
     * Insere o namespace da NFe na tag NFe
     *
     * @param xml
     * @return
     */
    public static String insertNamespaceNfeTag(String xml) {
        logger.debug("Ajustando namespaces de NFe");
        return xml.replaceAll("<NFe>", "<NFe xmlns=\"http://www.portalfiscal.inf.br/nfe\">");
    }

    /**
     * Insere o namespace do CTe na tag CTe
     *
     * @param xml
     * @return
     */
    public static String insertNamespaceCteTag(String xml) {
        logger.debug("Ajustando namespaces de CTe");
        return xml.replaceAll("<CTe>", "<CTe xmlns=\"http://www.portalfiscal.inf.br/cte\">");
    }

    /**
     * Método para inseir namespace manualmente
     *
     * @param xml
     * @param versoeMdfe
     * @return
     */
    public static String insertNamespaceMDFeTag(String xml, String versoeMdfe) {
        logger.debug("Ajustando namespaces de MDFe");
        xml = xml.replaceAll(
                "<enviMDFe versao=\"" + versoeMdfe + "\">",
                "<enviMDFe  versao=\"" + versoeMdfe + "\" xmlns=\"http://www.portalfiscal.inf.br/mdfe\">");
        xml = xml.replaceAll("<MDFe>", "<MDFe xmlns=\"http://www.portalfiscal.inf.br/mdfe\">");
        return xml;
    }

    public static String removerNamespaceAssinaturaInvalida(String xml) {
        return xml.replaceAll("xmlns=\"http://www.w3.org/2000/09/xmldsig#\"", "");
    }

    public static String removerFechamentoNamespaceAssinaturaInvalida(String xml) {
        return xml.replaceAll(":Signature", "");
    }

    public static String removerCaractereInvalidoQrcode(String xml) {
        xml = xml.replaceAll("amp;", "");
        xml = xml.replaceAll("&lt;", "<");
        xml = xml.replaceAll("&gt;", ">");
        return xml;
    }


    public static String removeMarcacaoCDATA(String xml) {
        xml = xml.replace("<![CDATA[", "");
        xml = xml.replace("]]>", "");
        return xml;
    }

    public static String corrigirCDataQRCodeMDFe(String xml) {
        if (xml.contains("<qrCodMDFe>")) {
            xml = xml.replaceAll("<qrCodMDFe>", "<qrCodMDFe><![CDATA[");
            xml = xml.replaceAll("</qrCodMDFe>", "]]></qrCodMDFe>");
        }
        return xml;
    }

    public static String corrigirCDataQRCodeCTe(String xml) {
        if (xml.contains("<qrCodCTe>")) {
            xml = xml.replaceAll("<qrCodCTe>", "<qrCodCTe><![CDATA[");
            xml = xml.replaceAll("</qrCodCTe>", "]]></qrCodCTe>");
        }
        return xml;
    }

    /**
     * Corrige o namespace prefixado (ds) nos manifestos de CTe
     *
     * @param xml
     * @return
     */
    public static String corrigirNamespaceCte(String xml) {
        xml = xml.replaceAll("ds:", "");
        xml = xml.replaceAll("xmlns:ds", "xmlns");
        return xml;
    }

}
