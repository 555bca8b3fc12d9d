package br.com.miletix.docfiscal.domain.certificado.dotnet;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.transform.stream.StreamSource;

import org.junit.jupiter.api.Test;

/**
 * The certificate list of the local .NET service is read, with the context built from the
 * package's ObjectFactory as ServicoDotNetUtils builds it, into one property list per certificate.
 */
class ArrayOfArrayOfCertificatePropertyTest {

    @Test
    void listaDeCertificadosDoServicoDotNet() throws Exception {
        String xml = "<?xml version=\"1.0\"?><ArrayOfArrayOfCertificateProperty xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><ArrayOfCertificateProperty>"
                + "<CertificateProperty><Key>Alias</Key><Value>EMPRESA LTDA</Value></CertificateProperty>"
                + "<CertificateProperty><Key>CNPJ</Key><Value>11222333000181</Value></CertificateProperty>"
                + "</ArrayOfCertificateProperty><ArrayOfCertificateProperty>"
                + "<CertificateProperty><Key>Serial</Key><Value>0A1B</Value></CertificateProperty>"
                + "</ArrayOfCertificateProperty></ArrayOfArrayOfCertificateProperty>";
        ArrayOfArrayOfCertificateProperty lista = (ArrayOfArrayOfCertificateProperty) JAXBContext
                .newInstance(ObjectFactory.class.getPackage().getName()).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)));

        assertEquals(2, lista.getArrayOfCertificateProperty().size());
        ArrayOfArrayOfCertificateProperty.ArrayOfCertificateProperty.CertificateProperty cnpj =
                lista.getArrayOfCertificateProperty().get(0).getCertificateProperty().get(1);
        assertEquals("CNPJ=11222333000181", cnpj.getKey() + "=" + cnpj.getValue());
        assertEquals("Serial", lista.getArrayOfCertificateProperty().get(1).getCertificateProperty().get(0).getKey());
    }
}
