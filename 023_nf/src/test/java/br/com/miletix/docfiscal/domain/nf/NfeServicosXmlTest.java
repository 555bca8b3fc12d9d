package br.com.miletix.docfiscal.domain.nf;

import static br.com.miletix.docfiscal.domain.nf.XmlTeste.NFE;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.acertarNamespaces;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.assinaturaValida;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.assinar;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.dom;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.el;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.filhos;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.gravar;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.ler;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.lista;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TConsCad;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TRetConsCad;
import br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.TUfCons;
import br.com.miletix.docfiscal.domain.nf.consrec.TConsReciNFe;
import br.com.miletix.docfiscal.domain.nf.conssit.TConsSitNFe;
import br.com.miletix.docfiscal.domain.nf.conssit.TRetConsSitNFe;
import br.com.miletix.docfiscal.domain.nf.consstat.TConsStatServ;
import br.com.miletix.docfiscal.domain.nf.consstat.TRetConsStatServ;
import br.com.miletix.docfiscal.domain.nf.envi.TRetEnviNFe;
import br.com.miletix.docfiscal.domain.nf.inut.TInutNFe;
import br.com.miletix.docfiscal.domain.nf.inut.TProcInutNFe;
import br.com.miletix.docfiscal.domain.nf.inut.TRetInutNFe;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Consultas, inutilizacao e cadastro: os pedidos saem na ordem do leiaute e
 * os retornos preenchem os campos que o servico le.
 */
class NfeServicosXmlTest {

    private static final String NS = " xmlns=\"" + NFE + "\"";

    @Test
    void pedidosSaemNaOrdemDoLeiaute() throws Exception {
        TConsReciNFe rec = new TConsReciNFe();
        rec.setNRec("351000000000001");
        rec.setTpAmb("2");
        rec.setVersao("4.00");
        Document d = dom(gravar(TConsReciNFe.class, new br.com.miletix.docfiscal.domain.nf.consrec.ObjectFactory().createConsReciNFe(rec)));
        assertEquals(lista("tpAmb", "nRec"), filhos(d.getDocumentElement()));

        TConsSitNFe sit = new TConsSitNFe();
        sit.setChNFe("35240512345678000199550010000001231000000011");
        sit.setXServ("CONSULTAR");
        sit.setTpAmb("2");
        d = dom(gravar(TConsSitNFe.class, new br.com.miletix.docfiscal.domain.nf.conssit.ObjectFactory().createConsSitNFe(sit)));
        assertEquals(lista("tpAmb", "xServ", "chNFe"), filhos(d.getDocumentElement()));

        TConsStatServ stat = new TConsStatServ();
        stat.setXServ("STATUS");
        stat.setCUF("35");
        stat.setTpAmb("2");
        d = dom(gravar(TConsStatServ.class, new br.com.miletix.docfiscal.domain.nf.consstat.ObjectFactory().createConsStatServ(stat)));
        assertEquals(lista("tpAmb", "cUF", "xServ"), filhos(d.getDocumentElement()));

        TConsCad cad = new TConsCad();
        cad.setVersao("2.00");
        TConsCad.InfCons infCons = new TConsCad.InfCons();
        infCons.setCNPJ("12345678000199");
        infCons.setUF(TUfCons.fromValue("MT"));
        infCons.setXServ("CONS-CAD");
        cad.setInfCons(infCons);
        d = dom(gravar(TConsCad.class, new br.com.miletix.docfiscal.domain.nf.conscadcontribuinte.ObjectFactory().createConsCad(cad)));
        assertEquals("ConsCad", d.getDocumentElement().getLocalName());
        assertEquals(lista("xServ", "UF", "CNPJ"), filhos(el(d, "infCons")));
        assertEquals("MT", el(d, "UF").getTextContent());
    }

