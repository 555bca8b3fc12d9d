/*
 * A JAXB root element VersoesPCSistemas carrying three strings: a server version and two installer
 * locations, one of them for Linux. Its children are written in the propOrder sequence, and any
 * element missing when unmarshalling leaves its field null.
 */
package br.com.miletix.docfiscal.domain.nfe.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "versaoServidor", "enderecoInstaladorServidor", "enderecoInstaladorLinuxServidor"})
@XmlRootElement(name = "VersoesPCSistemas")
public class VersoesPCSistemas {

    // The XML element names start with a capital letter while propOrder lists the lower-case field
    // names. Both refer to the same fields because propOrder names Java properties, not elements.
    @XmlElement(name = "VersaoServidor")
    protected String versaoServidor;
    @XmlElement(name = "EnderecoInstaladorServidor")
    protected String enderecoInstaladorServidor;
    @XmlElement(name = "EnderecoInstaladorLinuxServidor")
    protected String enderecoInstaladorLinuxServidor;

    public String getVersaoServidor() {
        return versaoServidor;
    }

    public void setVersaoServidor(String versaoServidor) {
        this.versaoServidor = versaoServidor;
    }

    public String getEnderecoInstaladorServidor() {
        return enderecoInstaladorServidor;
    }

    public void setEnderecoInstaladorServidor(String enderecoInstaladorServidor) {
        this.enderecoInstaladorServidor = enderecoInstaladorServidor;
    }

    public String getEnderecoInstaladorLinuxServidor() {
        return enderecoInstaladorLinuxServidor;
    }

    public void setEnderecoInstaladorLinuxServidor(String enderecoInstaladorLinuxServidor) {
        this.enderecoInstaladorLinuxServidor = enderecoInstaladorLinuxServidor;
    }
}
