package br.com.miletix.docfiscal.domain.mdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.MdfeProc;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TConsReciMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TRetConsReciMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.Rodo;
import br.com.miletix.docfiscal.domain.mdf.envi.TEndeEmi;
import br.com.miletix.docfiscal.domain.mdf.envi.TEnviMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.TRespTec;
import br.com.miletix.docfiscal.domain.mdf.envi.TRetEnviMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.EvCancMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.enc.EvEncMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.incl.EvIncDFeMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.pagtooper.EvPagtoOperMDFe;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
 * The MDF-e messages the jobs send are written in the layout's names and order, and the replies
 * they read give the fields the code reads. Each context is built from a package's ObjectFactory,
 * as the services build theirs.
 */
class MdfeXmlTest {

    static final String NS = "http://www.portalfiscal.inf.br/mdfe";
    static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    static final String ENVI = "br.com.miletix.docfiscal.domain.mdf.envi";
    static final String RECI = "br.com.miletix.docfiscal.domain.mdf.cons.reci";
    static final String SIT = "br.com.miletix.docfiscal.domain.mdf.cons.sit";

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

    /** The element's child elements, "name" or "ns|name" outside the MDF-e namespace. */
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

    static Element rodo() throws Exception {
        Rodo rodo = new Rodo();
        Rodo.VeicTracao veiculo = new Rodo.VeicTracao();
        veiculo.setPlaca("ABC1234");
        veiculo.setTara("9000");
        veiculo.setTpRod("02");
        veiculo.setTpCar("02");
        veiculo.setUF(TUf.SP);
        Rodo.VeicTracao.Prop prop = new Rodo.VeicTracao.Prop();
        prop.setCNPJ("11222333000181");
        prop.setRNTRC("12345678");
        prop.setXNome("TRANSPORTADORA");
        prop.setIE("ISENTO");
        prop.setUF(TUf.PR);
        prop.setTpProp("0");
        veiculo.setProp(prop);
        Rodo.VeicTracao.Condutor condutor = new Rodo.VeicTracao.Condutor();
        condutor.setCPF("12345678909");
        condutor.setXNome("MOTORISTA");
        veiculo.getCondutor().add(condutor);
        rodo.setVeicTracao(veiculo);
        Rodo.LacRodo lacre = new Rodo.LacRodo();
        lacre.setNLacre("L1");
        rodo.getLacRodo().add(lacre);
        return dom(marshal(ENVI, new JAXBElement<Rodo>(new QName(NS, "rodo"), Rodo.class, rodo)));
    }

