package br.com.miletix.docfiscal.domain.nf.conscadcontribuinte;

import br.com.miletix.docfiscal.basic.TUf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Retorno da consulta ao cadastro (retConsCad 2.00).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TRetConsCad", propOrder = {"infCons"})
public class TRetConsCad {

    @XmlElement(name = "infCons")
    protected InfCons infCons;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfCons getInfCons() {
        return infCons;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "verAplic", "cStat", "xMotivo", "uf", "ie", "cnpj", "cpf", "dhCons", "cuf", "infCad"
    })
    public static class InfCons {

        @XmlElement(name = "verAplic")
        protected String verAplic;
        @XmlElement(name = "cStat")
        protected String cStat;
        @XmlElement(name = "xMotivo")
        protected String xMotivo;
        @XmlElement(name = "UF")
        @XmlJavaTypeAdapter(Adapter1.class)
        protected TUf uf;
        @XmlElement(name = "IE")
        protected String ie;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "CPF")
        protected String cpf;
        @XmlElement(name = "dhCons")
        protected String dhCons;
        @XmlElement(name = "cUF")
        protected String cuf;
        @XmlElement(name = "infCad")
        protected List<InfCad> infCad;

        public String getVerAplic() {
            return verAplic;
        }

        public String getCStat() {
            return cStat;
        }

        public String getXMotivo() {
            return xMotivo;
        }

        public TUf getUF() {
            return uf;
        }

        public String getIE() {
            return ie;
        }

        public String getCNPJ() {
            return cnpj;
        }

        public String getCPF() {
            return cpf;
        }

        public String getDhCons() {
            return dhCons;
        }

        public String getCUF() {
            return cuf;
        }

        public List<InfCad> getInfCad() {
            if (infCad == null) {
                infCad = new ArrayList<InfCad>();
            }
            return infCad;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "ie", "cnpj", "cpf", "uf", "cSit", "indCredNFe", "indCredCTe", "xNome", "xFant",
            "xRegApur", "cnae", "dIniAtiv", "dUltSit", "dBaixa", "ieUnica", "ieAtual", "ender"
        })
        public static class InfCad {

            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "UF")
            @XmlJavaTypeAdapter(Adapter1.class)
            protected TUf uf;
            @XmlElement(name = "cSit")
            protected String cSit;
            @XmlElement(name = "indCredNFe")
            protected String indCredNFe;
            @XmlElement(name = "indCredCTe")
            protected String indCredCTe;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "xFant")
            protected String xFant;
            @XmlElement(name = "xRegApur")
            protected String xRegApur;
            @XmlElement(name = "CNAE")
            protected String cnae;
            @XmlElement(name = "dIniAtiv")
            protected String dIniAtiv;
            @XmlElement(name = "dUltSit")
            protected String dUltSit;
            @XmlElement(name = "dBaixa")
            protected String dBaixa;
            @XmlElement(name = "IEUnica")
            protected String ieUnica;
            @XmlElement(name = "IEAtual")
            protected String ieAtual;
            @XmlElement(name = "ender")
            protected Ender ender;

            public String getIE() {
                return ie;
            }

            public String getCNPJ() {
                return cnpj;
            }

            public String getCPF() {
                return cpf;
            }

            public TUf getUF() {
                return uf;
            }

            public String getCSit() {
                return cSit;
            }

            public String getIndCredNFe() {
                return indCredNFe;
            }

            public String getIndCredCTe() {
                return indCredCTe;
            }

            public String getXNome() {
                return xNome;
            }

            public String getXFant() {
                return xFant;
            }

            public String getXRegApur() {
                return xRegApur;
            }

            public String getCNAE() {
                return cnae;
            }

            public String getDIniAtiv() {
                return dIniAtiv;
            }

            public String getDUltSit() {
                return dUltSit;
            }

            public String getDBaixa() {
                return dBaixa;
            }

            public String getIEUnica() {
                return ieUnica;
            }

            public String getIEAtual() {
                return ieAtual;
            }

            public Ender getEnder() {
                return ender;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "xLgr", "nro", "xCpl", "xBairro", "cMun", "xMun", "cep"
            })
            public static class Ender {

                @XmlElement(name = "xLgr")
                protected String xLgr;
                @XmlElement(name = "nro")
                protected String nro;
                @XmlElement(name = "xCpl")
                protected String xCpl;
                @XmlElement(name = "xBairro")
                protected String xBairro;
                @XmlElement(name = "cMun")
                protected String cMun;
                @XmlElement(name = "xMun")
                protected String xMun;
                @XmlElement(name = "CEP")
                protected String cep;

                public String getXLgr() {
                    return xLgr;
                }

                public String getNro() {
                    return nro;
                }

                public String getXCpl() {
                    return xCpl;
                }

                public String getXBairro() {
                    return xBairro;
                }

                public String getCMun() {
                    return cMun;
                }

                public String getXMun() {
                    return xMun;
                }

                public String getCEP() {
                    return cep;
                }
            }
        }
    }
}
