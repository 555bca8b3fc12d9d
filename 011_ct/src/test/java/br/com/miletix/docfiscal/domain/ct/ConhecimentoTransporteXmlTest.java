package br.com.miletix.docfiscal.domain.ct;

import static br.com.miletix.docfiscal.domain.ct.XmlCte.CTE;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.filhos;
import static br.com.miletix.docfiscal.domain.ct.XmlCte.nomes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Base64;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.basic.TUfSemEx;
import br.com.miletix.docfiscal.domain.ct.cons.reci.CteProc;
import br.com.miletix.docfiscal.domain.ct.cons.reci.TProtCTe;
import br.com.miletix.docfiscal.domain.ct.envi.ObjectFactory;
import br.com.miletix.docfiscal.domain.ct.envi.Rodo;
import br.com.miletix.docfiscal.domain.ct.envi.TCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TEndeEmi;
import br.com.miletix.docfiscal.domain.ct.envi.TEnviCTe;
import br.com.miletix.docfiscal.domain.ct.envi.TImp;

class ConhecimentoTransporteXmlTest {

    private static final String ID = "CTe35170112345678000199570010000000011000000015";

    @Test
    void loteComUmCteSaiNaOrdemENosNomesDoLayoutComORodoviarioNoModal() throws Exception {
        JAXBContext context = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
        Document doc = XmlCte.parse(XmlCte.marshal(context, new ObjectFactory().createEnviCTe(lote(context))));

        Element envi = doc.getDocumentElement();
        assertEquals(CTE + " enviCTe 3.00", envi.getNamespaceURI() + " " + envi.getLocalName() + " " + envi.getAttribute("versao"));
        assertEquals(nomes("idLote", "CTe"), filhos(envi));
        Element infCte = XmlCte.elemento(doc, "infCte");
        assertEquals(CTE, infCte.getNamespaceURI());
        assertEquals(ID, infCte.getAttribute("Id"));
        assertEquals(nomes("ide", "emit", "vPrest", "imp", "infCTeNorm", "infRespTec"), filhos(infCte));
        assertEquals(nomes("cUF", "cCT", "CFOP", "nCT", "UFEnv", "UFIni", "UFFim", "toma3"), filhos(XmlCte.elemento(doc, "ide")));
        assertEquals("SP", XmlCte.elemento(doc, "UFIni").getTextContent());
        assertEquals(nomes("CNPJ", "IE", "xNome", "enderEmit"), filhos(XmlCte.elemento(doc, "emit")));
        assertEquals(nomes("xLgr", "xMun", "UF"), filhos(XmlCte.elemento(doc, "enderEmit")));
        assertEquals(nomes("ICMS00"), filhos(XmlCte.elemento(doc, "ICMS")));
        assertEquals(nomes("CST", "vBC", "pICMS", "vICMS"), filhos(XmlCte.elemento(doc, "ICMS00")));
        assertEquals(nomes("infCarga", "infDoc", "infModal"), filhos(XmlCte.elemento(doc, "infCTeNorm")));
        assertEquals(nomes("vCarga", "proPred", "infQ"), filhos(XmlCte.elemento(doc, "infCarga")));
        assertEquals(nomes("CNPJ", "xContato", "email", "fone", "idCSRT", "hashCSRT"), filhos(XmlCte.elemento(doc, "infRespTec")));
        Element rodo = XmlCte.elemento(doc, "rodo");
        assertEquals(CTE + " 3.00 12345678", rodo.getNamespaceURI() + " "
                + ((Element) rodo.getParentNode()).getAttribute("versaoModal") + " " + rodo.getTextContent());

        // The validator reads the modal back from the free element.
        TCTe cte = lote(context).getCTe().get(0);
        Rodo lido = (Rodo) context.createUnmarshaller().unmarshal(cte.getInfCte().getInfCTeNorm().getInfModal().getAny());
        assertEquals("12345678", lido.getRNTRC());
    }

    @Test
    void cteAssinadoLidoDeVoltaSegueValidoNoArquivoENoCteProc() throws Exception {
        JAXBContext envi = JAXBContext.newInstance(ObjectFactory.class.getPackage().getName());
        String assinado = XmlCte.assinar(XmlCte.limpar(XmlCte.marshal(envi, new ObjectFactory().createEnviCTe(lote(envi)))), "infCte");
        assertTrue(XmlCte.assinaturasValidas(assinado, "infCte"));

        // Batch read back from the signed text, each CT-e written alone to the signed file.
        TEnviCTe lido = XmlCte.unmarshal(envi, assinado);
        String arquivo = XmlCte.limpar(XmlCte.marshal(envi, new ObjectFactory().createCTe(lido.getCTe().get(0))));
        assertTrue(XmlCte.assinaturasValidas(arquivo, "infCte"));

        // The signed file read back and put into cteProc with the protocol.
        JAXBContext reci = JAXBContext.newInstance(CteProc.class.getPackage().getName());
        br.com.miletix.docfiscal.domain.ct.cons.reci.TCTe tcte = XmlCte.unmarshal(reci, arquivo);
        byte[] digest = tcte.getSignature().getSignedInfo().getReference().getDigestValue();
        TProtCTe prot = new TProtCTe();
        prot.setVersao("3.00");
        prot.setInfProt(new TProtCTe.InfProt());
        prot.getInfProt().setChCTe(ID.substring(3));
        prot.getInfProt().setNProt("135170000000001");
        prot.getInfProt().setCStat("100");
        prot.getInfProt().setDigVal(digest);
        tcte.getSignature().getSignedInfo().getReference().setDigestValue(prot.getInfProt().getDigVal());
        CteProc proc = new CteProc();
        proc.setCTe(tcte);
        proc.setProtCTe(prot);
        proc.setVersao(prot.getVersao());
        String procXml = XmlCte.limpar(XmlCte.marshal(reci, new JAXBElement<CteProc>(new QName(CTE, "cteProc"), CteProc.class, proc)));

        assertTrue(XmlCte.assinaturasValidas(procXml, "infCte"));
        Document doc = XmlCte.parse(procXml);
        assertEquals(nomes("CTe", "protCTe"), filhos(doc.getDocumentElement()));
        assertEquals(nomes("infCte", "infCTeSupl", "Signature"), filhos(XmlCte.elemento(doc, "CTe")));
        assertEquals(nomes("SignedInfo", "SignatureValue", "KeyInfo"), filhos(XmlCte.elemento(doc, "Signature")));
        assertEquals(Base64.getEncoder().encodeToString(XmlCte.certificado().getEncoded()),
                XmlCte.elemento(doc, "X509Certificate").getTextContent().replaceAll("\\s", ""));
        assertEquals(nomes("chCTe", "nProt", "digVal", "cStat"), filhos(XmlCte.elemento(doc, "infProt")));
    }