    @Test
    void enviMDFeSaiNaOrdemDoLeiaute() throws Exception {
        TMDFe mdfe = new TMDFe();
        TMDFe.InfMDFe inf = new TMDFe.InfMDFe();
        inf.setVersao("3.00");
        inf.setId("MDFe35240111222333000181580010000000011000000010");
        TMDFe.InfMDFe.Ide ide = new TMDFe.InfMDFe.Ide();
        ide.setCUF("35");
        ide.setTpAmb("2");
        ide.setTpEmit("2");
        ide.setMod("58");
        ide.setSerie("1");
        ide.setNMDF("1");
        ide.setCMDF("00000001");
        ide.setCDV("0");
        ide.setModal("1");
        ide.setDhEmi("2024-01-10T10:00:00-03:00");
        ide.setTpEmis("1");
        ide.setProcEmi("0");
        ide.setVerProc("3.00");
        ide.setUFIni(TUf.SP);
        ide.setUFFim(TUf.RJ);
        TMDFe.InfMDFe.Ide.InfMunCarrega carrega = new TMDFe.InfMDFe.Ide.InfMunCarrega();
        carrega.setCMunCarrega("3550308");
        carrega.setXMunCarrega("SAO PAULO");
        ide.getInfMunCarrega().add(carrega);
        ide.setDhIniViagem(ide.getDhEmi());
        inf.setIde(ide);
        TMDFe.InfMDFe.Emit emit = new TMDFe.InfMDFe.Emit();
        emit.setCNPJ("11222333000181");
        emit.setIE("123");
        emit.setXNome("EMITENTE");
        TEndeEmi ender = new TEndeEmi();
        ender.setXLgr("RUA A");
        ender.setNro("1");
        ender.setXBairro("CENTRO");
        ender.setCMun("3550308");
        ender.setXMun("SAO PAULO");
        ender.setUF(TUf.SP);
        emit.setEnderEmit(ender);
        inf.setEmit(emit);
        TMDFe.InfMDFe.InfModal modal = new TMDFe.InfMDFe.InfModal();
        modal.setVersaoModal("3.00");
        modal.setAny(rodo());
        inf.setInfModal(modal);
        TMDFe.InfMDFe.InfDoc infDoc = new TMDFe.InfMDFe.InfDoc();
        TMDFe.InfMDFe.InfDoc.InfMunDescarga descarga = new TMDFe.InfMDFe.InfDoc.InfMunDescarga();
        descarga.setCMunDescarga("3304557");
        descarga.setXMunDescarga("RIO DE JANEIRO");
        TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe nfe = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe();
        nfe.setChNFe("35240111222333000181550010000000011000000010");
        TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe.Peri peri = new TMDFe.InfMDFe.InfDoc.InfMunDescarga.InfNFe.Peri();
        peri.setNONU("1203");
        peri.setQTotProd("10");
        nfe.getPeri().add(peri);
        descarga.getInfNFe().add(nfe);
        infDoc.getInfMunDescarga().add(descarga);
        inf.setInfDoc(infDoc);
        TMDFe.InfMDFe.Seg seg = new TMDFe.InfMDFe.Seg();
        TMDFe.InfMDFe.Seg.InfResp resp = new TMDFe.InfMDFe.Seg.InfResp();
        resp.setRespSeg("1");
        seg.setInfResp(resp);
        seg.setNApol("AP1");
        seg.getNAver().add("AV1");
        inf.getSeg().add(seg);
        TMDFe.InfMDFe.Tot tot = new TMDFe.InfMDFe.Tot();
        tot.setQNFe("1");
        tot.setVCarga("100.00");
        tot.setCUnid("01");
        tot.setQCarga("10.0000");
        inf.setTot(tot);
        TRespTec tec = new TRespTec();
        tec.setCNPJ("11222333000181");
        tec.setHashCSRT(new byte[] {1, 2, 3});
        inf.setInfRespTec(tec);
        mdfe.setInfMDFe(inf);
        TMDFe.InfMDFeSupl supl = new TMDFe.InfMDFeSupl();
        supl.setQrCodMDFe("https://qr?chMDFe=1");
        mdfe.setInfMDFeSupl(supl);
        TEnviMDFe lote = new TEnviMDFe();
        lote.setIdLote("42");
        lote.setVersao("3.00");
        lote.setMDFe(mdfe);

        Element envi = dom(marshal(ENVI, new br.com.miletix.docfiscal.domain.mdf.envi.ObjectFactory().createEnviMDFe(lote)));

        assertEquals(NS + "|enviMDFe|3.00", envi.getNamespaceURI() + "|" + envi.getLocalName() + "|" + envi.getAttribute("versao"));
        assertEquals(Arrays.asList("idLote", "MDFe"), filhos(envi));
        assertEquals(Arrays.asList("infMDFe", "infMDFeSupl"), filhos(primeiro(envi, "MDFe")));
        Element infMDFe = primeiro(envi, "infMDFe");
        assertEquals("MDFe35240111222333000181580010000000011000000010", infMDFe.getAttribute("Id"));
        assertEquals(Arrays.asList("ide", "emit", "infModal", "infDoc", "seg", "tot", "infRespTec"), filhos(infMDFe));
        assertEquals(Arrays.asList("cUF", "tpAmb", "tpEmit", "mod", "serie", "nMDF", "cMDF", "cDV", "modal", "dhEmi", "tpEmis",
                "procEmi", "verProc", "UFIni", "UFFim", "infMunCarrega", "dhIniViagem"), filhos(primeiro(envi, "ide")));
        assertEquals("SP", primeiro(envi, "UFIni").getTextContent());
        assertEquals(Arrays.asList("CNPJ", "IE", "xNome", "enderEmit"), filhos(primeiro(envi, "emit")));
        assertEquals(Arrays.asList("xLgr", "nro", "xBairro", "cMun", "xMun", "UF"), filhos(primeiro(envi, "enderEmit")));
        assertEquals("3.00", primeiro(envi, "infModal").getAttribute("versaoModal"));
        assertEquals(Arrays.asList("rodo"), filhos(primeiro(envi, "infModal")));
        assertEquals(Arrays.asList("placa", "tara", "prop", "condutor", "tpRod", "tpCar", "UF"), filhos(primeiro(envi, "veicTracao")));
        assertEquals(Arrays.asList("CNPJ", "RNTRC", "xNome", "IE", "UF", "tpProp"), filhos(primeiro(envi, "prop")));
        assertEquals(Arrays.asList("xNome", "CPF"), filhos(primeiro(envi, "condutor")));
        assertEquals(Arrays.asList("veicTracao", "lacRodo"), filhos(primeiro(envi, "rodo")));
        assertEquals(Arrays.asList("cMunDescarga", "xMunDescarga", "infNFe"), filhos(primeiro(envi, "infMunDescarga")));
        assertEquals(Arrays.asList("chNFe", "peri"), filhos(primeiro(envi, "infNFe")));
        assertEquals(Arrays.asList("nONU", "qTotProd"), filhos(primeiro(envi, "peri")));
        assertEquals(Arrays.asList("infResp", "nApol", "nAver"), filhos(primeiro(envi, "seg")));
        assertEquals(Arrays.asList("qNFe", "vCarga", "cUnid", "qCarga"), filhos(primeiro(envi, "tot")));
        assertEquals("AQID", primeiro(envi, "hashCSRT").getTextContent());
    }

