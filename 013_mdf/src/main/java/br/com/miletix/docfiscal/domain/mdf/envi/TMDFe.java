package br.com.miletix.docfiscal.domain.mdf.envi;

import br.com.miletix.docfiscal.basic.TUf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;

/**
 * The MDF-e as built to be sent. The signature is added to the marshalled text when it is signed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TMDFe", propOrder = {"infMDFe", "infMDFeSupl"})
public class TMDFe {

    @XmlElement(name = "infMDFe")
    protected InfMDFe infMDFe;
    @XmlElement(name = "infMDFeSupl")
    protected InfMDFeSupl infMDFeSupl;

    public InfMDFe getInfMDFe() {
        return infMDFe;
    }

    public void setInfMDFe(InfMDFe value) {
        this.infMDFe = value;
    }

    public InfMDFeSupl getInfMDFeSupl() {
        return infMDFeSupl;
    }

    public void setInfMDFeSupl(InfMDFeSupl value) {
        this.infMDFeSupl = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"ide", "emit", "infModal", "infDoc", "seg", "prodPred", "tot", "infAdic", "infRespTec"})
    public static class InfMDFe {

        @XmlElement(name = "ide")
        protected Ide ide;
        @XmlElement(name = "emit")
        protected Emit emit;
        @XmlElement(name = "infModal")
        protected InfModal infModal;
        @XmlElement(name = "infDoc")
        protected InfDoc infDoc;
        @XmlElement(name = "seg")
        protected List<Seg> seg;
        @XmlElement(name = "prodPred")
        protected ProdPred prodPred;
        @XmlElement(name = "tot")
        protected Tot tot;
        @XmlElement(name = "infAdic")
        protected InfAdic infAdic;
        @XmlElement(name = "infRespTec")
        protected TRespTec infRespTec;
        @XmlAttribute(name = "versao")
        protected String versao;
        @XmlAttribute(name = "Id")
        protected String id;

        public Ide getIde() {
            return ide;
        }

        public void setIde(Ide value) {
            this.ide = value;
        }

        public Emit getEmit() {
            return emit;
        }

        public void setEmit(Emit value) {
            this.emit = value;
        }

        public void setInfModal(InfModal value) {
            this.infModal = value;
        }

        public void setInfDoc(InfDoc value) {
            this.infDoc = value;
        }

        public List<Seg> getSeg() {
            if (seg == null) {
                seg = new ArrayList<Seg>();
            }
            return this.seg;
        }

        public void setProdPred(ProdPred value) {
            this.prodPred = value;
        }

        public Tot getTot() {
            return tot;
        }

        public void setTot(Tot value) {
            this.tot = value;
        }

        public void setInfAdic(InfAdic value) {
            this.infAdic = value;
        }

        public void setInfRespTec(TRespTec value) {
            this.infRespTec = value;
        }

        public void setVersao(String value) {
            this.versao = value;
        }

        public String getId() {
            return id;
        }

        public void setId(String value) {
            this.id = value;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cUF", "tpAmb", "tpEmit", "tpTransp", "mod", "serie", "nMDF", "cMDF", "cDV", "modal", "dhEmi", "tpEmis", "procEmi", "verProc", "ufIni", "ufFim", "infMunCarrega", "infPercurso", "dhIniViagem", "indCarregaPosterior"})
        public static class Ide {

            @XmlElement(name = "cUF")
            protected String cUF;
            @XmlElement(name = "tpAmb")
            protected String tpAmb;
            @XmlElement(name = "tpEmit")
            protected String tpEmit;
            @XmlElement(name = "tpTransp")
            protected String tpTransp;
            @XmlElement(name = "mod")
            protected String mod;
            @XmlElement(name = "serie")
            protected String serie;
            @XmlElement(name = "nMDF")
            protected String nMDF;
            @XmlElement(name = "cMDF")
            protected String cMDF;
            @XmlElement(name = "cDV")
            protected String cDV;
            @XmlElement(name = "modal")
            protected String modal;
            @XmlElement(name = "dhEmi")
            protected String dhEmi;
            @XmlElement(name = "tpEmis")
            protected String tpEmis;
            @XmlElement(name = "procEmi")
            protected String procEmi;
            @XmlElement(name = "verProc")
            protected String verProc;
            @XmlElement(name = "UFIni")
            protected TUf ufIni;
            @XmlElement(name = "UFFim")
            protected TUf ufFim;
            @XmlElement(name = "infMunCarrega")
            protected List<InfMunCarrega> infMunCarrega;
            @XmlElement(name = "infPercurso")
            protected List<InfPercurso> infPercurso;
            @XmlElement(name = "dhIniViagem")
            protected String dhIniViagem;
            @XmlElement(name = "indCarregaPosterior")
            protected String indCarregaPosterior;

            public String getCUF() {
                return cUF;
            }

            public void setCUF(String value) {
                this.cUF = value;
            }

            public String getTpAmb() {
                return tpAmb;
            }

            public void setTpAmb(String value) {
                this.tpAmb = value;
            }

            public String getTpEmit() {
                return tpEmit;
            }

            public void setTpEmit(String value) {
                this.tpEmit = value;
            }

            public void setTpTransp(String value) {
                this.tpTransp = value;
            }

            public String getMod() {
                return mod;
            }

            public void setMod(String value) {
                this.mod = value;
            }

            public String getSerie() {
                return serie;
            }

            public void setSerie(String value) {
                this.serie = value;
            }

            public String getNMDF() {
                return nMDF;
            }

            public void setNMDF(String value) {
                this.nMDF = value;
            }

            public String getCMDF() {
                return cMDF;
            }

            public void setCMDF(String value) {
                this.cMDF = value;
            }

            public void setCDV(String value) {
                this.cDV = value;
            }

            public String getModal() {
                return modal;
            }

            public void setModal(String value) {
                this.modal = value;
            }

            public String getDhEmi() {
                return dhEmi;
            }

            public void setDhEmi(String value) {
                this.dhEmi = value;
            }

            public String getTpEmis() {
                return tpEmis;
            }

            public void setTpEmis(String value) {
                this.tpEmis = value;
            }

            public void setProcEmi(String value) {
                this.procEmi = value;
            }

            public void setVerProc(String value) {
                this.verProc = value;
            }

            public void setUFIni(TUf value) {
                this.ufIni = value;
            }

            public void setUFFim(TUf value) {
                this.ufFim = value;
            }

            public List<InfMunCarrega> getInfMunCarrega() {
                if (infMunCarrega == null) {
                    infMunCarrega = new ArrayList<InfMunCarrega>();
                }
                return this.infMunCarrega;
            }

            public List<InfPercurso> getInfPercurso() {
                if (infPercurso == null) {
                    infPercurso = new ArrayList<InfPercurso>();
                }
                return this.infPercurso;
            }

            public void setDhIniViagem(String value) {
                this.dhIniViagem = value;
            }

            public void setIndCarregaPosterior(String value) {
                this.indCarregaPosterior = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"cMunCarrega", "xMunCarrega"})
            public static class InfMunCarrega {

                @XmlElement(name = "cMunCarrega")
                protected String cMunCarrega;
                @XmlElement(name = "xMunCarrega")
                protected String xMunCarrega;

                public void setCMunCarrega(String value) {
                    this.cMunCarrega = value;
                }

                public void setXMunCarrega(String value) {
                    this.xMunCarrega = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"ufPer"})
            public static class InfPercurso {

                @XmlElement(name = "UFPer")
                protected TUf ufPer;

                public void setUFPer(TUf value) {
                    this.ufPer = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "ie", "xNome", "xFant", "enderEmit"})
        public static class Emit {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "xFant")
            protected String xFant;
            @XmlElement(name = "enderEmit")
            protected TEndeEmi enderEmit;

            public String getCNPJ() {
                return cnpj;
            }

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public void setXFant(String value) {
                this.xFant = value;
            }

            public void setEnderEmit(TEndeEmi value) {
                this.enderEmit = value;
            }
        }

        /**
         * The modal group (rodo), marshalled apart and set here as a DOM element.
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"any"})
        public static class InfModal {

            @XmlAnyElement
            protected Element any;
            @XmlAttribute(name = "versaoModal")
            protected String versaoModal;

            public void setAny(Element value) {
                this.any = value;
            }

            public void setVersaoModal(String value) {
                this.versaoModal = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"infMunDescarga"})
        public static class InfDoc {

            @XmlElement(name = "infMunDescarga")
            protected List<InfMunDescarga> infMunDescarga;

            public List<InfMunDescarga> getInfMunDescarga() {
                if (infMunDescarga == null) {
                    infMunDescarga = new ArrayList<InfMunDescarga>();
                }
                return this.infMunDescarga;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"cMunDescarga", "xMunDescarga", "infCTe", "infNFe"})
            public static class InfMunDescarga {

                @XmlElement(name = "cMunDescarga")
                protected String cMunDescarga;
                @XmlElement(name = "xMunDescarga")
                protected String xMunDescarga;
                @XmlElement(name = "infCTe")
                protected List<InfCTe> infCTe;
                @XmlElement(name = "infNFe")
                protected List<InfNFe> infNFe;

                public String getCMunDescarga() {
                    return cMunDescarga;
                }

                public void setCMunDescarga(String value) {
                    this.cMunDescarga = value;
                }

                public void setXMunDescarga(String value) {
                    this.xMunDescarga = value;
                }

                public List<InfCTe> getInfCTe() {
                    if (infCTe == null) {
                        infCTe = new ArrayList<InfCTe>();
                    }
                    return this.infCTe;
                }

                public List<InfNFe> getInfNFe() {
                    if (infNFe == null) {
                        infNFe = new ArrayList<InfNFe>();
                    }
                    return this.infNFe;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"chCTe", "segCodBarra", "peri"})
                public static class InfCTe {

                    @XmlElement(name = "chCTe")
                    protected String chCTe;
                    @XmlElement(name = "SegCodBarra")
                    protected String segCodBarra;
                    @XmlElement(name = "peri")
                    protected List<Peri> peri;

                    public void setChCTe(String value) {
                        this.chCTe = value;
                    }

                    public void setSegCodBarra(String value) {
                        this.segCodBarra = value;
                    }

                    public List<Peri> getPeri() {
                        if (peri == null) {
                            peri = new ArrayList<Peri>();
                        }
                        return this.peri;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"nONU", "xNomeAE", "xClaRisco", "qTotProd"})
                    public static class Peri {

                        @XmlElement(name = "nONU")
                        protected String nONU;
                        @XmlElement(name = "xNomeAE")
                        protected String xNomeAE;
                        @XmlElement(name = "xClaRisco")
                        protected String xClaRisco;
                        @XmlElement(name = "qTotProd")
                        protected String qTotProd;

                        public void setNONU(String value) {
                            this.nONU = value;
                        }

                        public void setXNomeAE(String value) {
                            this.xNomeAE = value;
                        }

                        public void setXClaRisco(String value) {
                            this.xClaRisco = value;
                        }

                        public void setQTotProd(String value) {
                            this.qTotProd = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"chNFe", "segCodBarra", "peri"})
                public static class InfNFe {

                    @XmlElement(name = "chNFe")
                    protected String chNFe;
                    @XmlElement(name = "SegCodBarra")
                    protected String segCodBarra;
                    @XmlElement(name = "peri")
                    protected List<Peri> peri;

                    public void setChNFe(String value) {
                        this.chNFe = value;
                    }

                    public void setSegCodBarra(String value) {
                        this.segCodBarra = value;
                    }

                    public List<Peri> getPeri() {
                        if (peri == null) {
                            peri = new ArrayList<Peri>();
                        }
                        return this.peri;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"nONU", "xNomeAE", "xClaRisco", "qTotProd"})
                    public static class Peri {

                        @XmlElement(name = "nONU")
                        protected String nONU;
                        @XmlElement(name = "xNomeAE")
                        protected String xNomeAE;
                        @XmlElement(name = "xClaRisco")
                        protected String xClaRisco;
                        @XmlElement(name = "qTotProd")
                        protected String qTotProd;

                        public void setNONU(String value) {
                            this.nONU = value;
                        }

                        public void setXNomeAE(String value) {
                            this.xNomeAE = value;
                        }

                        public void setXClaRisco(String value) {
                            this.xClaRisco = value;
                        }

                        public void setQTotProd(String value) {
                            this.qTotProd = value;
                        }
                    }
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"infResp", "infSeg", "nApol", "nAver"})
        public static class Seg {

            @XmlElement(name = "infResp")
            protected InfResp infResp;
            @XmlElement(name = "infSeg")
            protected InfSeg infSeg;
            @XmlElement(name = "nApol")
            protected String nApol;
            @XmlElement(name = "nAver")
            protected List<String> nAver;

            public void setInfResp(InfResp value) {
                this.infResp = value;
            }

            public void setInfSeg(InfSeg value) {
                this.infSeg = value;
            }

            public void setNApol(String value) {
                this.nApol = value;
            }

            public List<String> getNAver() {
                if (nAver == null) {
                    nAver = new ArrayList<String>();
                }
                return this.nAver;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"respSeg", "cnpj"})
            public static class InfResp {

                @XmlElement(name = "respSeg")
                protected String respSeg;
                @XmlElement(name = "CNPJ")
                protected String cnpj;

                public void setRespSeg(String value) {
                    this.respSeg = value;
                }

                public void setCNPJ(String value) {
                    this.cnpj = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"xSeg", "cnpj"})
            public static class InfSeg {

                @XmlElement(name = "xSeg")
                protected String xSeg;
                @XmlElement(name = "CNPJ")
                protected String cnpj;

                public void setXSeg(String value) {
                    this.xSeg = value;
                }

                public void setCNPJ(String value) {
                    this.cnpj = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"tpCarga", "xProd", "cEAN", "ncm", "infLotacao"})
        public static class ProdPred {

            @XmlElement(name = "tpCarga")
            protected String tpCarga;
            @XmlElement(name = "xProd")
            protected String xProd;
            @XmlElement(name = "cEAN")
            protected String cEAN;
            @XmlElement(name = "NCM")
            protected String ncm;
            @XmlElement(name = "infLotacao")
            protected InfLotacao infLotacao;

            public void setTpCarga(String value) {
                this.tpCarga = value;
            }

            public void setXProd(String value) {
                this.xProd = value;
            }

            public void setCEAN(String value) {
                this.cEAN = value;
            }

            public void setNCM(String value) {
                this.ncm = value;
            }

            public void setInfLotacao(InfLotacao value) {
                this.infLotacao = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"infLocalCarrega", "infLocalDescarrega"})
            public static class InfLotacao {

                @XmlElement(name = "infLocalCarrega")
                protected InfLocalCarrega infLocalCarrega;
                @XmlElement(name = "infLocalDescarrega")
                protected InfLocalDescarrega infLocalDescarrega;

                public void setInfLocalCarrega(InfLocalCarrega value) {
                    this.infLocalCarrega = value;
                }

                public void setInfLocalDescarrega(InfLocalDescarrega value) {
                    this.infLocalDescarrega = value;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cep", "latitude", "longitude"})
                public static class InfLocalCarrega {

                    @XmlElement(name = "CEP")
                    protected String cep;
                    @XmlElement(name = "latitude")
                    protected String latitude;
                    @XmlElement(name = "longitude")
                    protected String longitude;

                    public void setCEP(String value) {
                        this.cep = value;
                    }

                    public void setLatitude(String value) {
                        this.latitude = value;
                    }

                    public void setLongitude(String value) {
                        this.longitude = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cep", "latitude", "longitude"})
                public static class InfLocalDescarrega {

                    @XmlElement(name = "CEP")
                    protected String cep;
                    @XmlElement(name = "latitude")
                    protected String latitude;
                    @XmlElement(name = "longitude")
                    protected String longitude;

                    public void setCEP(String value) {
                        this.cep = value;
                    }

                    public void setLatitude(String value) {
                        this.latitude = value;
                    }

                    public void setLongitude(String value) {
                        this.longitude = value;
                    }
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"qCTe", "qNFe", "vCarga", "cUnid", "qCarga"})
        public static class Tot {

            @XmlElement(name = "qCTe")
            protected String qCTe;
            @XmlElement(name = "qNFe")
            protected String qNFe;
            @XmlElement(name = "vCarga")
            protected String vCarga;
            @XmlElement(name = "cUnid")
            protected String cUnid;
            @XmlElement(name = "qCarga")
            protected String qCarga;

            public String getQCTe() {
                return qCTe;
            }

            public void setQCTe(String value) {
                this.qCTe = value;
            }

            public void setQNFe(String value) {
                this.qNFe = value;
            }

            public void setVCarga(String value) {
                this.vCarga = value;
            }

            public void setCUnid(String value) {
                this.cUnid = value;
            }

            public void setQCarga(String value) {
                this.qCarga = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"infAdFisco", "infCpl"})
        public static class InfAdic {

            @XmlElement(name = "infAdFisco")
            protected String infAdFisco;
            @XmlElement(name = "infCpl")
            protected String infCpl;

            public void setInfAdFisco(String value) {
                this.infAdFisco = value;
            }

            public void setInfCpl(String value) {
                this.infCpl = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"qrCodMDFe"})
    public static class InfMDFeSupl {

        @XmlElement(name = "qrCodMDFe")
        protected String qrCodMDFe;

        public String getQrCodMDFe() {
            return qrCodMDFe;
        }

        public void setQrCodMDFe(String value) {
            this.qrCodMDFe = value;
        }
    }
}
