package br.com.miletix.docfiscal.domain.nf.envi;

import br.com.miletix.docfiscal.basic.TUf;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Veiculo de transporte.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TVeiculo", propOrder = {"placa", "uf", "rntc"})
public class TVeiculo {

    @XmlElement(name = "placa")
    protected String placa;
    @XmlElement(name = "UF")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected TUf uf;
    @XmlElement(name = "RNTC")
    protected String rntc;

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String value) {
        this.placa = value;
    }

    public TUf getUF() {
        return uf;
    }

    public void setUF(TUf value) {
        this.uf = value;
    }

    public String getRNTC() {
        return rntc;
    }

    public void setRNTC(String value) {
        this.rntc = value;
    }
}
