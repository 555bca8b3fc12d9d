package br.com.miletix.docfiscal.domain.evento.epec;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.evento.signature.SignatureType;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Evento previo de emissao em contingencia, EPEC (110140). Lido de volta assinado e posto no
 * procEventoNFe, por isso leva a assinatura.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TEvento", propOrder = {"infEvento", "signature"})
public class TEvento {

    @XmlElement(name = "infEvento")
    protected InfEvento infEvento;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;
    @XmlAttribute(name = "versao")
    protected String versao;

    public InfEvento getInfEvento() {
        return infEvento;
    }

    public void setInfEvento(InfEvento value) {
        this.infEvento = value;
    }

    public String getVersao() {
        return versao;
    }

    public void setVersao(String value) {
        this.versao = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "cOrgao", "tpAmb", "cnpj", "cpf", "chNFe", "dhEvento", "tpEvento", "nSeqEvento",
        "verEvento", "detEvento"
    })
    public static class InfEvento {

        @XmlElement(name = "cOrgao")
        protected String cOrgao;
        @XmlElement(name = "tpAmb")
        protected String tpAmb;
        @XmlElement(name = "CNPJ")
        protected String cnpj;
        @XmlElement(name = "CPF")
        protected String cpf;
        @XmlElement(name = "chNFe")
        protected String chNFe;
        @XmlElement(name = "dhEvento")
        protected String dhEvento;
        @XmlElement(name = "tpEvento")
        protected String tpEvento;
        @XmlElement(name = "nSeqEvento")
        protected String nSeqEvento;
        @XmlElement(name = "verEvento")
        protected String verEvento;
        @XmlElement(name = "detEvento")
        protected DetEvento detEvento;
        @XmlAttribute(name = "Id")
        protected String id;

        public void setCOrgao(String value) {
            this.cOrgao = value;
        }

        public String getTpAmb() {
            return tpAmb;
        }

        public void setTpAmb(String value) {
            this.tpAmb = value;
        }

        public String getCNPJ() {
            return cnpj;
        }

        public void setCNPJ(String value) {
            this.cnpj = value;
        }

        public void setCPF(String value) {
            this.cpf = value;
        }

        public String getChNFe() {
            return chNFe;
        }

        public void setChNFe(String value) {
            this.chNFe = value;
        }

        public String getDhEvento() {
            return dhEvento;
        }

        public void setDhEvento(String value) {
            this.dhEvento = value;
        }

        public String getTpEvento() {
            return tpEvento;
        }

        public void setTpEvento(String value) {
            this.tpEvento = value;
        }

        public String getNSeqEvento() {
            return nSeqEvento;
        }

        public void setNSeqEvento(String value) {
            this.nSeqEvento = value;
        }

        public void setVerEvento(String value) {
            this.verEvento = value;
        }

        public DetEvento getDetEvento() {
            return detEvento;
        }

        public void setDetEvento(DetEvento value) {
            this.detEvento = value;
        }

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "descEvento", "cOrgaoAutor", "tpAutor", "verAplic", "dhEmi", "tpNF", "ie", "dest"
        })
        public static class DetEvento {

            @XmlElement(name = "descEvento")
            protected String descEvento;
            @XmlElement(name = "cOrgaoAutor")
            protected String cOrgaoAutor;
            @XmlElement(name = "tpAutor")
            protected String tpAutor;
            @XmlElement(name = "verAplic")
            protected String verAplic;
            @XmlElement(name = "dhEmi")
            protected String dhEmi;
            @XmlElement(name = "tpNF")
            protected String tpNF;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "dest")
            protected Dest dest;
            @XmlAttribute(name = "versao")
            protected String versao;

            public void setDescEvento(String value) {
                this.descEvento = value;
            }

            public String getCOrgaoAutor() {
                return cOrgaoAutor;
            }

            public void setCOrgaoAutor(String value) {
                this.cOrgaoAutor = value;
            }

            public void setTpAutor(String value) {
                this.tpAutor = value;
            }

            public void setVerAplic(String value) {
                this.verAplic = value;
            }

            public String getDhEmi() {
                return dhEmi;
            }

            public void setDhEmi(String value) {
                this.dhEmi = value;
            }

            public String getTpNF() {
                return tpNF;
            }

            public void setTpNF(String value) {
                this.tpNF = value;
            }

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public Dest getDest() {
                return dest;
            }

            public void setDest(Dest value) {
                this.dest = value;
            }

            public void setVersao(String value) {
                this.versao = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "uf", "cnpj", "cpf", "idEstrangeiro", "ie", "vnf", "vicms", "vst"
            })
            public static class Dest {

                @XmlElement(name = "UF")
                @XmlJavaTypeAdapter(Adapter1.class)
                protected TUf uf;
                @XmlElement(name = "CNPJ")
                protected String cnpj;
                @XmlElement(name = "CPF")
                protected String cpf;
                @XmlElement(name = "idEstrangeiro")
                protected String idEstrangeiro;
                @XmlElement(name = "IE")
                protected String ie;
                @XmlElement(name = "vNF")
                protected String vnf;
                @XmlElement(name = "vICMS")
                protected String vicms;
                @XmlElement(name = "vST")
                protected String vst;

                public TUf getUF() {
                    return uf;
                }

                public void setUF(TUf value) {
                    this.uf = value;
                }

                public String getCNPJ() {
                    return cnpj;
                }

                public void setCNPJ(String value) {
                    this.cnpj = value;
                }

                public String getCPF() {
                    return cpf;
                }

                public void setCPF(String value) {
                    this.cpf = value;
                }

                public void setIdEstrangeiro(String value) {
                    this.idEstrangeiro = value;
                }

                public String getIE() {
                    return ie;
                }

                public void setIE(String value) {
                    this.ie = value;
                }

                public String getVNF() {
                    return vnf;
                }

                public void setVNF(String value) {
                    this.vnf = value;
                }

                public String getVICMS() {
                    return vicms;
                }

                public void setVICMS(String value) {
                    this.vicms = value;
                }

                public String getVST() {
                    return vst;
                }

                public void setVST(String value) {
                    this.vst = value;
                }
            }
        }
    }
}
