package br.com.miletix.docfiscal.domain.ct;

import static br.com.miletix.docfiscal.domain.ct.XmlCte.CTE;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.filhos;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.nomes;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.xml.bind.JAXBContext;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import br.com.miletix.docfiscal.domain.ct.cons.reci.TConsReciCTe;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TProtCTe;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TRetConsReciCTe;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TConsSitCTe;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TRetConsSitCTe;
import br.com.miletix.docfiscal.domain.ct.cons.sit.TRetEvento;
import br.com.miletix.docfiscal.domain.ct.cons.statserv.TConsStatServ;
import br.com.miletix.docfiscal.domain.ct.cons.statserv.TRetConsStatServ;
import br.com.miletix.docfiscal.domain.ct.envi.TRetEnviCTe;

/** The queries are written in the layout's names; the answers are read into the fields the services read. */
class RetornosCteXmlTest {

    private static final String CHAVE = "35170112345678000199570010000000011000000015";
    private static final String PROT = "<protCTe versao=\"3.00\"><infProt Id=\"CTe135170000000001\"><tpAmb>2</tpAmb><verAplic>SP-CTe-1</verAplic>"
            + "<chCTe>" + CHAVE + "</chCTe><dhRecbto>2017-01-01T10:00:05-02:00</dhRecbto><nProt>135170000000001</nProt>"
            + "<digVal>AQID</digVal><cStat>100</cStat><xMotivo>Autorizado o uso do CT-e</xMotivo></infProt></protCTe>";

    @Test
    void consultasSaemNosNomesDoLayout() throws Exception {
        TConsReciCTe reci = new TConsReciCTe();
        reci.setVersao("3.00");
        reci.setNRec("351000000000001");
        reci.setTpAmb("2");
        Element e = XmlCte.parse(XmlCte.marshal(contexto(TConsReciCTe.class),
                new br.com.miletix.docfiscal.domain.ct.cons.reci.ObjectFactory().createConsReciCTe(reci))).getDocumentElement();
        assertEquals(CTE + " consReciCTe 3.00 [tpAmb, nRec]", e.getNamespaceURI() + " " + e.getLocalName() + " " + e.getAttribute("versao") + " " + filhos(e));

        TConsSitCTe sit = new TConsSitCTe();
        sit.setVersao("3.00");
        sit.setChCTe(CHAVE);
        sit.setXServ("CONSULTAR");
        sit.setTpAmb("2");
        e = XmlCte.parse(XmlCte.marshal(contexto(TConsSitCTe.class),
                new br.com.miletix.docfiscal.domain.ct.cons.sit.ObjectFactory().createConsSitCTe(sit))).getDocumentElement();
        assertEquals(CTE + " consSitCTe 3.00 [tpAmb, xServ, chCTe]", e.getNamespaceURI() + " " + e.getLocalName() + " " + e.getAttribute("versao") + " " + filhos(e));

        TConsStatServ stat = new TConsStatServ();
        stat.setVersao("3.00");
        stat.setXServ("STATUS");
        stat.setTpAmb("2");
        e = XmlCte.parse(XmlCte.marshal(contexto(TConsStatServ.class),
                new br.com.miletix.docfiscal.domain.ct.cons.statserv.ObjectFactory().createConsStatServCte(stat))).getDocumentElement();
        assertEquals(CTE + " consStatServCte 3.00 [tpAmb, xServ]", e.getNamespaceURI() + " " + e.getLocalName() + " " + e.getAttribute("versao") + " " + filhos(e));
    }

