package br.com.miletix.docfiscal.domain.mdf.envi;

import br.com.miletix.docfiscal.basic.TUf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The road modal (rodo, modal layout 3.00), marshalled on its own and put into infModal.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"infANTT", "veicTracao", "veicReboque", "lacRodo"})
public class Rodo {

    @XmlElement(name = "infANTT")
    protected InfANTT infANTT;
    @XmlElement(name = "veicTracao")
    protected VeicTracao veicTracao;
    @XmlElement(name = "veicReboque")
    protected List<VeicReboque> veicReboque;
    @XmlElement(name = "lacRodo")
    protected List<LacRodo> lacRodo;

    public void setInfANTT(InfANTT value) {
        this.infANTT = value;
    }

    public void setVeicTracao(VeicTracao value) {
        this.veicTracao = value;
    }

    public List<VeicReboque> getVeicReboque() {
        if (veicReboque == null) {
            veicReboque = new ArrayList<VeicReboque>();
        }
        return this.veicReboque;
    }

    public List<LacRodo> getLacRodo() {
        if (lacRodo == null) {
            lacRodo = new ArrayList<LacRodo>();
        }
        return this.lacRodo;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"rntrc", "infCIOT", "valePed", "infContratante"})
    public static class InfANTT {

        @XmlElement(name = "RNTRC")
        protected String rntrc;
        @XmlElement(name = "infCIOT")
        protected List<InfCIOT> infCIOT;
        @XmlElement(name = "valePed")
        protected ValePed valePed;
        @XmlElement(name = "infContratante")
        protected List<InfContratante> infContratante;

        public void setRNTRC(String value) {
            this.rntrc = value;
        }

        public List<InfCIOT> getInfCIOT() {
            if (infCIOT == null) {
                infCIOT = new ArrayList<InfCIOT>();
            }
            return this.infCIOT;
        }

        public void setValePed(ValePed value) {
            this.valePed = value;
        }

        public List<InfContratante> getInfContratante() {
            if (infContratante == null) {
                infContratante = new ArrayList<InfContratante>();
            }
            return this.infContratante;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"ciot", "cpf", "cnpj"})
        public static class InfCIOT {

            @XmlElement(name = "CIOT")
            protected String ciot;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "CNPJ")
            protected String cnpj;

            public void setCIOT(String value) {
                this.ciot = value;
            }

            public void setCPF(String value) {
                this.cpf = value;
            }

            public void setCNPJ(String value) {
                this.cnpj = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"disp"})
        public static class ValePed {

            @XmlElement(name = "disp")
            protected List<Disp> disp;

            public List<Disp> getDisp() {
                if (disp == null) {
                    disp = new ArrayList<Disp>();
                }
                return this.disp;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"cnpjForn", "cnpjPg", "cpfPg", "nCompra", "vValePed"})
            public static class Disp {

                @XmlElement(name = "CNPJForn")
                protected String cnpjForn;
                @XmlElement(name = "CNPJPg")
                protected String cnpjPg;
                @XmlElement(name = "CPFPg")
                protected String cpfPg;
                @XmlElement(name = "nCompra")
                protected String nCompra;
                @XmlElement(name = "vValePed")
                protected String vValePed;

                public void setCNPJForn(String value) {
                    this.cnpjForn = value;
                }

                public void setCNPJPg(String value) {
                    this.cnpjPg = value;
                }

                public void setCPFPg(String value) {
                    this.cpfPg = value;
                }

                public void setNCompra(String value) {
                    this.nCompra = value;
                }

                public void setVValePed(String value) {
                    this.vValePed = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cpf", "cnpj"})
        public static class InfContratante {

            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "CNPJ")
            protected String cnpj;

            public void setCPF(String value) {
                this.cpf = value;
            }

            public void setCNPJ(String value) {
                this.cnpj = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cInt", "placa", "renavam", "tara", "capKG", "capM3", "prop", "condutor", "tpRod", "tpCar", "uf"})
    public static class VeicTracao {

        @XmlElement(name = "cInt")
        protected String cInt;
        @XmlElement(name = "placa")
        protected String placa;
        @XmlElement(name = "RENAVAM")
        protected String renavam;
        @XmlElement(name = "tara")
        protected String tara;
        @XmlElement(name = "capKG")
        protected String capKG;
        @XmlElement(name = "capM3")
        protected String capM3;
        @XmlElement(name = "prop")
        protected Prop prop;
        @XmlElement(name = "condutor")
        protected List<Condutor> condutor;
        @XmlElement(name = "tpRod")
        protected String tpRod;
        @XmlElement(name = "tpCar")
        protected String tpCar;
        @XmlElement(name = "UF")
        protected TUf uf;

        public void setCInt(String value) {
            this.cInt = value;
        }

        public void setPlaca(String value) {
            this.placa = value;
        }

        public void setRENAVAM(String value) {
            this.renavam = value;
        }

        public void setTara(String value) {
            this.tara = value;
        }

        public void setCapKG(String value) {
            this.capKG = value;
        }

        public void setCapM3(String value) {
            this.capM3 = value;
        }

        public void setProp(Prop value) {
            this.prop = value;
        }

        public List<Condutor> getCondutor() {
            if (condutor == null) {
                condutor = new ArrayList<Condutor>();
            }
            return this.condutor;
        }

        public void setTpRod(String value) {
            this.tpRod = value;
        }

        public void setTpCar(String value) {
            this.tpCar = value;
        }

        public void setUF(TUf value) {
            this.uf = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cpf", "cnpj", "rntrc", "xNome", "ie", "uf", "tpProp"})
        public static class Prop {

            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "RNTRC")
            protected String rntrc;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "UF")
            protected TUf uf;
            @XmlElement(name = "tpProp")
            protected String tpProp;

            public void setCPF(String value) {
                this.cpf = value;
            }

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public void setRNTRC(String value) {
                this.rntrc = value;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public void setUF(TUf value) {
                this.uf = value;
            }

            public void setTpProp(String value) {
                this.tpProp = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"xNome", "cpf"})
        public static class Condutor {

            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "CPF")
            protected String cpf;

            public void setXNome(String value) {
                this.xNome = value;
            }

            public void setCPF(String value) {
                this.cpf = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cInt", "placa", "renavam", "tara", "capKG", "capM3", "tpCar", "uf"})
    public static class VeicReboque {

        @XmlElement(name = "cInt")
        protected String cInt;
        @XmlElement(name = "placa")
        protected String placa;
        @XmlElement(name = "RENAVAM")
        protected String renavam;
        @XmlElement(name = "tara")
        protected String tara;
        @XmlElement(name = "capKG")
        protected String capKG;
        @XmlElement(name = "capM3")
        protected String capM3;
        @XmlElement(name = "tpCar")
        protected String tpCar;
        @XmlElement(name = "UF")
        protected TUf uf;

        public void setCInt(String value) {
            this.cInt = value;
        }

        public void setPlaca(String value) {
            this.placa = value;
        }

        public void setRENAVAM(String value) {
            this.renavam = value;
        }

        public void setTara(String value) {
            this.tara = value;
        }

        public void setCapKG(String value) {
            this.capKG = value;
        }

        public void setCapM3(String value) {
            this.capM3 = value;
        }

        public void setTpCar(String value) {
            this.tpCar = value;
        }

        public void setUF(TUf value) {
            this.uf = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"nLacre"})
    public static class LacRodo {

        @XmlElement(name = "nLacre")
        protected String nLacre;

        public void setNLacre(String value) {
            this.nLacre = value;
        }
    }
}
