package br.com.miletix.docfiscal.domain.nf.conscadcontribuinte;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Pedido de consulta ao cadastro de contribuintes (consCad 2.00).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TConsCad", propOrder = {"infCons"})
public class TConsCad {

    @XmlElement(name = "infCons")
    protected InfCons infCons;
    @XmlAttribute(name = "versao")
    protected String versao;

    public void setInfCons(InfCons value) {
        this.infCons = value;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"xServ", "uf", "ie", "cnpj", "cpf"})
    public static class InfCons {

        @XmlElement(name = "xServ")
        protected String xServ;
        @XmlElement(name = "UF")
        protected TUfCons uf;
        @XmlElement(name = "IE")
        protected String ie;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "CPF")
        protected String cpf;

        public void setXServ(String value) {
            this.xServ = value;
        }

        public void setUF(TUfCons value) {
            this.uf = value;
        }

        public void setIE(String value) {
            this.ie = value;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public void setCPF(String value) {
            this.cpf = value;
        }
    }
}