    @Test
    void respostasSaoLidasNosCamposQueOsServicosLeem() throws Exception {
        TRetEnviCTe envi = XmlCte.unmarshal(contexto(TRetEnviCTe.class), "<retEnviCte xmlns=\"" + CTE + "\" versao=\"3.00\"><tpAmb>2</tpAmb>"
                + "<cUF>35</cUF><verAplic>SP-CTe-1</verAplic><cStat>103</cStat><xMotivo>Lote recebido com sucesso</xMotivo>"
                + "<infRec><nRec>351000000000001</nRec><dhRecbto>2017-01-01T10:00:00-02:00</dhRecbto><tMed>1</tMed></infRec></retEnviCte>");
        assertEquals("103 Lote recebido com sucesso 351000000000001", String.join(" ", envi.getCStat(), envi.getXMotivo(), envi.getInfRec().getNRec()));

        TRetConsReciCTe reci = XmlCte.unmarshal(contexto(TRetConsReciCTe.class), "<retConsReciCTe xmlns=\"" + CTE + "\" versao=\"3.00\">"
                + "<tpAmb>2</tpAmb><verAplic>SP-CTe-1</verAplic><nRec>351000000000001</nRec><cStat>104</cStat><xMotivo>Lote processado</xMotivo>"
                + "<cUF>35</cUF>" + PROT + "</retConsReciCTe>");
        TProtCTe.InfProt prot = reci.getProtCTe().get(0).getInfProt();
        assertEquals("104 Lote processado 351000000000001 3.00", String.join(" ", reci.getCStat(), reci.getXMotivo(), reci.getNRec(), reci.getProtCTe().get(0).getVersao()));
        assertEquals(CHAVE + " 100 Autorizado o uso do CT-e 135170000000001 2017-01-01T10:00:05-02:00 CTe135170000000001 2 SP-CTe-1",
                String.join(" ", prot.getChCTe(), prot.getCStat(), prot.getXMotivo(), prot.getNProt(), prot.getDhRecbto(), prot.getId(), prot.getTpAmb(), prot.getVerAplic()));
        assertArrayEquals(new byte[] {1, 2, 3}, prot.getDigVal());

        // As the query service leaves it: namespaces folded into the cte one, so the signatures are not bound.
        TRetConsSitCTe sit = XmlCte.unmarshal(contexto(TRetConsSitCTe.class), "<retConsSitCTe xmlns=\"" + CTE + "\" versao=\"3.00\">"
                + "<tpAmb>2</tpAmb><verAplic>SP-CTe-1</verAplic><cStat>101</cStat><xMotivo>Cancelamento homologado</xMotivo><cUF>35</cUF>"
                + PROT.replace("</protCTe>", "<Signature><SignedInfo/></Signature></protCTe>")
                + "<procEventoCTe versao=\"3.00\"><eventoCTe versao=\"3.00\"><infEvento Id=\"ID110111" + CHAVE + "01\"><cOrgao>35</cOrgao></infEvento></eventoCTe>"
                + "<retEventoCTe versao=\"3.00\"><infEvento Id=\"ID135170000000002\"><tpAmb>2</tpAmb><verAplic>SP-CTe-1</verAplic><cOrgao>35</cOrgao>"
                + "<cStat>135</cStat><xMotivo>Evento registrado</xMotivo><chCTe>" + CHAVE + "</chCTe><tpEvento>110111</tpEvento>"
                + "<xEvento>Cancelamento</xEvento><nSeqEvento>1</nSeqEvento><dhRegEvento>2017-01-01T10:00:05-02:00</dhRegEvento>"
                + "<nProt>135170000000002</nProt></infEvento></retEventoCTe></procEventoCTe></retConsSitCTe>");
        assertEquals("101 Cancelamento homologado 2 3.00 100 135170000000001 CTe135170000000001", String.join(" ", sit.getCStat(), sit.getXMotivo(),
                sit.getTpAmb(), sit.getProtCTe().getVersao(), sit.getProtCTe().getInfProt().getCStat(), sit.getProtCTe().getInfProt().getNProt(),
                sit.getProtCTe().getInfProt().getId()));
        TRetEvento ev = sit.getProcEventoCTe().get(0).getRetEventoCTe();
        assertEquals("3.00 ID135170000000002 2 SP-CTe-1 35 135 Evento registrado " + CHAVE + " 110111 Cancelamento 1 2017-01-01T10:00:05-02:00 135170000000002",
                String.join(" ", ev.getVersao(), ev.getInfEvento().getId(), ev.getInfEvento().getTpAmb(), ev.getInfEvento().getVerAplic(),
                        ev.getInfEvento().getCOrgao(), ev.getInfEvento().getCStat(), ev.getInfEvento().getXMotivo(), ev.getInfEvento().getChCTe(),
                        ev.getInfEvento().getTpEvento(), ev.getInfEvento().getXEvento(), ev.getInfEvento().getNSeqEvento(),
                        ev.getInfEvento().getDhRegEvento(), ev.getInfEvento().getNProt()));

        TRetConsStatServ stat = XmlCte.unmarshal(contexto(TRetConsStatServ.class), "<retConsStatServCte xmlns=\"" + CTE + "\" versao=\"3.00\">"
                + "<tpAmb>2</tpAmb><verAplic>SP-CTe-1</verAplic><cStat>107</cStat><xMotivo>Servico em Operacao</xMotivo><cUF>35</cUF>"
                + "<dhRecbto>2017-01-01T10:00:00-02:00</dhRecbto><tMed>1</tMed></retConsStatServCte>");
        assertEquals("107 Servico em Operacao", stat.getCStat() + " " + stat.getXMotivo());
    }

    private static JAXBContext contexto(Class<?> tipo) throws Exception {
        return JAXBContext.newInstance(tipo.getPackage().getName());
    }
}
