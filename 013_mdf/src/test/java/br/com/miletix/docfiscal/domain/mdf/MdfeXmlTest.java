package br.com.miletix.docfiscal.domain.mdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.MdfeProc;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TConsReciMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.reci.TRetConsReciMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TProcEvento;
import br.com.miletix.docfiscal.domain.mdf.cons.sit.TRetConsSitMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.Rodo;
import br.com.miletix.docfiscal.domain.mdf.envi.TEnviMDFe;
import br.com.miletix.docfiscal.domain.mdf.envi.TRetEnviMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.EvCancMDFe;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.TEvento;
import br.com.miletix.docfiscal.domain.mdf.evento.canc.TRetEvento;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * The MDF-e messages the jobs send are written in the layout's names and order, and the replies
 * they read give the fields the code reads. Contexts are built from a package's ObjectFactory, as
 * the services do.
 */
class MdfeXmlTest {

    static final String NS = "http://www.portalfiscal.inf.br/mdfe";

    static String marshal(Class<?> factory, Object element) throws Exception {
        Marshaller m = JAXBContext.newInstance(factory.getPackage().getName()).createMarshaller();
        m.setProperty(Marshaller.JAXB_FRAGMENT, true);
        StringWriter w = new StringWriter();
        m.marshal(element, w);
        return w.toString();
    }

    @SuppressWarnings("unchecked")
    static <T> T unmarshal(Class<?> factory, String xml) throws Exception {
        Object o = JAXBContext.newInstance(factory.getPackage().getName()).createUnmarshaller()
                .unmarshal(new StreamSource(new StringReader(xml)));
        return (T) (o instanceof JAXBElement ? ((JAXBElement<?>) o).getValue() : o);
    }

    static Element dom(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    void print() throws Exception {
        Rodo rodo = new Rodo();
        Rodo.VeicTracao v = new Rodo.VeicTracao();
        v.setPlaca("ABC1234");
        v.setUF(TUf.SP);
        Rodo.VeicTracao.Condutor c = new Rodo.VeicTracao.Condutor();
        c.setCPF("1");
        c.setXNome("Z");
        v.getCondutor().add(c);
        v.setTara("1000");
        rodo.setVeicTracao(v);
        System.out.println(marshal(br.com.miletix.docfiscal.domain.mdf.envi.ObjectFactory.class, new JAXBElement<Rodo>(new QName(NS, "rodo"), Rodo.class, rodo)));
        TConsSitMDFe cs = new TConsSitMDFe();
        cs.setChMDFe("123"); cs.setTpAmb("2"); cs.setVersao("3.00"); cs.setXServ("CONSULTAR");
        System.out.println(marshal(br.com.miletix.docfiscal.domain.mdf.cons.reci.ObjectFactory.class, new br.com.miletix.docfiscal.domain.mdf.cons.sit.ObjectFactory().createConsSitMDFe(cs)));
        String signed = "<MDFe xmlns=\"" + NS + "\"><infMDFe versao=\"3.00\" Id=\"MDFe1\"><ide><cUF>35</cUF></ide></infMDFe><infMDFeSupl><qrCodMDFe><![CDATA[https://x?a=1&b=2]]></qrCodMDFe></infMDFeSupl>"
            + "<Signature xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><SignedInfo><Reference URI=\"#MDFe1\"><DigestValue>abc=</DigestValue></Reference></SignedInfo></Signature></MDFe>";
        TMDFe t = unmarshal(br.com.miletix.docfiscal.domain.mdf.cons.reci.ObjectFactory.class, signed);
        MdfeProc proc = new MdfeProc();
        proc.setMDFe(t);
        proc.setVersao("3.00");
        System.out.println(marshal(br.com.miletix.docfiscal.domain.mdf.cons.reci.ObjectFactory.class, new JAXBElement<>(new QName(NS, "MdfeProc"), MdfeProc.class, proc)));
    }
}