    private static TEnviCTe lote(JAXBContext context) throws Exception {
        TCTe cte = new TCTe();
        TCTe.InfCte inf = new TCTe.InfCte();
        inf.setId(ID);
        inf.setVersao("3.00");
        TCTe.InfCte.Ide ide = new TCTe.InfCte.Ide();
        ide.setCUF("35");
        ide.setCCT("00000001");
        ide.setCFOP("5353");
        ide.setNCT("1");
        ide.setUFEnv(TUf.SP);
        ide.setUFIni(TUf.SP);
        ide.setUFFim(TUf.RJ);
        ide.setToma3(new TCTe.InfCte.Ide.Toma3());
        ide.getToma3().setToma("0");
        inf.setIde(ide);
        TCTe.InfCte.Emit emit = new TCTe.InfCte.Emit();
        emit.setXNome("Transportes & Cia");
        emit.setIE("123456789");
        emit.setCNPJ("12345678000199");
        emit.setEnderEmit(new TEndeEmi());
        emit.getEnderEmit().setUF(TUfSemEx.SP);
        emit.getEnderEmit().setXMun("SAO PAULO");
        emit.getEnderEmit().setXLgr("RUA A");
        inf.setEmit(emit);
        inf.setVPrest(new TCTe.InfCte.VPrest());
        inf.getVPrest().setVTPrest("100.00");
        inf.setImp(new TCTe.InfCte.Imp());
        inf.getImp().setICMS(new TImp());
        inf.getImp().getICMS().setICMS00(new TImp.ICMS00());
        inf.getImp().getICMS().getICMS00().setVICMS("12.00");
        inf.getImp().getICMS().getICMS00().setCST("00");
        inf.getImp().getICMS().getICMS00().setPICMS("12.00");
        inf.getImp().getICMS().getICMS00().setVBC("100.00");
        TCTe.InfCte.InfCTeNorm norm = new TCTe.InfCte.InfCTeNorm();
        norm.setInfCarga(new TCTe.InfCte.InfCTeNorm.InfCarga());
        norm.getInfCarga().setProPred("DIVERSOS");
        norm.getInfCarga().setVCarga("1000.00");
        TCTe.InfCte.InfCTeNorm.InfCarga.InfQ q = new TCTe.InfCte.InfCTeNorm.InfCarga.InfQ();
        q.setQCarga("1.0000");
        norm.getInfCarga().getInfQ().add(q);
        norm.setInfDoc(new TCTe.InfCte.InfCTeNorm.InfDoc());
        TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe nfe = new TCTe.InfCte.InfCTeNorm.InfDoc.InfNFe();
        nfe.setChave("35170112345678000199550010000000011000000010");
        norm.getInfDoc().getInfNFe().add(nfe);
        norm.setInfModal(new TCTe.InfCte.InfCTeNorm.InfModal());
        norm.getInfModal().setVersaoModal("3.00");
        Rodo rodo = new Rodo();
        rodo.setRNTRC("12345678");
        // As the converter does: the modal marshalled alone, parsed, and put in the free element.
        String rodoXml = XmlCte.marshal(context, new JAXBElement<Rodo>(new QName(CTE, "rodo"), Rodo.class, rodo));
        norm.getInfModal().setAny(XmlCte.parse(rodoXml).getDocumentElement());
        inf.setInfCTeNorm(norm);
        br.com.miletix.docfiscal.domain.ct.envi.TRespTec resp = new br.com.miletix.docfiscal.domain.ct.envi.TRespTec();
        resp.setHashCSRT(new byte[] {1, 2, 3});
        resp.setIdCSRT("01");
        resp.setFone("1133334444");
        resp.setEmail("a@b.com");
        resp.setXContato("Fulano");
        resp.setCNPJ("12345678000199");
        inf.setInfRespTec(resp);
        cte.setInfCte(inf);
        cte.setInfCTeSupl(new TCTe.InfCTeSupl());
        cte.getInfCTeSupl().setQrCodCTe("https://exemplo/qrcode?chCTe=1&tpAmb=2");
        TEnviCTe lote = new TEnviCTe();
        lote.setVersao("3.00");
        lote.setIdLote("1");
        lote.getCTe().add(cte);
        return lote;
    }
}