    @Test
    void inutilizacaoAssinadaVaiInteiraParaOProc() throws Exception {
        TInutNFe.InfInut inf = new TInutNFe.InfInut();
        inf.setXJust("Numeracao pulada por falha no sistema");
        inf.setNNFFin("20");
        inf.setNNFIni("10");
        inf.setSerie("1");
        inf.setMod("55");
        inf.setCNPJ("12345678000199");
        inf.setAno("24");
        inf.setCUF("35");
        inf.setXServ("INUTILIZAR");
        inf.setTpAmb("2");
        inf.setId("ID35241234567800019955001000000010000000020");
        TInutNFe inut = new TInutNFe();
        inut.setInfInut(inf);
        inut.setVersao("4.00");
        br.com.miletix.docfiscal.domain.nf.inut.ObjectFactory f = new br.com.miletix.docfiscal.domain.nf.inut.ObjectFactory();
        String xml = gravar(f.getClass(), f.createInutNFe(inut));
        assertEquals(lista("tpAmb", "xServ", "cUF", "ano", "CNPJ", "mod", "serie", "nNFIni", "nNFFin", "xJust"), filhos(el(dom(xml), "infInut")));

        // Assinado depois dos mesmos acertos de namespace, como o servico faz antes de assinar.
        TInutNFe lida = (TInutNFe) ler(f.getClass(), assinar(acertarNamespaces(xml), "infInut"));
        TRetInutNFe ret = (TRetInutNFe) ler(f.getClass(), "<retInutNFe" + NS + " versao=\"4.00\"><infInut><tpAmb>2</tpAmb>"
                + "<verAplic>SP_NFE</verAplic><cStat>102</cStat><xMotivo>Inutilizacao homologada</xMotivo><cUF>35</cUF>"
                + "<ano>24</ano><CNPJ>12345678000199</CNPJ><mod>55</mod><serie>1</serie><nNFIni>10</nNFIni><nNFFin>20</nNFFin>"
                + "<dhRecbto>2024-05-10T14:33:00-03:00</dhRecbto><nProt>135240000000002</nProt></infInut></retInutNFe>");
        assertEquals("102", ret.getInfInut().getCStat());
        assertEquals("135240000000002", ret.getInfInut().getNProt());
        assertEquals("2024-05-10T14:33:00-03:00", ret.getInfInut().getDhRecbto());
        assertEquals("2", ret.getInfInut().getTpAmb());

        // Como em NfeInutilizacaoService.atualizarStatusInutilizacao.
        TProcInutNFe proc = new TProcInutNFe();
        proc.setInutNFe(lida);
        proc.setRetInutNFe(ret);
        proc.setVersao(lida.getVersao());
        String procXml = acertarNamespaces(gravar(f.getClass(), new JAXBElement<TProcInutNFe>(new QName("ProcInutNFe"), TProcInutNFe.class, proc)));
        assertEquals(lista("inutNFe", "retInutNFe"), filhos(dom(procXml).getDocumentElement()));
        assertTrue(assinaturaValida(procXml, "infInut"), procXml);
    }