    static Element evento(String pkg, Object grupo, Class<?> tipo, String nome) throws Exception {
        return dom(marshal(pkg, new JAXBElement(new QName(NS, nome), tipo, grupo)));
    }

    @Test
    void eventosSaemNaOrdemDoLeiaute() throws Exception {
        br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento canc = new br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento();
        canc.setVersao("3.00");
        br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento.InfEvento inf = new br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento.InfEvento();
        inf.setId("ID1101113524");
        inf.setCOrgao("35");
        inf.setTpAmb("2");
        inf.setCNPJ("11222333000181");
        inf.setChMDFe("3524");
        inf.setDhEvento("2024-01-10T10:00:00-03:00");
        inf.setTpEvento("110111");
        inf.setNSeqEvento("1");
        EvCancMDFe ev = new EvCancMDFe();
        ev.setDescEvento("Cancelamento");
        ev.setNProt("935000000000001");
        ev.setXJust("JUSTIFICATIVA DO CANCELAMENTO");
        br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento.InfEvento.DetEvento det = new br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento.InfEvento.DetEvento();
        det.setVersaoEvento("3.00");
        det.setAny(evento("br.com.miletix.docfiscal.domain.mdf.evento.canc", ev, EvCancMDFe.class, "evCancMDFe"));
        inf.setDetEvento(det);
        canc.setInfEvento(inf);
        Element xml = dom(marshal("br.com.miletix.docfiscal.domain.mdf.evento.canc",
                new br.com.miletix.docfiscal.domain.mdf.evento.canc.ObjectFactory().createEventoMDFe(canc)));
        assertEquals("eventoMDFe|3.00", xml.getLocalName() + "|" + xml.getAttribute("versao"));
        assertEquals("ID1101113524", primeiro(xml, "infEvento").getAttribute("Id"));
        assertEquals(Arrays.asList("cOrgao", "tpAmb", "CNPJ", "chMDFe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento"),
                filhos(primeiro(xml, "infEvento")));
        assertEquals(Arrays.asList("descEvento", "nProt", "xJust"), filhos(primeiro(xml, "evCancMDFe")));

        EvEncMDFe enc = new EvEncMDFe();
        enc.setDescEvento("Encerramento");
        enc.setNProt("1");
        enc.setDtEnc("2024-01-11");
        enc.setCUF("35");
        enc.setCMun("3550308");
        assertEquals(Arrays.asList("descEvento", "nProt", "dtEnc", "cUF", "cMun"),
                filhos(evento("br.com.miletix.docfiscal.domain.mdf.evento.enc", enc, EvEncMDFe.class, "evEncMDFe")));

        EvIncDFeMDFe incl = new EvIncDFeMDFe();
        incl.setDescEvento("Inclusao DF-e");
        incl.setNProt("1");
        incl.setCMunCarrega("3550308");
        incl.setXMunCarrega("SAO PAULO");
        EvIncDFeMDFe.InfDoc doc = new EvIncDFeMDFe.InfDoc();
        doc.setCMunDescarga("3304557");
        doc.setXMunDescarga("RIO DE JANEIRO");
        doc.setChNFe("3524");
        incl.getInfDoc().add(doc);
        Element inclXml = evento("br.com.miletix.docfiscal.domain.mdf.evento.incl", incl, EvIncDFeMDFe.class, "evIncDFeMDFe");
        assertEquals(Arrays.asList("descEvento", "nProt", "cMunCarrega", "xMunCarrega", "infDoc"), filhos(inclXml));
        assertEquals(Arrays.asList("cMunDescarga", "xMunDescarga", "chNFe"), filhos(primeiro(inclXml, "infDoc")));

        EvPagtoOperMDFe pag = new EvPagtoOperMDFe();
        pag.setDescEvento("Pagamento Operacao MDF-e");
        pag.setNProt("1");
        EvPagtoOperMDFe.InfViagens viagens = new EvPagtoOperMDFe.InfViagens();
        viagens.setQtdViagens("00001");
        viagens.setNroViagem("00001");
        pag.setInfViagens(viagens);
        EvPagtoOperMDFe.InfPag infPag = new EvPagtoOperMDFe.InfPag();
        infPag.setXNome("CONTRATADO");
        infPag.setCNPJ("11222333000181");
        EvPagtoOperMDFe.InfPag.Comp comp = new EvPagtoOperMDFe.InfPag.Comp();
        comp.setTpComp("01");
        comp.setVComp("10.00");
        infPag.getComp().add(comp);
        infPag.setVContrato("10.00");
        infPag.setIndPag("1");
        EvPagtoOperMDFe.InfPag.InfPrazo prazo = new EvPagtoOperMDFe.InfPag.InfPrazo();
        prazo.setNParcela("001");
        prazo.setDVenc("2024-02-10");
        prazo.setVParcela("10.00");
        infPag.getInfPrazo().add(prazo);
        EvPagtoOperMDFe.InfPag.InfBanc banco = new EvPagtoOperMDFe.InfPag.InfBanc();
        banco.setCodBanco("001");
        banco.setCodAgencia("1234");
        infPag.setInfBanc(banco);
        pag.getInfPag().add(infPag);
        Element pagXml = evento("br.com.miletix.docfiscal.domain.mdf.evento.pagtooper", pag, EvPagtoOperMDFe.class, "evPagtoOperMDFe");
        assertEquals(Arrays.asList("descEvento", "nProt", "infViagens", "infPag"), filhos(pagXml));
        assertEquals(Arrays.asList("xNome", "CNPJ", "Comp", "vContrato", "indPag", "infPrazo", "infBanc"), filhos(primeiro(pagXml, "infPag")));
        assertEquals(Arrays.asList("nParcela", "dVenc", "vParcela"), filhos(primeiro(pagXml, "infPrazo")));
    }

