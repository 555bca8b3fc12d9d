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
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.consrec.TNfeProc;
import br.com.miletix.docfiscal.domain.nf.consrec.TRetConsReciNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TEnderEmi;
import br.com.miletix.docfiscal.domain.nf.envi.TEnviNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe.InfNFe.Det.Imposto;

import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Emissao: o lote enviado sai com os nomes, a ordem e o namespace do leiaute 4.00, e a NF-e
 * assinada, lida de volta do disco, vai para o nfeProc com a assinatura ainda valida.
 */
class NfeXmlTest {

    @Test
    void loteComUmaNFeSaiNaOrdemDoLeiaute() throws Exception {
        br.com.miletix.docfiscal.domain.nf.envi.ObjectFactory f = new br.com.miletix.docfiscal.domain.nf.envi.ObjectFactory();
        InfNFe inf = new InfNFe();
        inf.setVersao("4.00");
        inf.setId("NFe35240512345678000199550010000001231000000011");
        // Preenchidos fora da ordem do leiaute, de proposito.
        inf.setPag(new InfNFe.Pag());
        inf.setTotal(new InfNFe.Total());
        inf.setDest(new InfNFe.Dest());
        inf.getDest().setCPF("12345678909");
        inf.getDest().setIndIEDest("9");
        InfNFe.Ide ide = new InfNFe.Ide();
        ide.setTpNF("1");
        ide.setNNF("123");
        ide.setCUF("35");
        ide.getNFref().add(new InfNFe.Ide.NFref());
        ide.getNFref().get(0).setRefNFe("35240512345678000199550010000001221000000010");
        inf.setIde(ide);
        inf.setEmit(new InfNFe.Emit());
        inf.getEmit().setEnderEmit(new TEnderEmi());
        inf.getEmit().getEnderEmit().setUF(TUf.SP);
        inf.getEmit().setCRT("3");
        inf.getEmit().setCNPJ("12345678000199");
        Det det = new Det();
        det.setNItem("1");
        det.setProd(new Det.Prod());
        det.getProd().setCProd("77");
        det.setImposto(new Imposto());
        Imposto.ICMS icms = new Imposto.ICMS();
        icms.setICMS00(new Imposto.ICMS.ICMS00());
        icms.getICMS00().setOrig("0");
        icms.getICMS00().setCST("00");
        Imposto.PIS pis = new Imposto.PIS();
        pis.setPISNT(new Imposto.PIS.PISNT());
        pis.getPISNT().setCST("07");
        det.getImposto().getContent().add(f.createTNFeInfNFeDetImpostoVTotTrib("1.00"));
        det.getImposto().getContent().add(f.createTNFeInfNFeDetImpostoICMS(icms));
        det.getImposto().getContent().add(f.createTNFeInfNFeDetImpostoPIS(pis));
        inf.getDet().add(det);
        TNFe nfe = new TNFe();
        nfe.setInfNFe(inf);
        TEnviNFe lote = new TEnviNFe();
        lote.setVersao("4.00");
        lote.setIdLote("1");
        lote.setIndSinc("0");
        lote.getNFe().add(nfe);

        Document d = dom(gravar(f.getClass(), f.createEnviNFe(lote)));

        assertEquals(NFE, d.getDocumentElement().getNamespaceURI());
        assertEquals("4.00", d.getDocumentElement().getAttribute("versao"));
        assertEquals(lista("idLote", "indSinc", "NFe"), filhos(d.getDocumentElement()));
        assertEquals(lista("ide", "emit", "dest", "det", "total", "pag"), filhos(el(d, "infNFe")));
        assertEquals("NFe35240512345678000199550010000001231000000011", el(d, "infNFe").getAttribute("Id"));
        assertEquals(lista("cUF", "nNF", "tpNF", "NFref"), filhos(el(d, "ide")));
        assertEquals(lista("CNPJ", "enderEmit", "CRT"), filhos(el(d, "emit")));
        assertEquals("SP", el(d, "UF").getTextContent());
        assertEquals(lista("CPF", "indIEDest"), filhos(el(d, "dest")));
        assertEquals("1", el(d, "det").getAttribute("nItem"));
        assertEquals(lista("vTotTrib", "ICMS", "PIS"), filhos(el(d, "imposto")));
        assertEquals(lista("orig", "CST"), filhos(el(d, "ICMS00")));
    }

