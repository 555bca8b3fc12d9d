package br.com.miletix.docfiscal.domain.cartacorrecaonfe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.cc.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.cc.envi.TEnvEvento;
import br.com.miletix.pcf.basic.models.Model;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * CC-e: a linha da carta vira o evento 110110 e o lote sai com os nomes, a ordem e o
 * namespace do leiaute de eventos 1.00.
 */
class CCeConverterTest {

    private static final String NFE = "http://www.portalfiscal.inf.br/nfe";

    @Test
    void cartaViraEventoNaOrdemDoLeiaute() throws Exception {
        String chave = "35240512345678000199550010000001231000000011";
        Model carta = new Model().add("chavenfe", chave).add("cnpjcpf", "12.345.678/0001-99").add("siglaUfEmitente", "SP")
                .add("novaDataHoraEvento", "2024-05-11T09:59:00-03:00").add("numerosequencia", "2").add("tipoAmbiente", "2")
                .add("correcao", "Peso líquido correto");
        TEnvEvento lote = new TEnvEvento();
        lote.setVersao("1.00");
        lote.setIdLote("7");
        lote.getEvento().add(CCeConverter.convert(carta));
        ObjectFactory f = new ObjectFactory();
        StringWriter xml = new StringWriter();
        JAXBContext.newInstance(f.getClass().getPackage().getName()).createMarshaller().marshal(f.createEnvEvento(lote), xml);

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document d = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(xml.toString().getBytes(StandardCharsets.UTF_8)));
        Element inf = (Element) d.getElementsByTagNameNS(NFE, "infEvento").item(0);
        assertEquals(Arrays.asList("idLote", "evento"), filhos(d.getDocumentElement()));
        assertEquals(Arrays.asList("cOrgao", "tpAmb", "CNPJ", "chNFe", "dhEvento", "tpEvento", "nSeqEvento", "verEvento", "detEvento"),
                filhos(inf));
        assertEquals("ID110110" + chave + "02", inf.getAttribute("Id"));
        assertEquals("35", texto(inf, "cOrgao"));
        assertEquals("12345678000199", texto(inf, "CNPJ"));
        Element det = (Element) d.getElementsByTagNameNS(NFE, "detEvento").item(0);
        assertEquals(Arrays.asList("descEvento", "xCorrecao", "xCondUso"), filhos(det));
        assertEquals("1.00", det.getAttribute("versao"));
        assertEquals("Peso liquido correto", texto(det, "xCorrecao"));
    }

    @Test
    void correcaoNosLimitesDoLeiauteEhValida() throws Exception {
        for (int tamanho : new int[] {15, 1000}) {
            char[] correcao = new char[tamanho];
            Arrays.fill(correcao, 'a');
            Model carta = new Model().add("chavenfe", "35240511222333000181550010000001231000000011")
                    .add("cnpjcpf", "11.222.333/0001-81").add("siglaUfEmitente", "SP")
                    .add("novaDataHoraEvento", "2024-05-11T09:59:00-03:00").add("numerosequencia", "1")
                    .add("tipoAmbiente", "2").add("correcao", new String(correcao));
            CceValidator validator = new CceValidator();
            assertTrue(validator.isValid(CCeConverter.convert(carta)), tamanho + ": " + validator.getErros());
        }
    }

    private static String texto(Element e, String nome) {
        return e.getElementsByTagNameNS(NFE, nome).item(0).getTextContent();
    }

    private static List<String> filhos(Element e) {
        List<String> nomes = new ArrayList<String>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                assertEquals(NFE, n.getNamespaceURI(), n.getLocalName());
                nomes.add(n.getLocalName());
            }
        }
        return nomes;
    }

}