    /** consultarProtocolo marshals consSitMDFe with the receipt service's context. */
    @Test
    void consultasDoReciboSaemComOContextoDoRecibo() throws Exception {
        TConsReciMDFe reci = new TConsReciMDFe();
        reci.setVersao("3.00");
        reci.setTpAmb("2");
        reci.setNRec("351000000000001");
        Element xml = dom(marshal(RECI, new br.com.miletix.docfiscal.domain.mdf.cons.reci.ObjectFactory().createConsReciMDFe(reci)));
        assertEquals("consReciMDFe|3.00", xml.getLocalName() + "|" + xml.getAttribute("versao"));
        assertEquals(Arrays.asList("tpAmb", "nRec"), filhos(xml));

        TConsSitMDFe sit = new TConsSitMDFe();
        sit.setVersao("3.00");
        sit.setTpAmb("2");
        sit.setXServ("CONSULTAR");
        sit.setChMDFe("3524");
        xml = dom(marshal(RECI, new br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory().createConsSitMDFe(sit)));
        assertEquals(NS + "|consSitMDFe", xml.getNamespaceURI() + "|" + xml.getLocalName());
        assertEquals(Arrays.asList("tpAmb", "xServ", "chMDFe"), filhos(xml));
    }

    static final String ASSINATURA = "<Signature xmlns=\"" + DS + "\"><SignedInfo><Reference URI=\"#X\"><DigestValue>ZGlnZXN0</DigestValue>"
            + "</Reference></SignedInfo><SignatureValue>dmFsb3I=</SignatureValue></Signature>";

