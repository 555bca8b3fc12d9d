package br.com.miletix.docfiscal.domain.ct.evento.comproventrega;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Comprovante de entrega do CT-e (evCECTe), no detEvento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "nProt", "dhEntrega", "nDoc", "xNome", "latitude", "longitude", "hashEntrega", "dhHashEntrega", "infEntrega"})
@XmlRootElement(name = "evCECTe")
public class EvCECTe {

    @XmlElement(name = "descEvento")
    protected String descEvento;
    @XmlElement(name = "nProt")
    protected String nProt;
    @XmlElement(name = "dhEntrega")
    protected String dhEntrega;
    @XmlElement(name = "nDoc")
    protected String nDoc;
    @XmlElement(name = "xNome")
    protected String xNome;
    @XmlElement(name = "latitude")
    protected String latitude;
    @XmlElement(name = "longitude")
    protected String longitude;
    @XmlElement(name = "hashEntrega")
    protected byte[] hashEntrega;
    @XmlElement(name = "dhHashEntrega")
    protected String dhHashEntrega;
    @XmlElement(name = "infEntrega")
    protected List<InfEntrega> infEntrega;

    public String getDescEvento() {
        return descEvento;
    }

    public void setDescEvento(String value) {
        this.descEvento = value;
    }

    public String getNProt() {
        return nProt;
    }

    public void setNProt(String value) {
        this.nProt = value;
    }

    public String getDhEntrega() {
        return dhEntrega;
    }

    public void setDhEntrega(String value) {
        this.dhEntrega = value;
    }

    public String getNDoc() {
        return nDoc;
    }

    public void setNDoc(String value) {
        this.nDoc = value;
    }

    public String getXNome() {
        return xNome;
    }

    public void setXNome(String value) {
        this.xNome = value;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String value) {
        this.latitude = value;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String value) {
        this.longitude = value;
    }

    public byte[] getHashEntrega() {
        return hashEntrega;
    }

    public void setHashEntrega(byte[] value) {
        this.hashEntrega = value;
    }

    public String getDhHashEntrega() {
        return dhHashEntrega;
    }

    public void setDhHashEntrega(String value) {
        this.dhHashEntrega = value;
    }

    public List<InfEntrega> getInfEntrega() {
        if (infEntrega == null) {
            infEntrega = new ArrayList<InfEntrega>();
        }
        return infEntrega;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"chNFe"})
    public static class InfEntrega {

        @XmlElement(name = "chNFe")
        protected String chNFe;

        public String getChNFe() {
            return chNFe;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
        }
    }
}
