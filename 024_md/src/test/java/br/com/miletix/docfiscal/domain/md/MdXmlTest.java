package br.com.miletix.docfiscal.domain.md;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.md.distribuicao.DistDFeInt;
import br.com.miletix.docfiscal.domain.md.distribuicao.ResEvento;
import br.com.miletix.docfiscal.domain.md.distribuicao.ResNFe;
import br.com.miletix.docfiscal.domain.md.distribuicao.RetDistDFeInt;
import br.com.miletix.docfiscal.domain.md.manifestacao.ObjectFactory;
import br.com.miletix.docfiscal.domain.md.manifestacao.TEnvEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TProcEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TRetEnvEvento;
import br.com.miletix.docfiscal.domain.md.manifestacao.TretEvento;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The distribution query and the manifestation batch are written in the layouts' names and order,
 * and the replies give the fields the services read. Contexts are built from each package's
 * ObjectFactory, as the services build theirs.
 */
class MdXmlTest {

    static final String NS = "http://www.portalfiscal.inf.br/nfe";
    static final String DIST = "br.com.miletix.docfiscal.domain.md.distribuicao";
    static final String MANIF = "br.com.miletix.docfiscal.domain.md.manifestacao";

    static String marshal(String pkg, Object element) throws Exception {
        Marshaller m = JAXBContext.newInstance(pkg).createMarshaller();
        m.setProperty(Marshaller.JAXB_FRAGMENT, true);
        StringWriter w = new StringWriter();
        m.marshal(element, w);
        return w.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T unmarshal(String pkg, String xml) throws Exception {
        Object o = JAXBContext.newInstance(pkg).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)));
        return (T) (o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o);
    }

    static Element dom(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    static List<String> filhos(Element e) {
        List<String> nomes = new ArrayList<String>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                nomes.add(NS.equals(n.getNamespaceURI()) ? n.getLocalName() : n.getNamespaceURI() + "|" + n.getLocalName());
            }
        }
        return nomes;
    }

    static Element primeiro(Element e, String nome) {
        return (Element) e.getElementsByTagNameNS("*", nome).item(0);
    }

    static String gzipBase64(String xml) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    static String gunzip(byte[] zip) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zip))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static Element distDFeInt(DistDFeInt dist) throws Exception {
        return dom(marshal(DIST, new JAXBElement<DistDFeInt>(new QName(NS, "distDFeInt"), DistDFeInt.class, null, dist)));
    }

    @Test
    void distDFeIntPorNsuEPorChave() throws Exception {
        DistDFeInt dist = new DistDFeInt();
        dist.setVersao("1.01");
        dist.setTpAmb("2");
        dist.setCUFAutor("35");
        dist.setCNPJ("11222333000181");
        DistDFeInt.DistNSU nsu = new DistDFeInt.DistNSU();
        nsu.setUltNSU("000000000000042");
        dist.setDistNSU(nsu);
        Element xml = distDFeInt(dist);
        assertEquals(NS + "|distDFeInt|1.01", xml.getNamespaceURI() + "|" + xml.getLocalName() + "|" + xml.getAttribute("versao"));
        assertEquals(Arrays.asList("tpAmb", "cUFAutor", "CNPJ", "distNSU"), filhos(xml));
        assertEquals("000000000000042", primeiro(xml, "ultNSU").getTextContent());

        dist.setDistNSU(null);
        DistDFeInt.ConsChNFe chave = new DistDFeInt.ConsChNFe();
        chave.setChNFe("35240111222333000181550010000000011000000010");
        dist.setConsChNFe(chave);
        xml = distDFeInt(dist);
        assertEquals(Arrays.asList("tpAmb", "cUFAutor", "CNPJ", "consChNFe"), filhos(xml));
        assertEquals(Arrays.asList("chNFe"), filhos(primeiro(xml, "consChNFe")));
    }

    @Test
    void retDistDFeIntComDocumentosCompactados() throws Exception {
        String resNFe = "<resNFe xmlns=\"" + NS + "\" versao=\"1.01\"><chNFe>35240199888777000166550010000000021000000020</chNFe>"
                + "<CNPJ>99888777000166</CNPJ><xNome>FORNECEDOR</xNome><IE>123</IE><dhEmi>2024-01-10T10:00:00-03:00</dhEmi>"
                + "<tpNF>1</tpNF><vNF>150.00</vNF><digVal>ZGln</digVal><dhRecbto>2024-01-10T10:00:05-03:00</dhRecbto>"
                + "<nProt>135000000000001</nProt><cSitNFe>1</cSitNFe></resNFe>";
        String resEvento = "<resEvento xmlns=\"" + NS + "\" versao=\"1.01\"><cOrgao>35</cOrgao><CPF>12345678909</CPF>"
                + "<chNFe>35240199888777000166550010000000021000000020</chNFe><dhEvento>2024-01-11T09:00:00-03:00</dhEvento>"
                + "<tpEvento>110111</tpEvento><nSeqEvento>1</nSeqEvento><xEvento>Cancelamento</xEvento>"
                + "<dhRecbto>2024-01-11T09:00:01-03:00</dhRecbto><nProt>135000000000002</nProt></resEvento>";
        String procNFe = "<nfeProc xmlns=\"" + NS + "\" versao=\"4.00\"><NFe/><protNFe versao=\"4.00\"/></nfeProc>";
        RetDistDFeInt ret = unmarshal(DIST, "<retDistDFeInt xmlns=\"" + NS + "\" versao=\"1.01\"><tpAmb>2</tpAmb><verAplic>1</verAplic>"
                + "<cStat>138</cStat><xMotivo>Documento localizado</xMotivo><dhResp>2024-01-12T08:00:00-03:00</dhResp>"
                + "<ultNSU>000000000000045</ultNSU><maxNSU>000000000000050</maxNSU><loteDistDFeInt>"
                + "<docZip NSU=\"000000000000043\" schema=\"resNFe_v1.01.xsd\">" + gzipBase64(resNFe) + "</docZip>"
                + "<docZip NSU=\"000000000000044\" schema=\"resEvento_v1.01.xsd\">" + gzipBase64(resEvento) + "</docZip>"
                + "<docZip NSU=\"000000000000045\" schema=\"procNFe_v4.00.xsd\">" + gzipBase64(procNFe) + "</docZip>"
                + "</loteDistDFeInt></retDistDFeInt>");
        assertEquals("138|Documento localizado|2024-01-12T08:00:00-03:00|45|50", ret.getCStat() + "|" + ret.getXMotivo() + "|"
                + ret.getDhResp() + "|" + Long.valueOf(ret.getUltNSU()) + "|" + Long.valueOf(ret.getMaxNSU()));
        List<RetDistDFeInt.LoteDistDFeInt.DocZip> docs = ret.getLoteDistDFeInt().getDocZip();
        assertEquals("000000000000043|resNFe_v1.01.xsd", docs.get(0).getNSU() + "|" + docs.get(0).getSchema());

        ResNFe nfe = unmarshal(DIST, gunzip(docs.get(0).getValue()));
        assertEquals("35240199888777000166550010000000021000000020|99888777000166|null|123|FORNECEDOR|2024-01-10T10:00:00-03:00|1|150.00|1",
                nfe.getChNFe() + "|" + nfe.getCNPJ() + "|" + nfe.getCPF() + "|" + nfe.getIE() + "|" + nfe.getXNome() + "|"
                        + nfe.getDhEmi() + "|" + nfe.getTpNF() + "|" + nfe.getVNF() + "|" + nfe.getCSitNFe());
        ResEvento ev = unmarshal(DIST, gunzip(docs.get(1).getValue()));
        assertEquals("null|12345678909|110111|2024-01-11T09:00:00-03:00|2024-01-11T09:00:01-03:00|Cancelamento|135000000000002",
                ev.getCNPJ() + "|" + ev.getCPF() + "|" + ev.getTpEvento() + "|" + ev.getDhEvento() + "|" + ev.getDhRecbto() + "|"
                        + ev.getXEvento() + "|" + ev.getNProt());
        assertEquals("procNFe_v4.00.xsd", docs.get(2).getSchema());
        assertEquals(procNFe, gunzip(docs.get(2).getValue()));
    }

    static TEvento ciencia() {
        TEvento evento = new TEvento();
        evento.setVersao("1.00");
        TEvento.InfEvento inf = new TEvento.InfEvento();
        inf.setCOrgao("91");
        inf.setTpAmb("2");
        inf.setCNPJ("11222333000181");
        inf.setChNFe("35240199888777000166550010000000021000000020");
        inf.setDhEvento("2024-01-12T08:00:00-03:00");
        inf.setNSeqEvento("1");
        inf.setTpEvento("210240");
        inf.setVerEvento("1.00");
        inf.setId("ID2102403524019988877700016655001000000002100000002001");
        TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
        det.setVersao("1.00");
        det.setDescEvento("Operacao nao Realizada");
        det.setXJust("MERCADORIA NAO ENTREGUE");
        inf.setDetEvento(det);
        evento.setInfEvento(inf);
        return evento;
    }

    @Test
    void envEventoDeManifestacao() throws Exception {
        TEnvEvento lote = new TEnvEvento();
        lote.setIdLote("7");
        lote.setVersao("1.00");
        lote.getEvento().add(ciencia());
        Element xml = dom(marshal(MANIF, new ObjectFactory().createEnvEvento(lote)));
        assertEquals(NS + "|envEvento|1.00", xml.getNamespaceURI() + "|" + xml.getLocalName() + "|" + xml.getAttribute("versao"));
        assertEquals(Arrays.asList("idLote", "evento"), filhos(xml));
        assertEquals("1.00", primeiro(xml, "evento").getAttribute("versao"));
        Element inf = primeiro(xml, "infEvento");
        assertEquals("ID2102403524019988877700016655001000000002100000002001", inf.getAttribute("Id"));
        assertEquals(Arrays.asList("cOrgao", "tpAmb", "CNPJ", "chNFe", "dhEvento", "tpEvento", "nSeqEvento", "verEvento", "detEvento"), filhos(inf));
        assertEquals("1.00", primeiro(xml, "detEvento").getAttribute("versao"));
        assertEquals(Arrays.asList("descEvento", "xJust"), filhos(primeiro(xml, "detEvento")));
    }

    /** atualizarLoteEnviado: the reply, then the signed event read back as Evento and put into procEventoNFe whole. */
    @Test
    void retEnvEventoEProcEventoComOEventoAssinado() throws Exception {
        String assinatura = "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo><Reference URI=\"#ID1\">"
                + "<DigestValue>ZGln</DigestValue></Reference></SignedInfo><SignatureValue>dmFs</SignatureValue></Signature>";
        String retEvento = "<retEvento versao=\"1.00\"><infEvento Id=\"ID891\"><tpAmb>2</tpAmb><verAplic>AN</verAplic><cOrgao>91</cOrgao>"
                + "<cStat>135</cStat><xMotivo>Evento registrado e vinculado a NF-e</xMotivo>"
                + "<chNFe>35240199888777000166550010000000021000000020</chNFe><tpEvento>210240</tpEvento><xEvento>Operacao nao Realizada</xEvento>"
                + "<nSeqEvento>1</nSeqEvento><CNPJDest>11222333000181</CNPJDest><dhRegEvento>2024-01-12T08:00:01-03:00</dhRegEvento>"
                + "<nProt>891000000000001</nProt></infEvento>" + assinatura + "</retEvento>";
        TRetEnvEvento ret = unmarshal(MANIF, "<retEnvEvento xmlns=\"" + NS + "\" versao=\"1.00\"><idLote>7</idLote><tpAmb>2</tpAmb>"
                + "<verAplic>AN</verAplic><cOrgao>91</cOrgao><cStat>128</cStat><xMotivo>Lote de evento processado</xMotivo>" + retEvento
                + "</retEnvEvento>");
        TretEvento.InfEvento inf = ret.getRetEvento().get(0).getInfEvento();
        assertEquals("135|Evento registrado e vinculado a NF-e|35240199888777000166550010000000021000000020|210240|1|Operacao nao Realizada|891000000000001",
                inf.getCStat() + "|" + inf.getXMotivo() + "|" + inf.getChNFe() + "|" + inf.getTpEvento() + "|" + inf.getNSeqEvento() + "|"
                        + inf.getXEvento() + "|" + inf.getNProt());

        String evento = marshal(MANIF, new JAXBElement<TEvento>(new QName(NS, "evento"), TEvento.class, ciencia()));
        String assinado = evento.replace("</evento>", assinatura + "</evento>");
        TEvento lido = unmarshal(MANIF, assinado.replace("<evento", "<Evento").replace("</evento", "</Evento"));
        TProcEvento proc = new TProcEvento();
        proc.setEvento(lido);
        proc.setRetEvento(ret.getRetEvento().get(0));
        proc.setVersao(lido.getVersao());
        Element xml = dom(marshal(MANIF, new ObjectFactory().createProcEventoNFe(proc)));
        assertEquals("procEventoNFe|1.00", xml.getLocalName() + "|" + xml.getAttribute("versao"));
        assertEquals(Arrays.asList("evento", "retEvento"), filhos(xml));
        assertTrue(primeiro(dom(assinado), "infEvento").isEqualNode(primeiro(xml, "infEvento")));
        assertTrue(primeiro(dom(assinado), "Signature").isEqualNode(primeiro(xml, "Signature")));
        Element original = dom("<x xmlns=\"" + NS + "\">" + retEvento + "</x>");
        assertTrue(primeiro(original, "retEvento").isEqualNode(primeiro(xml, "retEvento")));
    }
}