    @Test
    void respostasDoEnvioEDoReciboEArquivoDeDistribuicao() throws Exception {
        TRetEnviMDFe ret = unmarshal(ENVI, "<retEnviMDFe xmlns=\"" + NS + "\" versao=\"3.00\"><tpAmb>2</tpAmb><cUF>35</cUF><verAplic>1</verAplic>"
                + "<cStat>103</cStat><xMotivo>Arquivo recebido com sucesso</xMotivo><infRec><nRec>351000000000001</nRec>"
                + "<dhRecbto>2024-01-10T10:00:01-03:00</dhRecbto><tMed>1</tMed></infRec></retEnviMDFe>");
        assertEquals("103|Arquivo recebido com sucesso|351000000000001", ret.getCStat() + "|" + ret.getXMotivo() + "|" + ret.getInfRec().getNRec());

        TRetConsReciMDFe reci = unmarshal(RECI, "<retConsReciMDFe xmlns=\"" + NS + "\" versao=\"3.00\"><tpAmb>2</tpAmb><verAplic>1</verAplic>"
                + "<nRec>351000000000001</nRec><cStat>104</cStat><xMotivo>Lote processado</xMotivo><cUF>35</cUF>"
                + "<protMDFe versao=\"3.00\"><infProt Id=\"MDFe935\"><tpAmb>2</tpAmb><verAplic>1</verAplic><chMDFe>3524</chMDFe>"
                + "<dhRecbto>2024-01-10T10:00:02-03:00</dhRecbto><nProt>935000000000001</nProt><digVal>ZGlnZXN0</digVal>"
                + "<cStat>100</cStat><xMotivo>Autorizado o uso do MDF-e</xMotivo></infProt>" + ASSINATURA + "</protMDFe></retConsReciMDFe>");
        assertEquals("104|351000000000001|2", reci.getCStat() + "|" + reci.getNRec() + "|" + reci.getTpAmb());
        br.com.miletix.docfiscal.domain.mdf.cons.reci.TProtMDFe.InfProt prot = reci.getProtMDFe().getInfProt();
        assertEquals("3524|100|Autorizado o uso do MDF-e|935000000000001|2024-01-10T10:00:02-03:00",
                prot.getChMDFe() + "|" + prot.getCStat() + "|" + prot.getXMotivo() + "|" + prot.getNProt() + "|" + prot.getDhRecbto());

        // salvarArquivo: the signed MDF-e read back from its file and the protocol go into the proc whole
        String assinado = "<MDFe xmlns=\"" + NS + "\"><infMDFe versao=\"3.00\" Id=\"MDFe3524\"><ide><cUF>35</cUF><tpAmb>2</tpAmb></ide>"
                + "<emit><CNPJ>11222333000181</CNPJ></emit></infMDFe><infMDFeSupl><qrCodMDFe>https://qr?chMDFe=3524&amp;tpAmb=2</qrCodMDFe>"
                + "</infMDFeSupl>" + ASSINATURA + "</MDFe>";
        MdfeProc proc = new MdfeProc();
        proc.setMDFe((br.com.miletix.docfiscal.domain.mdf.cons.reci.TMDFe) unmarshal(RECI, assinado));
        proc.setProtMDFe(reci.getProtMDFe());
        proc.setVersao(reci.getProtMDFe().getVersao());
        proc.setIpTransmissor("127001");
        Element xml = dom(marshal(RECI, new JAXBElement<MdfeProc>(new QName(NS, "MdfeProc"), MdfeProc.class, proc)));
        assertEquals("3.00|127001", xml.getAttribute("versao") + "|" + xml.getAttribute("ipTransmissor"));
        assertEquals(Arrays.asList("MDFe", "protMDFe"), filhos(xml));
        Element original = dom(assinado);
        Element copia = primeiro(xml, "MDFe");
        assertTrue(primeiro(original, "infMDFe").isEqualNode(primeiro(copia, "infMDFe")));
        assertTrue(primeiro(original, "infMDFeSupl").isEqualNode(primeiro(copia, "infMDFeSupl")));
        assertTrue(primeiro(original, "Signature").isEqualNode(primeiro(copia, "Signature")));
        assertEquals(Arrays.asList("infProt", DS + "|Signature"), filhos(primeiro(xml, "protMDFe")));
        assertEquals(Arrays.asList("tpAmb", "verAplic", "chMDFe", "dhRecbto", "nProt", "digVal", "cStat", "xMotivo"),
                filhos(primeiro(xml, "infProt")));
    }

