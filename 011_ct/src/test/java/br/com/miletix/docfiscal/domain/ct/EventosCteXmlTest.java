package br.com.miletix.docfiscal.domain.ct;

import static br.com.miletix.docfiscal.domain.ct.XmlCte.CTE;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.filhos;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.nomes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.BiFunction;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import br.com.miletix.docfiscal.domain.ct.evento.canc.EvCancCTe;
import br.com.miletix.docfiscal.domain.ct.evento.cc.EvCCeCTe;
import br.com.miletix.docfiscal.domain.ct.evento.comproventrega.EvCECTe;
import br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.EvPrestDesacordo;

/**
 * Each event kind: eventoCTe is written in the layout's names and order with its detail in
 * detEvento;
 * the answer is read; the signed event read back goes whole into procEventoCTe.
 */
class EventosCteXmlTest {

    private static final String CHAVE = "35170112345678000199570010000000011000000015";
    private static final List<String> INF_EVENTO = nomes("cOrgao", "tpAmb", "CNPJ", "chCTe", "dhEvento", "tpEvento", "nSeqEvento", "detEvento");

    @Test
    void cancelamento() throws Exception {
        JAXBContext ctx = JAXBContext.newInstance(EvCancCTe.class.getPackage().getName());
        EvCancCTe ev = new EvCancCTe();
        ev.setXJust("Justificativa do cancelamento");
        ev.setNProt("135170000000001");
        ev.setDescEvento("Cancelamento");
        br.com.miletix.docfiscal.domain.ct.evento.canc.TEvento evento = new br.com.miletix.docfiscal.domain.ct.evento.canc.TEvento();
        evento.setVersao("3.00");
        evento.setInfEvento(new br.com.miletix.docfiscal.domain.ct.evento.canc.TEvento.InfEvento());
        br.com.miletix.docfiscal.domain.ct.evento.canc.TEvento.InfEvento inf = evento.getInfEvento();
        inf.setId("ID110111" + CHAVE + "01");
        inf.setTpEvento("110111");
        inf.setNSeqEvento("1");
        inf.setDhEvento("2017-01-01T10:00:00-02:00");
        inf.setChCTe(CHAVE);
        inf.setCNPJ("12345678000199");
        inf.setTpAmb("2");
        inf.setCOrgao("35");
        inf.setDetEvento(new br.com.miletix.docfiscal.domain.ct.evento.canc.TEvento.InfEvento.DetEvento());
        inf.getDetEvento().setVersaoEvento("3.00");
        inf.getDetEvento().setAny(detalhe(ctx, new JAXBElement<EvCancCTe>(new QName(CTE, "evCancCTe"), EvCancCTe.class, ev)));
        String xml = XmlCte.marshal(ctx, new br.com.miletix.docfiscal.domain.ct.evento.canc.ObjectFactory().createEventoCTe(evento));

        assertEvento(xml, "evCancCTe", nomes("descEvento", "nProt", "xJust"));
        br.com.miletix.docfiscal.domain.ct.evento.canc.TRetEvento ret = XmlCte.unmarshal(ctx, resposta("110111"));
        br.com.miletix.docfiscal.domain.ct.evento.canc.TRetEvento.InfEvento r = ret.getInfEvento();
        assertEquals("135 Evento registrado " + CHAVE + " 135170000000002 2017-01-01T10:00:05-02:00 2 Cancelamento",
                String.join(" ", r.getCStat(), r.getXMotivo(), r.getChCTe(), r.getNProt(), r.getDhRegEvento(), r.getTpAmb(), r.getXEvento()));
        assertProc(ctx, xml, (e, rr) -> {
            br.com.miletix.docfiscal.domain.ct.evento.canc.TProcEvento proc = new br.com.miletix.docfiscal.domain.ct.evento.canc.TProcEvento();
            proc.setEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.canc.TEvento) e);
            proc.setRetEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.canc.TRetEvento) rr);
            proc.setVersao("3.00");
            return new JAXBElement<>(new QName("procEventoCTe"), br.com.miletix.docfiscal.domain.ct.evento.canc.TProcEvento.class, proc);
        });
    }

    @Test
    void cartaCorrecao() throws Exception {
        JAXBContext ctx = JAXBContext.newInstance(EvCCeCTe.class.getPackage().getName());
        EvCCeCTe ev = new EvCCeCTe();
        ev.setXCondUso("Condicao de uso");
        ev.setDescEvento("Carta de Correcao");
        EvCCeCTe.InfCorrecao correcao = new EvCCeCTe.InfCorrecao();
        correcao.setNroItemAlterado("1");
        correcao.setValorAlterado("Novo valor");
        correcao.setCampoAlterado("xObs");
        correcao.setGrupoAlterado("compl");
        ev.getInfCorrecao().add(correcao);
        br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento evento = new br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento();
        evento.setVersao("3.00");
        evento.setInfEvento(new br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento.InfEvento());
        br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento.InfEvento inf = evento.getInfEvento();
        inf.setId("ID110110" + CHAVE + "01");
        inf.setTpEvento("110110");
        inf.setNSeqEvento("1");
        inf.setDhEvento("2017-01-01T10:00:00-02:00");
        inf.setChCTe(CHAVE);
        inf.setCNPJ("12345678000199");
        inf.setTpAmb("2");
        inf.setCOrgao("35");
        inf.setDetEvento(new br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento.InfEvento.DetEvento());
        inf.getDetEvento().setVersaoEvento("3.00");
        inf.getDetEvento().setAny(detalhe(ctx, new JAXBElement<EvCCeCTe>(new QName(CTE, "evCCeCTe"), EvCCeCTe.class, ev)));
        String xml = XmlCte.marshal(ctx, new br.com.miletix.docfiscal.domain.ct.evento.cc.ObjectFactory().createEventoCTe(evento));

        assertEvento(xml, "evCCeCTe", nomes("descEvento", "infCorrecao", "xCondUso"));
        assertEquals(nomes("grupoAlterado", "campoAlterado", "valorAlterado", "nroItemAlterado"), filhos(XmlCte.elemento(XmlCte.parse(xml), "infCorrecao")));
        // The validator reads the correction back from the free element.
        EvCCeCTe lida = (EvCCeCTe) ctx.createUnmarshaller().unmarshal(inf.getDetEvento().getAny());
        assertEquals("compl xObs Novo valor", String.join(" ", lida.getInfCorrecao().get(0).getGrupoAlterado(),
                lida.getInfCorrecao().get(0).getCampoAlterado(), lida.getInfCorrecao().get(0).getValorAlterado()));
        br.com.miletix.docfiscal.domain.ct.evento.cc.TRetEvento ret = XmlCte.unmarshal(ctx, resposta("110110"));
        assertEquals("3.00 135 Evento registrado " + CHAVE + " 135170000000002", String.join(" ", ret.getVersao(),
                ret.getInfEvento().getCStat(), ret.getInfEvento().getXMotivo(), ret.getInfEvento().getChCTe(), ret.getInfEvento().getNProt()));
        assertProc(ctx, xml, (e, rr) -> {
            br.com.miletix.docfiscal.domain.ct.evento.cc.TProcEvento proc = new br.com.miletix.docfiscal.domain.ct.evento.cc.TProcEvento();
            proc.setEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.cc.TEvento) e);
            proc.setRetEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.cc.TRetEvento) rr);
            proc.setVersao("3.00");
            return new JAXBElement<>(new QName("procEventoCTe"), br.com.miletix.docfiscal.domain.ct.evento.cc.TProcEvento.class, proc);
        });
    }

    @Test
    void comprovanteEntrega() throws Exception {
        JAXBContext ctx = JAXBContext.newInstance(EvCECTe.class.getPackage().getName());
        EvCECTe ev = new EvCECTe();
        EvCECTe.InfEntrega nfe = new EvCECTe.InfEntrega();
        nfe.setChNFe("35170112345678000199550010000000011000000010");
        ev.getInfEntrega().add(nfe);
        ev.setDhHashEntrega("2017-01-01T09:00:00-02:00");
        ev.setHashEntrega(new byte[] {9, 8, 7});
        ev.setLongitude("-46.633308");
        ev.setLatitude("-23.550520");
        ev.setXNome("Recebedor");
        ev.setNDoc("12345678900");
        ev.setDhEntrega("2017-01-01T09:00:00-02:00");
        ev.setNProt("135170000000001");
        ev.setDescEvento("Comprovante de Entrega do CT-e");
        br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento evento = new br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento();
        evento.setVersao("3.00");
        evento.setInfEvento(new br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento.InfEvento());
        br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento.InfEvento inf = evento.getInfEvento();
        inf.setId("ID110180" + CHAVE + "01");
        inf.setTpEvento("110180");
        inf.setNSeqEvento("1");
        inf.setDhEvento("2017-01-01T10:00:00-02:00");
        inf.setChCTe(CHAVE);
        inf.setCNPJ("12345678000199");
        inf.setTpAmb("2");
        inf.setCOrgao("35");
        inf.setDetEvento(new br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento.InfEvento.DetEvento());
        inf.getDetEvento().setVersaoEvento("3.00");
        inf.getDetEvento().setAny(detalhe(ctx, new JAXBElement<EvCECTe>(new QName(CTE, "evCECTe"), EvCECTe.class, ev)));
        String xml = XmlCte.marshal(ctx, new br.com.miletix.docfiscal.domain.ct.evento.comproventrega.ObjectFactory().createEventoCTe(evento));

        assertEvento(xml, "evCECTe", nomes("descEvento", "nProt", "dhEntrega", "nDoc", "xNome", "latitude", "longitude",
                "hashEntrega", "dhHashEntrega", "infEntrega"));
        br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TRetEvento ret = XmlCte.unmarshal(ctx, resposta("110180"));
        br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TRetEvento.InfEvento r = ret.getInfEvento();
        assertEquals("135 Evento registrado " + CHAVE + " 2017-01-01T10:00:05-02:00",
                String.join(" ", r.getCStat(), r.getXMotivo(), r.getChCTe(), r.getDhRegEvento()));
        assertProc(ctx, xml, (e, rr) -> {
            br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TProcEvento proc = new br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TProcEvento();
            proc.setEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TEvento) e);
            proc.setRetEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TRetEvento) rr);
            proc.setVersao("3.00");
            return new JAXBElement<>(new QName("procEventoCTe"), br.com.miletix.docfiscal.domain.ct.evento.comproventrega.TProcEvento.class, proc);
        });
    }

    @Test
    void prestacaoEmDesacordo() throws Exception {
        JAXBContext ctx = JAXBContext.newInstance(EvPrestDesacordo.class.getPackage().getName());
        EvPrestDesacordo ev = new EvPrestDesacordo();
        ev.setXObs("Servico nao contratado");
        ev.setIndDesacordoOper("1");
        ev.setDescEvento("Prestacao do Servico em Desacordo");
        br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TEvento evento = new br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TEvento();
        evento.setVersao("3.00");
        evento.setInfEvento(new br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TEvento.InfEvento());
        br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TEvento.InfEvento inf = evento.getInfEvento();
        inf.setId("ID610110" + CHAVE + "01");
        inf.setTpEvento("610110");
        inf.setNSeqEvento("1");
        inf.setDhEvento("2017-01-01T10:00:00-02:00");
        inf.setChCTe(CHAVE);
        inf.setCNPJ("12345678000199");
        inf.setTpAmb("2");
        inf.setCOrgao("35");
        inf.setDetEvento(new br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TEvento.InfEvento.DetEvento());
        inf.getDetEvento().setVersaoEvento("3.00");
        inf.getDetEvento().setAny(detalhe(ctx, new JAXBElement<EvPrestDesacordo>(new QName(CTE, "evPrestDesacordo"), EvPrestDesacordo.class, ev)));
        String xml = XmlCte.marshal(ctx, new br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.ObjectFactory().createEventoCTe(evento));

        assertEvento(xml, "evPrestDesacordo", nomes("descEvento", "indDesacordoOper", "xObs"));
        br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TRetEvento ret = XmlCte.unmarshal(ctx, resposta("610110"));
        br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TRetEvento.InfEvento r = ret.getInfEvento();
        assertEquals("135 Evento registrado " + CHAVE + " 135170000000002 2017-01-01T10:00:05-02:00 2 Cancelamento",
                String.join(" ", r.getCStat(), r.getXMotivo(), r.getChCTe(), r.getNProt(), r.getDhRegEvento(), r.getTpAmb(), r.getXEvento()));
        assertProc(ctx, xml, (e, rr) -> {
            br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TProcEvento proc = new br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TProcEvento();
            proc.setEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TEvento) e);
            proc.setRetEventoCTe((br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TRetEvento) rr);
            proc.setVersao("3.00");
            return new JAXBElement<>(new QName("procEventoCTe"), br.com.miletix.docfiscal.domain.ct.evento.prestdesacordo.TProcEvento.class, proc);
        });
    }

    @Test
    void respostaAssinadaVaiComAAssinaturaAoProcEventoCTe() throws Exception {
        JAXBContext ctx = JAXBContext.newInstance(EvCCeCTe.class.getPackage().getName());
        br.com.miletix.docfiscal.domain.ct.evento.cc.TProcEvento proc = new br.com.miletix.docfiscal.domain.ct.evento.cc.TProcEvento();
        proc.setRetEventoCTe(XmlCte.unmarshal(ctx, XmlCte.assinar(resposta("110110"), "infEvento")));
        proc.setVersao("3.00");
        String procXml = XmlCte.marshal(ctx, new JAXBElement<>(new QName("procEventoCTe"),
                br.com.miletix.docfiscal.domain.ct.evento.cc.TProcEvento.class, proc));
        assertEquals(nomes("infEvento", "Signature"), filhos(XmlCte.elemento(XmlCte.parse(procXml), "retEventoCTe")));
    }

    /** As the services do: the detail marshalled alone and parsed into the element detEvento carries. */
    private static Element detalhe(JAXBContext ctx, JAXBElement<?> detalhe) throws Exception {
        return XmlCte.parse(XmlCte.marshal(ctx, detalhe)).getDocumentElement();
    }

    private static void assertEvento(String xml, String detalhe, List<String> campos) throws Exception {
        Document doc = XmlCte.parse(xml);
        Element raiz = doc.getDocumentElement();
        assertEquals(CTE + " eventoCTe 3.00", raiz.getNamespaceURI() + " " + raiz.getLocalName() + " " + raiz.getAttribute("versao"));
        assertEquals(INF_EVENTO, filhos(XmlCte.elemento(doc, "infEvento")));
        Element det = XmlCte.elemento(doc, "detEvento");
        assertEquals("3.00", det.getAttribute("versaoEvento"));
        assertEquals(nomes(detalhe), filhos(det));
        Element ev = XmlCte.elemento(doc, detalhe);
        assertEquals(CTE, ev.getNamespaceURI());
        assertEquals(campos, filhos(ev));
    }

    private static String resposta(String tpEvento) {
        return "<retEventoCTe xmlns=\"" + CTE + "\" versao=\"3.00\"><infEvento Id=\"ID135170000000002\"><tpAmb>2</tpAmb>"
                + "<verAplic>SP-CTe-1</verAplic><cOrgao>35</cOrgao><cStat>135</cStat><xMotivo>Evento registrado</xMotivo>"
                + "<chCTe>" + CHAVE + "</chCTe><tpEvento>" + tpEvento + "</tpEvento><xEvento>Cancelamento</xEvento>"
                + "<nSeqEvento>1</nSeqEvento><dhRegEvento>2017-01-01T10:00:05-02:00</dhRegEvento><nProt>135170000000002</nProt>"
                + "</infEvento></retEventoCTe>";
    }

    /** The signed event read back and written into procEventoCTe with the answer keeps a valid signature. */
    private static void assertProc(JAXBContext ctx, String eventoXml, BiFunction<Object, Object, JAXBElement<?>> proc) throws Exception {
        String assinado = XmlCte.assinar(XmlCte.limpar(eventoXml), "infEvento");
        String procXml = XmlCte.limpar(XmlCte.marshal(ctx, proc.apply(XmlCte.unmarshal(ctx, assinado), XmlCte.unmarshal(ctx, resposta("1")))));
        assertTrue(XmlCte.assinaturasValidas(procXml, "infEvento"));
        Document doc = XmlCte.parse(procXml);
        assertEquals(nomes("eventoCTe", "retEventoCTe"), filhos(doc.getDocumentElement()));
        assertEquals(nomes("infEvento", "Signature"), filhos(XmlCte.elemento(doc, "eventoCTe")));
        assertEquals(nomes("tpAmb", "verAplic", "cOrgao", "cStat", "xMotivo", "chCTe", "tpEvento", "xEvento", "nSeqEvento", "dhRegEvento", "nProt"),
                filhos((Element) doc.getElementsByTagNameNS(CTE, "infEvento").item(1)));
    }
}
