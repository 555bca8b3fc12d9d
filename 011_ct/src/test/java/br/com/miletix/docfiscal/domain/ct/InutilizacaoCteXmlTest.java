package br.com.miletix.docfiscal.domain.ct;

import static br.com.miletix.docfiscal.domain.ct.XmlCte.CTE;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.filhos;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.nomes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import br.com.miletix.docfiscal.domain.ct.inut.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.inut.TInutCTe;
import br.com.miletix.docfiscal.domain.ct.inut.TProcInutCTe;
import br.com.miletix.docfiscal.domain.ct.inut.TRetInutCTe;

class InutilizacaoCteXmlTest {

    @Test
    void pedidoSaiNoLayoutERespostaEPedidoAssinadoVaoInteirosAoProcInutCTe() throws Exception {
        JAXBContext ctx = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
        TInutCTe inut = new TInutCTe();
        inut.setVersao("3.00");
        inut.setInfInut(new TInutCTe.InfInut());
        TInutCTe.InfInut inf = inut.getInfInut();
        inf.setXServ("INUTILIZAR");
        inf.setId("ID351234567800019957001000000010000000020");
        inf.setXJust("Numeracao pulada por falha no sistema");
        inf.setMod("57");
        inf.setTpAmb("2");
        inf.setSerie("1");
        inf.setNCTIni("10");
        inf.setNCTFin("20");
        inf.setCUF("35");
        inf.setCNPJ("12345678000199");
        inf.setAno((short) 17);
        String xml = XmlCte.marshal(ctx, new ObjectFactory().createInutCTe(inut));

        Document doc = XmlCte.parse(xml);
        assertEquals(CTE + " inutCTe 3.00", doc.getDocumentElement().getNamespaceURI() + " "
                + doc.getDocumentElement().getLocalName() + " " + doc.getDocumentElement().getAttribute("versao"));
        Element infInut = XmlCte.elemento(doc, "infInut");
        assertEquals("ID351234567800019957001000000010000000020", infInut.getAttribute("Id"));
        assertEquals(nomes("tpAmb", "xServ", "cUF", "ano", "CNPJ", "mod", "serie", "nCTIni", "nCTFin", "xJust"), filhos(infInut));
        assertEquals("17", XmlCte.elemento(doc, "ano").getTextContent());

        TRetInutCTe ret = XmlCte.unmarshal(ctx, "<retInutCTe xmlns=\"" + CTE + "\" versao=\"3.00\"><infInut Id=\"ID135170000000003\">"
                + "<tpAmb>2</tpAmb><verAplic>SP-CTe-1</verAplic><cStat>102</cStat><xMotivo>Inutilizacao de numero homologado</xMotivo>"
                + "<cUF>35</cUF><ano>17</ano><CNPJ>12345678000199</CNPJ><mod>57</mod><serie>1</serie><nCTIni>10</nCTIni>"
                + "<nCTFin>20</nCTFin><dhRecbto>2017-01-01T10:00:05-02:00</dhRecbto><nProt>135170000000003</nProt></infInut></retInutCTe>");
        TRetInutCTe.InfInut r = ret.getInfInut();
        assertEquals("102 Inutilizacao de numero homologado 2017-01-01T10:00:05-02:00 135170000000003 2",
                String.join(" ", r.getCStat(), r.getXMotivo(), r.getDhRecbto(), r.getNProt(), r.getTpAmb()));

        TInutCTe lido = XmlCte.unmarshal(ctx, XmlCte.assinar(XmlCte.limpar(xml), "infInut"));
        TProcInutCTe proc = new TProcInutCTe();
        proc.setInutCTe(lido);
        proc.setRetInutCTe(ret);
        proc.setVersao(lido.getVersao());
        String procXml = XmlCte.limpar(XmlCte.marshal(ctx, new JAXBElement<TProcInutCTe>(new QName("procInutCTe"), TProcInutCTe.class, proc)));

        assertTrue(XmlCte.assinaturasValidas(procXml, "infInut"));
        doc = XmlCte.parse(procXml);
        assertEquals(nomes("inutCTe", "retInutCTe"), filhos(doc.getDocumentElement()));
        assertEquals(nomes("infInut", "Signature"), filhos(XmlCte.elemento(doc, "inutCTe")));
        assertEquals(nomes("tpAmb", "verAplic", "cStat", "xMotivo", "cUF", "ano", "CNPJ", "mod", "serie", "nCTIni", "nCTFin", "dhRecbto", "nProt"),
                filhos((Element) doc.getElementsByTagNameNS(CTE, "infInut").item(1)));
    }
}