    static final String EVENTO = "<eventoMDFe versao=\"3.00\"><infEvento Id=\"ID1101123524\"><cOrgao>35</cOrgao><tpAmb>2</tpAmb>"
            + "<CNPJ>11222333000181</CNPJ><chMDFe>3524</chMDFe><dhEvento>2024-01-11T10:00:00-03:00</dhEvento><tpEvento>110112</tpEvento>"
            + "<nSeqEvento>1</nSeqEvento><detEvento versaoEvento=\"3.00\"><evEncMDFe><descEvento>Encerramento</descEvento>"
            + "<nProt>935000000000001</nProt><dtEnc>2024-01-11</dtEnc><cUF>35</cUF><cMun>3550308</cMun></evEncMDFe></detEvento>"
            + "</infEvento>" + ASSINATURA + "</eventoMDFe>";
    static final String RET_EVENTO = "<retEventoMDFe versao=\"3.00\"><infEvento Id=\"ID935\"><tpAmb>2</tpAmb><verAplic>1</verAplic>"
            + "<cOrgao>35</cOrgao><cStat>135</cStat><xMotivo>Evento registrado e vinculado a MDF-e</xMotivo><chMDFe>3524</chMDFe>"
            + "<tpEvento>110112</tpEvento><xEvento>Encerramento</xEvento><nSeqEvento>1</nSeqEvento>"
            + "<dhRegEvento>2024-01-11T10:00:01-03:00</dhRegEvento><nProt>935000000000002</nProt></infEvento>" + ASSINATURA
            + "</retEventoMDFe>";