    @Test
    void retornosPreenchemOsCamposLidos() throws Exception {
        TRetEnviNFe env = (TRetEnviNFe) ler(TRetEnviNFe.class, "<retEnviNFe" + NS + " versao=\"4.00\"><tpAmb>2</tpAmb>"
                + "<verAplic>SP_NFE</verAplic><cStat>103</cStat><xMotivo>Lote recebido com sucesso</xMotivo><cUF>35</cUF>"
                + "<dhRecbto>2024-05-10T14:32:30-03:00</dhRecbto><infRec><nRec>351000000000001</nRec><tMed>1</tMed></infRec></retEnviNFe>");
        assertEquals("103", env.getCStat());
        assertEquals("351000000000001", env.getInfRec().getNRec());
        assertEquals("2024-05-10T14:32:30-03:00", env.getDhRecbto());

        TRetConsStatServ stat = (TRetConsStatServ) ler(TRetConsStatServ.class, "<retConsStatServ" + NS + " versao=\"4.00\">"
                + "<tpAmb>2</tpAmb><verAplic>SP_NFE</verAplic><cStat>107</cStat><xMotivo>Servico em Operacao</xMotivo>"
                + "<cUF>35</cUF><dhRecbto>2024-05-10T14:32:30-03:00</dhRecbto><tMed>1</tMed></retConsStatServ>");
        assertEquals("107", stat.getCStat());
        assertEquals("Servico em Operacao", stat.getXMotivo());

        String sitXml = "<retConsSitNFe" + NS + " versao=\"4.00\"><tpAmb>2</tpAmb><verAplic>SP_NFE</verAplic><cStat>101</cStat>"
                + "<xMotivo>Cancelamento homologado</xMotivo><cUF>35</cUF><dhRecbto>2024-05-11T10:00:00-03:00</dhRecbto>"
                + "<chNFe>35240512345678000199550010000001231000000011</chNFe><protNFe versao=\"4.00\"><infProt>"
                + "<tpAmb>2</tpAmb><verAplic>SP_NFE</verAplic><chNFe>35240512345678000199550010000001231000000011</chNFe>"
                + "<dhRecbto>2024-05-10T14:33:00-03:00</dhRecbto><nProt>135240000000001</nProt><digVal>AQID</digVal>"
                + "<cStat>100</cStat><xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe>"
                + "<procEventoNFe versao=\"1.00\"><evento versao=\"1.00\"><infEvento Id=\"ID1101113524051234567800019955001000000123100000001101\">"
                + "<cOrgao>35</cOrgao><tpAmb>2</tpAmb><tpEvento>110111</tpEvento></infEvento></evento><retEvento versao=\"1.00\">"
                + "<infEvento><tpAmb>2</tpAmb><verAplic>SP_NFE</verAplic><cOrgao>35</cOrgao><cStat>135</cStat>"
                + "<xMotivo>Evento registrado</xMotivo><chNFe>35240512345678000199550010000001231000000011</chNFe>"
                + "<tpEvento>110111</tpEvento><nSeqEvento>1</nSeqEvento><dhRegEvento>2024-05-11T10:00:00-03:00</dhRegEvento>"
                + "<nProt>135240000000009</nProt></infEvento></retEvento></procEventoNFe></retConsSitNFe>";
        TRetConsSitNFe sit = (TRetConsSitNFe) ler(TRetConsSitNFe.class, sitXml);
        assertEquals("101", sit.getCStat());
        assertEquals("100", sit.getProtNFe().getInfProt().getCStat());
        assertEquals(10, sit.getProtNFe().getInfProt().getDhRecbto().getDay());
        assertEquals("ID1101113524051234567800019955001000000123100000001101", sit.getProcEventoNFe().get(0).getEvento().getInfEvento().getId());
        assertEquals("135240000000009", sit.getProcEventoNFe().get(0).getRetEvento().getInfEvento().getNProt());
        assertEquals("110111", sit.getProcEventoNFe().get(0).getRetEvento().getInfEvento().getTpEvento());
        // A consulta por chave devolve ao ERP o retorno gravado de novo: ele sai inteiro.
        Document d = dom(gravar(TRetConsSitNFe.class, new br.com.miletix.docfiscal.domain.nf.conssit.ObjectFactory().createRetConsSitNFe(sit)));
        assertEquals(lista("tpAmb", "verAplic", "cStat", "xMotivo", "cUF", "dhRecbto", "chNFe", "protNFe", "procEventoNFe"), filhos(d.getDocumentElement()));
        assertEquals(lista("cOrgao", "tpAmb", "tpEvento"), filhos(el(d, "infEvento")));

        TRetConsCad cad = (TRetConsCad) ler(TRetConsCad.class, "<retConsCad" + NS + " versao=\"2.00\"><infCons>"
                + "<verAplic>MT</verAplic><cStat>111</cStat><xMotivo>Consulta cadastro com uma ocorrencia</xMotivo><UF>MT</UF>"
                + "<CNPJ>12345678000199</CNPJ><dhCons>2024-05-10T14:32:30-04:00</dhCons><cUF>51</cUF><infCad><IE>131234567</IE>"
                + "<CNPJ>12345678000199</CNPJ><UF>MT</UF><cSit>1</cSit><indCredNFe>1</indCredNFe><indCredCTe>4</indCredCTe>"
                + "<xNome>EMPRESA TESTE</xNome><dIniAtiv>2001-01-01</dIniAtiv><ender><xLgr>RUA B</xLgr><nro>10</nro>"
                + "<cMun>5103403</cMun><xMun>CUIABA</xMun><CEP>78000000</CEP></ender></infCad></infCons></retConsCad>");
        assertEquals("111", cad.getInfCons().getCStat());
        assertEquals(TUf.MT, cad.getInfCons().getUF());
        assertEquals("51", cad.getInfCons().getCUF());
        assertEquals("131234567", cad.getInfCons().getInfCad().get(0).getIE());
        assertEquals(TUf.MT, cad.getInfCons().getInfCad().get(0).getUF());
        assertEquals("1", cad.getInfCons().getInfCad().get(0).getCSit());
        assertEquals("2001-01-01", cad.getInfCons().getInfCad().get(0).getDIniAtiv());
        assertEquals("78000000", cad.getInfCons().getInfCad().get(0).getEnder().getCEP());
    }

}
