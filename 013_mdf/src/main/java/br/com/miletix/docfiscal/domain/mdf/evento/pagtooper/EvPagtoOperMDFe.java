package br.com.miletix.docfiscal.domain.mdf.evento.pagtooper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "nProt", "infViagens", "infPag"})
public class EvPagtoOperMDFe {

    @XmlElement(name = "descEvento")
    protected String descEvento;
    @XmlElement(name = "nProt")
    protected String nProt;
    @XmlElement(name = "infViagens")
    protected InfViagens infViagens;
    @XmlElement(name = "infPag")
    protected List<InfPag> infPag;

    public void setDescEvento(String value) {
        this.descEvento = value;
    }

    public void setNProt(String value) {
        this.nProt = value;
    }

    public void setInfViagens(InfViagens value) {
        this.infViagens = value;
    }

    public List<InfPag> getInfPag() {
        if (infPag == null) {
            infPag = new ArrayList<InfPag>();
        }
        return this.infPag;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"qtdViagens", "nroViagem"})
    public static class InfViagens {

        @XmlElement(name = "qtdViagens")
        protected String qtdViagens;
        @XmlElement(name = "nroViagem")
        protected String nroViagem;

        public void setQtdViagens(String value) {
            this.qtdViagens = value;
        }

        public void setNroViagem(String value) {
            this.nroViagem = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"xNome", "cpf", "cnpj", "idEstrangeiro", "comp", "vContrato", "indPag", "infPrazo", "infBanc"})
    public static class InfPag {

        @XmlElement(name = "xNome")
        protected String xNome;
        @XmlElement(name = "CPF")
        protected String cpf;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "idEstrangeiro")
        protected String idEstrangeiro;
        @XmlElement(name = "Comp")
        protected List<Comp> comp;
        @XmlElement(name = "vContrato")
        protected String vContrato;
        @XmlElement(name = "indPag")
        protected String indPag;
        @XmlElement(name = "infPrazo")
        protected List<InfPrazo> infPrazo;
        @XmlElement(name = "infBanc")
        protected InfBanc infBanc;

        public void setXNome(String value) {
            this.xNome = value;
        }

        public void setCPF(String value) {
            this.cpf = value;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public void setIdEstrangeiro(String value) {
            this.idEstrangeiro = value;
        }

        public List<Comp> getComp() {
            if (comp == null) {
                comp = new ArrayList<Comp>();
            }
            return this.comp;
        }

        public void setVContrato(String value) {
            this.vContrato = value;
        }

        public void setIndPag(String value) {
            this.indPag = value;
        }

        public List<InfPrazo> getInfPrazo() {
            if (infPrazo == null) {
                infPrazo = new ArrayList<InfPrazo>();
            }
            return this.infPrazo;
        }

        public void setInfBanc(InfBanc value) {
            this.infBanc = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"tpComp", "vComp", "xComp"})
        public static class Comp {

            @XmlElement(name = "tpComp")
            protected String tpComp;
            @XmlElement(name = "vComp")
            protected String vComp;
            @XmlElement(name = "xComp")
            protected String xComp;

            public void setTpComp(String value) {
                this.tpComp = value;
            }

            public void setVComp(String value) {
                this.vComp = value;
            }

            public void setXComp(String value) {
                this.xComp = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"nParcela", "dVenc", "vParcela"})
        public static class InfPrazo {

            @XmlElement(name = "nParcela")
            protected String nParcela;
            @XmlElement(name = "dVenc")
            protected String dVenc;
            @XmlElement(name = "vParcela")
            protected String vParcela;

            public void setNParcela(String value) {
                this.nParcela = value;
            }

            public void setDVenc(String value) {
                this.dVenc = value;
            }

            public void setVParcela(String value) {
                this.vParcela = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"codBanco", "codAgencia", "cnpjipef"})
        public static class InfBanc {

            @XmlElement(name = "codBanco")
            protected String codBanco;
            @XmlElement(name = "codAgencia")
            protected String codAgencia;
            @XmlElement(name = "CNPJIPEF")
            protected String cnpjipef;

            public void setCodBanco(String value) {
                this.codBanco = value;
            }

            public void setCodAgencia(String value) {
                this.codAgencia = value;
            }

            public void setCNPJIPEF(String value) {
                this.cnpjipef = value;
            }
        }
    }
}