    /** The duplicate-event branches read retConsSitMDFe and write its procEventoMDFe again. */
    @Test
    void respostasDaConsultaEDoEvento() throws Exception {
        String consulta = "<retConsSitMDFe xmlns=\"" + NS + "\" versao=\"3.00\"><tpAmb>2</tpAmb><verAplic>1</verAplic><cStat>132</cStat>"
                + "<xMotivo>Encerrado</xMotivo><cUF>35</cUF><protMDFe versao=\"3.00\"><infProt><tpAmb>2</tpAmb><verAplic>1</verAplic>"
                + "<chMDFe>3524</chMDFe><dhRecbto>2024-01-10T10:00:02-03:00</dhRecbto><nProt>935000000000001</nProt>"
                + "<digVal>ZGlnZXN0</digVal><cStat>100</cStat><xMotivo>Autorizado</xMotivo></infProt></protMDFe>"
                + "<procEventoMDFe versao=\"3.00\">" + EVENTO + RET_EVENTO + "</procEventoMDFe></retConsSitMDFe>";
        for (String contexto : new String[] {RECI, SIT}) {
            TRetConsSitMDFe sit = unmarshal(contexto, consulta);
            assertEquals("132|Encerrado", sit.getCStat() + "|" + sit.getXMotivo());
            br.com.miletix.docfiscal.domain.mdf.cons.sit.TProtMDFe.InfProt prot = sit.getProtMDFe().getInfProt();
            assertEquals("3524|100|935000000000001|2024-01-10T10:00:02-03:00",
                    prot.getChMDFe() + "|" + prot.getCStat() + "|" + prot.getNProt() + "|" + prot.getDhRecbto());
        }
        TRetConsSitMDFe sit = unmarshal(SIT, consulta);
        TProcEvento procEvento = sit.getProcEventoMDFe().get(0);
        assertEquals("110112", procEvento.getEventoMDFe().getInfEvento().getTpEvento());
        br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetEvento.InfEvento ret = procEvento.getRetEventoMDFe().getInfEvento();
        assertEquals("3524|935000000000002|2024-01-11T10:00:01-03:00", ret.getChMDFe() + "|" + ret.getNProt() + "|" + ret.getDhRegEvento());

        procEvento.setIpTransmissor("127001");
        Element xml = dom(marshal(SIT, new JAXBElement<TProcEvento>(new QName(NS, "procEventoMDFe"), TProcEvento.class, procEvento)));
        assertEquals("3.00|127001", xml.getAttribute("versao") + "|" + xml.getAttribute("ipTransmissor"));
        Element original = dom("<procEventoMDFe xmlns=\"" + NS + "\">" + EVENTO + RET_EVENTO + "</procEventoMDFe>");
        assertTrue(primeiro(original, "eventoMDFe").isEqualNode(primeiro(xml, "eventoMDFe")));
        assertTrue(primeiro(original, "retEventoMDFe").isEqualNode(primeiro(xml, "retEventoMDFe")));

        br.com.miletix.docfiscal.domain.mdf.evento.canc.TRetEvento canc = unmarshal("br.com.miletix.docfiscal.domain.mdf.evento.canc",
                RET_EVENTO.replace("<retEventoMDFe ", "<retEventoMDFe xmlns=\"" + NS + "\" "));
        assertEquals("135|Evento registrado e vinculado a MDF-e|3524|935000000000002|2024-01-11T10:00:01-03:00",
                canc.getInfEvento().getCStat() + "|" + canc.getInfEvento().getXMotivo() + "|" + canc.getInfEvento().getChMDFe() + "|"
                        + canc.getInfEvento().getNProt() + "|" + canc.getInfEvento().getDhRegEvento());
    }
}