    @Test
    void nfeAssinadaLidaDeVoltaVaiInteiraParaONfeProc() throws Exception {
        String nfe = "<NFe xmlns=\"" + NFE + "\"><infNFe versao=\"4.00\" Id=\"NFe35240512345678000199550010000001231000000011\">"
                + "<ide><cUF>35</cUF><natOp>VENDA &amp; REMESSA</natOp><mod>55</mod><nNF>123</nNF>"
                + "<dhEmi>2024-05-10T14:32:00-03:00</dhEmi><tpNF>1</tpNF><tpEmis>1</tpEmis><indFinal>1</indFinal></ide>"
                + "<emit><CNPJ>12345678000199</CNPJ><enderEmit><xLgr>Rua A</xLgr><UF>SP</UF></enderEmit><CRT>3</CRT></emit>"
                + "<dest><CPF>12345678909</CPF><indIEDest>9</indIEDest></dest>"
                + "<det nItem=\"1\"><prod><cProd>77</cProd><xProd>Item</xProd></prod><imposto><vTotTrib>1.00</vTotTrib></imposto></det>"
                + "<det nItem=\"2\"><prod><cProd>78</cProd></prod><imposto><vTotTrib>2.00</vTotTrib></imposto></det>"
                + "<total><ICMSTot><vNF>30.00</vNF></ICMSTot></total><transp><modFrete>9</modFrete></transp>"
                + "<cobr><fat><nFat>1</nFat></fat><dup><nDup>001</nDup><dVenc>2024-06-10</dVenc><vDup>30.00</vDup></dup></cobr>"
                + "<pag><detPag><tPag>01</tPag><vPag>30.00</vPag></detPag></pag><infAdic><infCpl>obs</infCpl></infAdic>"
                + "</infNFe></NFe>";
        String assinada = assinar(nfe, "infNFe");
        Matcher digest = Pattern.compile("DigestValue>([^<]+)<").matcher(assinada);
        assertTrue(digest.find());
        Class<?> fabrica = br.com.miletix.docfiscal.domain.nf.consrec.ObjectFactory.class;

        br.com.miletix.docfiscal.domain.nf.consrec.TNFe lida = (br.com.miletix.docfiscal.domain.nf.consrec.TNFe) ler(fabrica, assinada);
        TRetConsReciNFe ret = (TRetConsReciNFe) ler(fabrica, "<retConsReciNFe xmlns=\"" + NFE + "\" versao=\"4.00\">"
                + "<tpAmb>2</tpAmb><verAplic>SP_NFE</verAplic><nRec>351000000000001</nRec><cStat>104</cStat>"
                + "<xMotivo>Lote processado</xMotivo><cUF>35</cUF><dhRecbto>2024-05-10T14:33:00-03:00</dhRecbto>"
                + "<protNFe versao=\"4.00\"><infProt Id=\"ID135240000000001\"><tpAmb>2</tpAmb><verAplic>SP_NFE</verAplic>"
                + "<chNFe>35240512345678000199550010000001231000000011</chNFe><dhRecbto>2024-05-10T14:33:00-03:00</dhRecbto>"
                + "<nProt>135240000000001</nProt><digVal>" + digest.group(1) + "</digVal><cStat>100</cStat>"
                + "<xMotivo>Autorizado o uso da NF-e</xMotivo></infProt></protNFe></retConsReciNFe>");

        assertEquals("123", lida.getInfNFe().getIde().getNNF());
        assertEquals("1", lida.getInfNFe().getIde().getTpNF());
        assertEquals(TUf.SP, lida.getInfNFe().getEmit().getEnderEmit().getUF());
        assertEquals("12345678909", lida.getInfNFe().getDest().getCPF());
        assertEquals("2", lida.getInfNFe().getDet().get(1).getNItem());
        assertEquals("78", lida.getInfNFe().getDet().get(1).getProd().getCProd());
        assertEquals("2024-06-10", lida.getInfNFe().getCobr().getDup().get(0).getDVenc());
        assertEquals("104", ret.getCStat());
        assertEquals("351000000000001", ret.getNRec());
        assertEquals("100", ret.getProtNFe().get(0).getInfProt().getCStat());
        assertEquals("135240000000001", ret.getProtNFe().get(0).getInfProt().getNProt());
        assertArrayEquals(Base64.getDecoder().decode(digest.group(1)), ret.getProtNFe().get(0).getInfProt().getDigVal());

        // Como em ServicoDeConsultaDeLote.salvarXmlAutorizado.
        lida.getSignature().getSignedInfo().getReference().setDigestValue(ret.getProtNFe().get(0).getInfProt().getDigVal());
        TNfeProc proc = new TNfeProc();
        proc.setNFe(lida);
        proc.setProtNFe(ret.getProtNFe().get(0));
        proc.setVersao(ret.getProtNFe().get(0).getVersao());
        String procXml = acertarNamespaces(gravar(fabrica, new JAXBElement<TNfeProc>(new QName(NFE, "nfeProc"), TNfeProc.class, proc)));

        Document d = dom(procXml);
        assertEquals(lista("NFe", "protNFe"), filhos(d.getDocumentElement()));
        assertEquals(lista("infNFe", "Signature"), filhos(el(d, "NFe")));
        assertEquals("ID135240000000001", el(d, "infProt").getAttribute("Id"));
        assertTrue(assinaturaValida(procXml, "infNFe"), procXml);
    }

}
