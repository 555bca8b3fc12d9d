package br.com.miletix.docfiscal.domain.nf.envi;

import br.com.miletix.docfiscal.basic.TUf;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * NF-e 4.00 montada a partir das tabelas do ERP, com os grupos que o conversor preenche.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = {"infNFe"})
public class TNFe {

    @XmlElement(name = "infNFe")
    protected InfNFe infNFe;

    public InfNFe getInfNFe() {
        return infNFe;
    }

    public void setInfNFe(InfNFe value) {
        this.infNFe = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "ide", "emit", "avulsa", "dest", "retirada", "entrega", "autXML", "det", "total",
        "transp", "cobr", "pag", "infAdic", "exporta", "compra", "cana", "infRespTec"
    })
    public static class InfNFe {

        @XmlElement(name = "ide")
        protected Ide ide;
        @XmlElement(name = "emit")
        protected Emit emit;
        @XmlElement(name = "avulsa")
        protected Avulsa avulsa;
        @XmlElement(name = "dest")
        protected Dest dest;
        @XmlElement(name = "retirada")
        protected TLocal retirada;
        @XmlElement(name = "entrega")
        protected TLocal entrega;
        @XmlElement(name = "autXML")
        protected List<AutXML> autXML;
        @XmlElement(name = "det")
        protected List<Det> det;
        @XmlElement(name = "total")
        protected Total total;
        @XmlElement(name = "transp")
        protected Transp transp;
        @XmlElement(name = "cobr")
        protected Cobr cobr;
        @XmlElement(name = "pag")
        protected Pag pag;
        @XmlElement(name = "infAdic")
        protected InfAdic infAdic;
        @XmlElement(name = "exporta")
        protected Exporta exporta;
        @XmlElement(name = "compra")
        protected Compra compra;
        @XmlElement(name = "cana")
        protected Cana cana;
        @XmlElement(name = "infRespTec")
        protected TInfRespTec infRespTec;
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

        public void setAvulsa(Avulsa value) {
            this.avulsa = value;
        }

        public Dest getDest() {
            return dest;
        }

        public void setDest(Dest value) {
            this.dest = value;
        }

        public TLocal getRetirada() {
            return retirada;
        }

        public void setRetirada(TLocal value) {
            this.retirada = value;
        }

        public TLocal getEntrega() {
            return entrega;
        }

        public void setEntrega(TLocal value) {
            this.entrega = value;
        }

        public List<AutXML> getAutXML() {
            if (autXML == null) {
                autXML = new ArrayList<AutXML>();
            }
            return autXML;
        }

        public List<Det> getDet() {
            if (det == null) {
                det = new ArrayList<Det>();
            }
            return det;
        }

        public Total getTotal() {
            return total;
        }

        public void setTotal(Total value) {
            this.total = value;
        }

        public Transp getTransp() {
            return transp;
        }

        public void setTransp(Transp value) {
            this.transp = value;
        }

        public Cobr getCobr() {
            return cobr;
        }

        public void setCobr(Cobr value) {
            this.cobr = value;
        }

        public Pag getPag() {
            return pag;
        }

        public void setPag(Pag value) {
            this.pag = value;
        }

        public void setInfAdic(InfAdic value) {
            this.infAdic = value;
        }

        public void setExporta(Exporta value) {
            this.exporta = value;
        }

        public void setCompra(Compra value) {
            this.compra = value;
        }

        public void setCana(Cana value) {
            this.cana = value;
        }

        public void setInfRespTec(TInfRespTec value) {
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
        @XmlType(name = "", propOrder = {
            "cuf", "cnf", "natOp", "mod", "serie", "nnf", "dhEmi", "dhSaiEnt", "tpNF", "idDest",
            "cMunFG", "tpImp", "tpEmis", "cdv", "tpAmb", "finNFe", "indFinal", "indPres",
            "indIntermed", "procEmi", "verProc", "dhCont", "xJust", "nFref"
        })
        public static class Ide {

            @XmlElement(name = "cUF")
            protected String cuf;
            @XmlElement(name = "cNF")
            protected String cnf;
            @XmlElement(name = "natOp")
            protected String natOp;
            @XmlElement(name = "mod")
            protected String mod;
            @XmlElement(name = "serie")
            protected String serie;
            @XmlElement(name = "nNF")
            protected String nnf;
            @XmlElement(name = "dhEmi")
            protected String dhEmi;
            @XmlElement(name = "dhSaiEnt")
            protected String dhSaiEnt;
            @XmlElement(name = "tpNF")
            protected String tpNF;
            @XmlElement(name = "idDest")
            protected String idDest;
            @XmlElement(name = "cMunFG")
            protected String cMunFG;
            @XmlElement(name = "tpImp")
            protected String tpImp;
            @XmlElement(name = "tpEmis")
            protected String tpEmis;
            @XmlElement(name = "cDV")
            protected String cdv;
            @XmlElement(name = "tpAmb")
            protected String tpAmb;
            @XmlElement(name = "finNFe")
            protected String finNFe;
            @XmlElement(name = "indFinal")
            protected String indFinal;
            @XmlElement(name = "indPres")
            protected String indPres;
            @XmlElement(name = "indIntermed")
            protected String indIntermed;
            @XmlElement(name = "procEmi")
            protected String procEmi;
            @XmlElement(name = "verProc")
            protected String verProc;
            @XmlElement(name = "dhCont")
            protected String dhCont;
            @XmlElement(name = "xJust")
            protected String xJust;
            @XmlElement(name = "NFref")
            protected List<NFref> nFref;

            public String getCUF() {
                return cuf;
            }

            public void setCUF(String value) {
                this.cuf = value;
            }

            public void setCNF(String value) {
                this.cnf = value;
            }

            public String getNatOp() {
                return natOp;
            }

            public void setNatOp(String value) {
                this.natOp = value;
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

            public String getNNF() {
                return nnf;
            }

            public void setNNF(String value) {
                this.nnf = value;
            }

            public String getDhEmi() {
                return dhEmi;
            }

            public void setDhEmi(String value) {
                this.dhEmi = value;
            }

            public String getDhSaiEnt() {
                return dhSaiEnt;
            }

            public void setDhSaiEnt(String value) {
                this.dhSaiEnt = value;
            }

            public String getTpNF() {
                return tpNF;
            }

            public void setTpNF(String value) {
                this.tpNF = value;
            }

            public String getIdDest() {
                return idDest;
            }

            public void setIdDest(String value) {
                this.idDest = value;
            }

            public String getCMunFG() {
                return cMunFG;
            }

            public void setCMunFG(String value) {
                this.cMunFG = value;
            }

            public String getTpImp() {
                return tpImp;
            }

            public void setTpImp(String value) {
                this.tpImp = value;
            }

            public String getTpEmis() {
                return tpEmis;
            }

            public void setTpEmis(String value) {
                this.tpEmis = value;
            }

            public void setCDV(String value) {
                this.cdv = value;
            }

            public String getTpAmb() {
                return tpAmb;
            }

            public void setTpAmb(String value) {
                this.tpAmb = value;
            }

            public String getFinNFe() {
                return finNFe;
            }

            public void setFinNFe(String value) {
                this.finNFe = value;
            }

            public String getIndFinal() {
                return indFinal;
            }

            public void setIndFinal(String value) {
                this.indFinal = value;
            }

            public String getIndPres() {
                return indPres;
            }

            public void setIndPres(String value) {
                this.indPres = value;
            }

            public void setIndIntermed(String value) {
                this.indIntermed = value;
            }

            public void setProcEmi(String value) {
                this.procEmi = value;
            }

            public void setVerProc(String value) {
                this.verProc = value;
            }

            public String getDhCont() {
                return dhCont;
            }

            public void setDhCont(String value) {
                this.dhCont = value;
            }

            public String getXJust() {
                return xJust;
            }

            public void setXJust(String value) {
                this.xJust = value;
            }

            public List<NFref> getNFref() {
                if (nFref == null) {
                    nFref = new ArrayList<NFref>();
                }
                return nFref;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"refNFe", "refNF", "refNFP", "refCTe", "refECF"})
            public static class NFref {

                @XmlElement(name = "refNFe")
                protected String refNFe;
                @XmlElement(name = "refNF")
                protected RefNF refNF;
                @XmlElement(name = "refNFP")
                protected RefNFP refNFP;
                @XmlElement(name = "refCTe")
                protected String refCTe;
                @XmlElement(name = "refECF")
                protected RefECF refECF;

                public String getRefNFe() {
                    return refNFe;
                }

                public void setRefNFe(String value) {
                    this.refNFe = value;
                }

                public RefNF getRefNF() {
                    return refNF;
                }

                public void setRefNF(RefNF value) {
                    this.refNF = value;
                }

                public RefNFP getRefNFP() {
                    return refNFP;
                }

                public void setRefNFP(RefNFP value) {
                    this.refNFP = value;
                }

                public String getRefCTe() {
                    return refCTe;
                }

                public RefECF getRefECF() {
                    return refECF;
                }

                public void setRefECF(RefECF value) {
                    this.refECF = value;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cuf", "aamm", "cnpj", "mod", "serie", "nnf"})
                public static class RefNF {

                    @XmlElement(name = "cUF")
                    protected String cuf;
                    @XmlElement(name = "AAMM")
                    protected String aamm;
                    @XmlElement(name = "CNPJ")
                    protected String cnpj;
                    @XmlElement(name = "mod")
                    protected String mod;
                    @XmlElement(name = "serie")
                    protected String serie;
                    @XmlElement(name = "nNF")
                    protected String nnf;

                    public String getCUF() {
                        return cuf;
                    }

                    public void setCUF(String value) {
                        this.cuf = value;
                    }

                    public String getAAMM() {
                        return aamm;
                    }

                    public void setAAMM(String value) {
                        this.aamm = value;
                    }

                    public String getCNPJ() {
                        return cnpj;
                    }

                    public void setCNPJ(String value) {
                        this.cnpj = value;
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

                    public String getNNF() {
                        return nnf;
                    }

                    public void setNNF(String value) {
                        this.nnf = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "cuf", "aamm", "cnpj", "cpf", "ie", "mod", "serie", "nnf"
                })
                public static class RefNFP {

                    @XmlElement(name = "cUF")
                    protected String cuf;
                    @XmlElement(name = "AAMM")
                    protected String aamm;
                    @XmlElement(name = "CNPJ")
                    protected String cnpj;
                    @XmlElement(name = "CPF")
                    protected String cpf;
                    @XmlElement(name = "IE")
                    protected String ie;
                    @XmlElement(name = "mod")
                    protected String mod;
                    @XmlElement(name = "serie")
                    protected String serie;
                    @XmlElement(name = "nNF")
                    protected String nnf;

                    public String getCUF() {
                        return cuf;
                    }

                    public void setCUF(String value) {
                        this.cuf = value;
                    }

                    public String getAAMM() {
                        return aamm;
                    }

                    public void setAAMM(String value) {
                        this.aamm = value;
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

                    public String getIE() {
                        return ie;
                    }

                    public void setIE(String value) {
                        this.ie = value;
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

                    public String getNNF() {
                        return nnf;
                    }

                    public void setNNF(String value) {
                        this.nnf = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"mod", "necf", "ncoo"})
                public static class RefECF {

                    @XmlElement(name = "mod")
                    protected String mod;
                    @XmlElement(name = "nECF")
                    protected String necf;
                    @XmlElement(name = "nCOO")
                    protected String ncoo;

                    public String getMod() {
                        return mod;
                    }

                    public void setMod(String value) {
                        this.mod = value;
                    }

                    public String getNECF() {
                        return necf;
                    }

                    public void setNECF(String value) {
                        this.necf = value;
                    }

                    public String getNCOO() {
                        return ncoo;
                    }

                    public void setNCOO(String value) {
                        this.ncoo = value;
                    }
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "cnpj", "cpf", "xNome", "xFant", "enderEmit", "ie", "iest", "im", "cnae", "crt"
        })
        public static class Emit {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "xFant")
            protected String xFant;
            @XmlElement(name = "enderEmit")
            protected TEnderEmi enderEmit;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "IEST")
            protected String iest;
            @XmlElement(name = "IM")
            protected String im;
            @XmlElement(name = "CNAE")
            protected String cnae;
            @XmlElement(name = "CRT")
            protected String crt;

            public String getCNPJ() {
                return cnpj;
            }

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public void setCPF(String value) {
                this.cpf = value;
            }

            public String getXNome() {
                return xNome;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public String getXFant() {
                return xFant;
            }

            public void setXFant(String value) {
                this.xFant = value;
            }

            public TEnderEmi getEnderEmit() {
                return enderEmit;
            }

            public void setEnderEmit(TEnderEmi value) {
                this.enderEmit = value;
            }

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public String getIEST() {
                return iest;
            }

            public void setIEST(String value) {
                this.iest = value;
            }

            public String getIM() {
                return im;
            }

            public void setIM(String value) {
                this.im = value;
            }

            public String getCNAE() {
                return cnae;
            }

            public void setCNAE(String value) {
                this.cnae = value;
            }

            public String getCRT() {
                return crt;
            }

            public void setCRT(String value) {
                this.crt = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {})
        public static class Avulsa {
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "cnpj", "cpf", "idEstrangeiro", "xNome", "enderDest", "indIEDest", "ie", "isuf",
            "email"
        })
        public static class Dest {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "idEstrangeiro")
            protected String idEstrangeiro;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "enderDest")
            protected TEndereco enderDest;
            @XmlElement(name = "indIEDest")
            protected String indIEDest;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "ISUF")
            protected String isuf;
            @XmlElement(name = "email")
            protected String email;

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

            public String getXNome() {
                return xNome;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public TEndereco getEnderDest() {
                return enderDest;
            }

            public void setEnderDest(TEndereco value) {
                this.enderDest = value;
            }

            public String getIndIEDest() {
                return indIEDest;
            }

            public void setIndIEDest(String value) {
                this.indIEDest = value;
            }

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public String getISUF() {
                return isuf;
            }

            public void setISUF(String value) {
                this.isuf = value;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String value) {
                this.email = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "cpf"})
        public static class AutXML {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;

            public void setCNPJ(String value) {
                this.cnpj = value;
            }

            public void setCPF(String value) {
                this.cpf = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"prod", "imposto", "impostoDevol", "infAdProd"})
        public static class Det {

            @XmlElement(name = "prod")
            protected Prod prod;
            @XmlElement(name = "imposto")
            protected Imposto imposto;
            @XmlElement(name = "impostoDevol")
            protected ImpostoDevol impostoDevol;
            @XmlElement(name = "infAdProd")
            protected String infAdProd;
            @XmlAttribute(name = "nItem")
            protected String nItem;

            public Prod getProd() {
                return prod;
            }

            public void setProd(Prod value) {
                this.prod = value;
            }

            public Imposto getImposto() {
                return imposto;
            }

            public void setImposto(Imposto value) {
                this.imposto = value;
            }

            public void setImpostoDevol(ImpostoDevol value) {
                this.impostoDevol = value;
            }

            public String getInfAdProd() {
                return infAdProd;
            }

            public void setInfAdProd(String value) {
                this.infAdProd = value;
            }

            public void setNItem(String value) {
                this.nItem = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "cProd", "cean", "xProd", "ncm", "cest", "indEscala", "cnpjFab", "cBenef",
                "extipi", "cfop", "uCom", "qCom", "vUnCom", "vProd", "ceanTrib", "uTrib",
                "qTrib", "vUnTrib", "vFrete", "vSeg", "vDesc", "vOutro", "indTot", "di",
                "detExport", "xPed", "nItemPed", "nfci", "rastro", "veicProd", "med", "arma",
                "comb"
            })
            public static class Prod {

                @XmlElement(name = "cProd")
                protected String cProd;
                @XmlElement(name = "cEAN")
                protected String cean;
                @XmlElement(name = "xProd")
                protected String xProd;
                @XmlElement(name = "NCM")
                protected String ncm;
                @XmlElement(name = "CEST")
                protected String cest;
                @XmlElement(name = "indEscala")
                protected String indEscala;
                @XmlElement(name = "CNPJFab")
                protected String cnpjFab;
                @XmlElement(name = "cBenef")
                protected String cBenef;
                @XmlElement(name = "EXTIPI")
                protected String extipi;
                @XmlElement(name = "CFOP")
                protected String cfop;
                @XmlElement(name = "uCom")
                protected String uCom;
                @XmlElement(name = "qCom")
                protected String qCom;
                @XmlElement(name = "vUnCom")
                protected String vUnCom;
                @XmlElement(name = "vProd")
                protected String vProd;
                @XmlElement(name = "cEANTrib")
                protected String ceanTrib;
                @XmlElement(name = "uTrib")
                protected String uTrib;
                @XmlElement(name = "qTrib")
                protected String qTrib;
                @XmlElement(name = "vUnTrib")
                protected String vUnTrib;
                @XmlElement(name = "vFrete")
                protected String vFrete;
                @XmlElement(name = "vSeg")
                protected String vSeg;
                @XmlElement(name = "vDesc")
                protected String vDesc;
                @XmlElement(name = "vOutro")
                protected String vOutro;
                @XmlElement(name = "indTot")
                protected String indTot;
                @XmlElement(name = "DI")
                protected List<DI> di;
                @XmlElement(name = "detExport")
                protected List<DetExport> detExport;
                @XmlElement(name = "xPed")
                protected String xPed;
                @XmlElement(name = "nItemPed")
                protected String nItemPed;
                @XmlElement(name = "nFCI")
                protected String nfci;
                @XmlElement(name = "rastro")
                protected List<Rastro> rastro;
                @XmlElement(name = "veicProd")
                protected VeicProd veicProd;
                @XmlElement(name = "med")
                protected Med med;
                @XmlElement(name = "arma")
                protected List<Arma> arma;
                @XmlElement(name = "comb")
                protected Comb comb;

                public String getCProd() {
                    return cProd;
                }

                public void setCProd(String value) {
                    this.cProd = value;
                }

                public String getCEAN() {
                    return cean;
                }

                public void setCEAN(String value) {
                    this.cean = value;
                }

                public String getXProd() {
                    return xProd;
                }

                public void setXProd(String value) {
                    this.xProd = value;
                }

                public String getNCM() {
                    return ncm;
                }

                public void setNCM(String value) {
                    this.ncm = value;
                }

                public String getCEST() {
                    return cest;
                }

                public void setCEST(String value) {
                    this.cest = value;
                }

                public String getIndEscala() {
                    return indEscala;
                }

                public void setIndEscala(String value) {
                    this.indEscala = value;
                }

                public String getCNPJFab() {
                    return cnpjFab;
                }

                public void setCNPJFab(String value) {
                    this.cnpjFab = value;
                }

                public String getCBenef() {
                    return cBenef;
                }

                public void setCBenef(String value) {
                    this.cBenef = value;
                }

                public String getEXTIPI() {
                    return extipi;
                }

                public void setEXTIPI(String value) {
                    this.extipi = value;
                }

                public String getCFOP() {
                    return cfop;
                }

                public void setCFOP(String value) {
                    this.cfop = value;
                }

                public String getUCom() {
                    return uCom;
                }

                public void setUCom(String value) {
                    this.uCom = value;
                }

                public String getQCom() {
                    return qCom;
                }

                public void setQCom(String value) {
                    this.qCom = value;
                }

                public String getVUnCom() {
                    return vUnCom;
                }

                public void setVUnCom(String value) {
                    this.vUnCom = value;
                }

                public String getVProd() {
                    return vProd;
                }

                public void setVProd(String value) {
                    this.vProd = value;
                }

                public String getCEANTrib() {
                    return ceanTrib;
                }

                public void setCEANTrib(String value) {
                    this.ceanTrib = value;
                }

                public String getUTrib() {
                    return uTrib;
                }

                public void setUTrib(String value) {
                    this.uTrib = value;
                }

                public String getQTrib() {
                    return qTrib;
                }

                public void setQTrib(String value) {
                    this.qTrib = value;
                }

                public String getVUnTrib() {
                    return vUnTrib;
                }

                public void setVUnTrib(String value) {
                    this.vUnTrib = value;
                }

                public String getVFrete() {
                    return vFrete;
                }

                public void setVFrete(String value) {
                    this.vFrete = value;
                }

                public String getVSeg() {
                    return vSeg;
                }

                public void setVSeg(String value) {
                    this.vSeg = value;
                }

                public String getVDesc() {
                    return vDesc;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public String getVOutro() {
                    return vOutro;
                }

                public void setVOutro(String value) {
                    this.vOutro = value;
                }

                public String getIndTot() {
                    return indTot;
                }

                public void setIndTot(String value) {
                    this.indTot = value;
                }

                public List<DI> getDI() {
                    if (di == null) {
                        di = new ArrayList<DI>();
                    }
                    return di;
                }

                public List<DetExport> getDetExport() {
                    if (detExport == null) {
                        detExport = new ArrayList<DetExport>();
                    }
                    return detExport;
                }

                public String getXPed() {
                    return xPed;
                }

                public void setXPed(String value) {
                    this.xPed = value;
                }

                public String getNItemPed() {
                    return nItemPed;
                }

                public void setNItemPed(String value) {
                    this.nItemPed = value;
                }

                public String getNFCI() {
                    return nfci;
                }

                public void setNFCI(String value) {
                    this.nfci = value;
                }

                public List<Rastro> getRastro() {
                    if (rastro == null) {
                        rastro = new ArrayList<Rastro>();
                    }
                    return rastro;
                }

                public VeicProd getVeicProd() {
                    return veicProd;
                }

                public void setVeicProd(VeicProd value) {
                    this.veicProd = value;
                }

                public Med getMed() {
                    return med;
                }

                public void setMed(Med value) {
                    this.med = value;
                }

                public List<Arma> getArma() {
                    if (arma == null) {
                        arma = new ArrayList<Arma>();
                    }
                    return arma;
                }

                public Comb getComb() {
                    return comb;
                }

                public void setComb(Comb value) {
                    this.comb = value;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "ndi", "ddi", "xLocDesemb", "ufDesemb", "dDesemb", "tpViaTransp", "vafrmm",
                    "tpIntermedio", "cExportador", "adi"
                })
                public static class DI {

                    @XmlElement(name = "nDI")
                    protected String ndi;
                    @XmlElement(name = "dDI")
                    protected String ddi;
                    @XmlElement(name = "xLocDesemb")
                    protected String xLocDesemb;
                    @XmlElement(name = "UFDesemb")
                    @XmlJavaTypeAdapter(Adapter1.class)
                    protected TUf ufDesemb;
                    @XmlElement(name = "dDesemb")
                    protected String dDesemb;
                    @XmlElement(name = "tpViaTransp")
                    protected String tpViaTransp;
                    @XmlElement(name = "vAFRMM")
                    protected String vafrmm;
                    @XmlElement(name = "tpIntermedio")
                    protected String tpIntermedio;
                    @XmlElement(name = "cExportador")
                    protected String cExportador;
                    @XmlElement(name = "adi")
                    protected List<Adi> adi;

                    public String getNDI() {
                        return ndi;
                    }

                    public void setNDI(String value) {
                        this.ndi = value;
                    }

                    public String getDDI() {
                        return ddi;
                    }

                    public void setDDI(String value) {
                        this.ddi = value;
                    }

                    public String getXLocDesemb() {
                        return xLocDesemb;
                    }

                    public void setXLocDesemb(String value) {
                        this.xLocDesemb = value;
                    }

                    public TUf getUFDesemb() {
                        return ufDesemb;
                    }

                    public void setUFDesemb(TUf value) {
                        this.ufDesemb = value;
                    }

                    public String getDDesemb() {
                        return dDesemb;
                    }

                    public void setDDesemb(String value) {
                        this.dDesemb = value;
                    }

                    public String getTpViaTransp() {
                        return tpViaTransp;
                    }

                    public void setTpViaTransp(String value) {
                        this.tpViaTransp = value;
                    }

                    public void setVAFRMM(String value) {
                        this.vafrmm = value;
                    }

                    public void setTpIntermedio(String value) {
                        this.tpIntermedio = value;
                    }

                    public String getCExportador() {
                        return cExportador;
                    }

                    public void setCExportador(String value) {
                        this.cExportador = value;
                    }

                    public List<Adi> getAdi() {
                        if (adi == null) {
                            adi = new ArrayList<Adi>();
                        }
                        return adi;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "nAdicao", "nSeqAdic", "cFabricante", "vDescDI", "nDraw"
                    })
                    public static class Adi {

                        @XmlElement(name = "nAdicao")
                        protected String nAdicao;
                        @XmlElement(name = "nSeqAdic")
                        protected String nSeqAdic;
                        @XmlElement(name = "cFabricante")
                        protected String cFabricante;
                        @XmlElement(name = "vDescDI")
                        protected String vDescDI;
                        @XmlElement(name = "nDraw")
                        protected String nDraw;

                        public String getNAdicao() {
                            return nAdicao;
                        }

                        public void setNAdicao(String value) {
                            this.nAdicao = value;
                        }

                        public String getNSeqAdic() {
                            return nSeqAdic;
                        }

                        public void setNSeqAdic(String value) {
                            this.nSeqAdic = value;
                        }

                        public String getCFabricante() {
                            return cFabricante;
                        }

                        public void setCFabricante(String value) {
                            this.cFabricante = value;
                        }

                        public String getVDescDI() {
                            return vDescDI;
                        }

                        public void setVDescDI(String value) {
                            this.vDescDI = value;
                        }

                        public void setNDraw(String value) {
                            this.nDraw = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"nDraw", "exportInd"})
                public static class DetExport {

                    @XmlElement(name = "nDraw")
                    protected String nDraw;
                    @XmlElement(name = "exportInd")
                    protected ExportInd exportInd;

                    public String getNDraw() {
                        return nDraw;
                    }

                    public void setNDraw(String value) {
                        this.nDraw = value;
                    }

                    public ExportInd getExportInd() {
                        return exportInd;
                    }

                    public void setExportInd(ExportInd value) {
                        this.exportInd = value;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"nre", "chNFe", "qExport"})
                    public static class ExportInd {

                        @XmlElement(name = "nRE")
                        protected String nre;
                        @XmlElement(name = "chNFe")
                        protected String chNFe;
                        @XmlElement(name = "qExport")
                        protected String qExport;

                        public String getNRE() {
                            return nre;
                        }

                        public void setNRE(String value) {
                            this.nre = value;
                        }

                        public String getChNFe() {
                            return chNFe;
                        }

                        public void setChNFe(String value) {
                            this.chNFe = value;
                        }

                        public String getQExport() {
                            return qExport;
                        }

                        public void setQExport(String value) {
                            this.qExport = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"nLote", "qLote", "dFab", "dVal", "cAgreg"})
                public static class Rastro {

                    @XmlElement(name = "nLote")
                    protected String nLote;
                    @XmlElement(name = "qLote")
                    protected String qLote;
                    @XmlElement(name = "dFab")
                    protected String dFab;
                    @XmlElement(name = "dVal")
                    protected String dVal;
                    @XmlElement(name = "cAgreg")
                    protected String cAgreg;

                    public String getNLote() {
                        return nLote;
                    }

                    public void setNLote(String value) {
                        this.nLote = value;
                    }

                    public String getQLote() {
                        return qLote;
                    }

                    public void setQLote(String value) {
                        this.qLote = value;
                    }

                    public String getDFab() {
                        return dFab;
                    }

                    public void setDFab(String value) {
                        this.dFab = value;
                    }

                    public String getDVal() {
                        return dVal;
                    }

                    public void setDVal(String value) {
                        this.dVal = value;
                    }

                    public void setCAgreg(String value) {
                        this.cAgreg = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "tpOp", "chassi", "cCor", "xCor", "pot", "cilin", "pesoL", "pesoB", "nSerie",
                    "tpComb", "nMotor", "cmt", "dist", "anoMod", "anoFab", "tpPint", "tpVeic",
                    "espVeic", "vin", "condVeic", "cMod", "cCorDENATRAN", "lota", "tpRest"
                })
                public static class VeicProd {

                    @XmlElement(name = "tpOp")
                    protected String tpOp;
                    @XmlElement(name = "chassi")
                    protected String chassi;
                    @XmlElement(name = "cCor")
                    protected String cCor;
                    @XmlElement(name = "xCor")
                    protected String xCor;
                    @XmlElement(name = "pot")
                    protected String pot;
                    @XmlElement(name = "cilin")
                    protected String cilin;
                    @XmlElement(name = "pesoL")
                    protected String pesoL;
                    @XmlElement(name = "pesoB")
                    protected String pesoB;
                    @XmlElement(name = "nSerie")
                    protected String nSerie;
                    @XmlElement(name = "tpComb")
                    protected String tpComb;
                    @XmlElement(name = "nMotor")
                    protected String nMotor;
                    @XmlElement(name = "CMT")
                    protected String cmt;
                    @XmlElement(name = "dist")
                    protected String dist;
                    @XmlElement(name = "anoMod")
                    protected String anoMod;
                    @XmlElement(name = "anoFab")
                    protected String anoFab;
                    @XmlElement(name = "tpPint")
                    protected String tpPint;
                    @XmlElement(name = "tpVeic")
                    protected String tpVeic;
                    @XmlElement(name = "espVeic")
                    protected String espVeic;
                    @XmlElement(name = "VIN")
                    protected String vin;
                    @XmlElement(name = "condVeic")
                    protected String condVeic;
                    @XmlElement(name = "cMod")
                    protected String cMod;
                    @XmlElement(name = "cCorDENATRAN")
                    protected String cCorDENATRAN;
                    @XmlElement(name = "lota")
                    protected String lota;
                    @XmlElement(name = "tpRest")
                    protected String tpRest;

                    public String getTpOp() {
                        return tpOp;
                    }

                    public void setTpOp(String value) {
                        this.tpOp = value;
                    }

                    public String getChassi() {
                        return chassi;
                    }

                    public void setChassi(String value) {
                        this.chassi = value;
                    }

                    public String getCCor() {
                        return cCor;
                    }

                    public void setCCor(String value) {
                        this.cCor = value;
                    }

                    public String getXCor() {
                        return xCor;
                    }

                    public void setXCor(String value) {
                        this.xCor = value;
                    }

                    public String getPot() {
                        return pot;
                    }

                    public void setPot(String value) {
                        this.pot = value;
                    }

                    public String getCilin() {
                        return cilin;
                    }

                    public void setCilin(String value) {
                        this.cilin = value;
                    }

                    public String getPesoL() {
                        return pesoL;
                    }

                    public void setPesoL(String value) {
                        this.pesoL = value;
                    }

                    public String getPesoB() {
                        return pesoB;
                    }

                    public void setPesoB(String value) {
                        this.pesoB = value;
                    }

                    public String getNSerie() {
                        return nSerie;
                    }

                    public void setNSerie(String value) {
                        this.nSerie = value;
                    }

                    public String getTpComb() {
                        return tpComb;
                    }

                    public void setTpComb(String value) {
                        this.tpComb = value;
                    }

                    public String getNMotor() {
                        return nMotor;
                    }

                    public void setNMotor(String value) {
                        this.nMotor = value;
                    }

                    public String getCMT() {
                        return cmt;
                    }

                    public void setCMT(String value) {
                        this.cmt = value;
                    }

                    public String getDist() {
                        return dist;
                    }

                    public void setDist(String value) {
                        this.dist = value;
                    }

                    public String getAnoMod() {
                        return anoMod;
                    }

                    public void setAnoMod(String value) {
                        this.anoMod = value;
                    }

                    public String getAnoFab() {
                        return anoFab;
                    }

                    public void setAnoFab(String value) {
                        this.anoFab = value;
                    }

                    public String getTpPint() {
                        return tpPint;
                    }

                    public void setTpPint(String value) {
                        this.tpPint = value;
                    }

                    public String getTpVeic() {
                        return tpVeic;
                    }

                    public void setTpVeic(String value) {
                        this.tpVeic = value;
                    }

                    public String getEspVeic() {
                        return espVeic;
                    }

                    public void setEspVeic(String value) {
                        this.espVeic = value;
                    }

                    public String getVIN() {
                        return vin;
                    }

                    public void setVIN(String value) {
                        this.vin = value;
                    }

                    public String getCondVeic() {
                        return condVeic;
                    }

                    public void setCondVeic(String value) {
                        this.condVeic = value;
                    }

                    public String getCMod() {
                        return cMod;
                    }

                    public void setCMod(String value) {
                        this.cMod = value;
                    }

                    public String getCCorDENATRAN() {
                        return cCorDENATRAN;
                    }

                    public void setCCorDENATRAN(String value) {
                        this.cCorDENATRAN = value;
                    }

                    public String getLota() {
                        return lota;
                    }

                    public void setLota(String value) {
                        this.lota = value;
                    }

                    public String getTpRest() {
                        return tpRest;
                    }

                    public void setTpRest(String value) {
                        this.tpRest = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cProdANVISA", "xMotivoIsencao", "vpmc"})
                public static class Med {

                    @XmlElement(name = "cProdANVISA")
                    protected String cProdANVISA;
                    @XmlElement(name = "xMotivoIsencao")
                    protected String xMotivoIsencao;
                    @XmlElement(name = "vPMC")
                    protected String vpmc;

                    public String getCProdANVISA() {
                        return cProdANVISA;
                    }

                    public void setCProdANVISA(String value) {
                        this.cProdANVISA = value;
                    }

                    public void setXMotivoIsencao(String value) {
                        this.xMotivoIsencao = value;
                    }

                    public String getVPMC() {
                        return vpmc;
                    }

                    public void setVPMC(String value) {
                        this.vpmc = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {})
                public static class Arma {
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "cProdANP", "descANP", "pglp", "pgNn", "pgNi", "vPart", "codif", "qTemp",
                    "ufCons", "cide"
                })
                public static class Comb {

                    @XmlElement(name = "cProdANP")
                    protected String cProdANP;
                    @XmlElement(name = "descANP")
                    protected String descANP;
                    @XmlElement(name = "pGLP")
                    protected String pglp;
                    @XmlElement(name = "pGNn")
                    protected String pgNn;
                    @XmlElement(name = "pGNi")
                    protected String pgNi;
                    @XmlElement(name = "vPart")
                    protected String vPart;
                    @XmlElement(name = "CODIF")
                    protected String codif;
                    @XmlElement(name = "qTemp")
                    protected String qTemp;
                    @XmlElement(name = "UFCons")
                    @XmlJavaTypeAdapter(Adapter1.class)
                    protected TUf ufCons;
                    @XmlElement(name = "CIDE")
                    protected CIDE cide;

                    public String getCProdANP() {
                        return cProdANP;
                    }

                    public void setCProdANP(String value) {
                        this.cProdANP = value;
                    }

                    public void setDescANP(String value) {
                        this.descANP = value;
                    }

                    public void setPGLP(String value) {
                        this.pglp = value;
                    }

                    public void setPGNn(String value) {
                        this.pgNn = value;
                    }

                    public void setPGNi(String value) {
                        this.pgNi = value;
                    }

                    public void setVPart(String value) {
                        this.vPart = value;
                    }

                    public void setCODIF(String value) {
                        this.codif = value;
                    }

                    public void setQTemp(String value) {
                        this.qTemp = value;
                    }

                    public TUf getUFCons() {
                        return ufCons;
                    }

                    public void setUFCons(TUf value) {
                        this.ufCons = value;
                    }

                    public void setCIDE(CIDE value) {
                        this.cide = value;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {})
                    public static class CIDE {
                    }
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"content"})
            public static class Imposto {

                @XmlElementRefs({
                    @XmlElementRef(name = "vTotTrib", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "ICMS", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "IPI", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "II", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "PIS", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "PISST", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "COFINS", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "COFINSST", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "ICMSUFDest", namespace = "http://www.portalfiscal.inf.br/nfe", type = JAXBElement.class, required = false)
                })
                protected List<JAXBElement<?>> content;

                public List<JAXBElement<?>> getContent() {
                    if (content == null) {
                        content = new ArrayList<JAXBElement<?>>();
                    }
                    return content;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "icms00", "icms10", "icms20", "icms30", "icms40", "icms51", "icms60",
                    "icms70", "icms90", "icmsst", "icmssn101", "icmssn102", "icmssn201",
                    "icmssn202", "icmssn500", "icmssn900"
                })
                public static class ICMS {

                    @XmlElement(name = "ICMS00")
                    protected ICMS00 icms00;
                    @XmlElement(name = "ICMS10")
                    protected ICMS10 icms10;
                    @XmlElement(name = "ICMS20")
                    protected ICMS20 icms20;
                    @XmlElement(name = "ICMS30")
                    protected ICMS30 icms30;
                    @XmlElement(name = "ICMS40")
                    protected ICMS40 icms40;
                    @XmlElement(name = "ICMS51")
                    protected ICMS51 icms51;
                    @XmlElement(name = "ICMS60")
                    protected ICMS60 icms60;
                    @XmlElement(name = "ICMS70")
                    protected ICMS70 icms70;
                    @XmlElement(name = "ICMS90")
                    protected ICMS90 icms90;
                    @XmlElement(name = "ICMSST")
                    protected ICMSST icmsst;
                    @XmlElement(name = "ICMSSN101")
                    protected ICMSSN101 icmssn101;
                    @XmlElement(name = "ICMSSN102")
                    protected ICMSSN102 icmssn102;
                    @XmlElement(name = "ICMSSN201")
                    protected ICMSSN201 icmssn201;
                    @XmlElement(name = "ICMSSN202")
                    protected ICMSSN202 icmssn202;
                    @XmlElement(name = "ICMSSN500")
                    protected ICMSSN500 icmssn500;
                    @XmlElement(name = "ICMSSN900")
                    protected ICMSSN900 icmssn900;

                    public ICMS00 getICMS00() {
                        return icms00;
                    }

                    public void setICMS00(ICMS00 value) {
                        this.icms00 = value;
                    }

                    public ICMS10 getICMS10() {
                        return icms10;
                    }

                    public void setICMS10(ICMS10 value) {
                        this.icms10 = value;
                    }

                    public ICMS20 getICMS20() {
                        return icms20;
                    }

                    public void setICMS20(ICMS20 value) {
                        this.icms20 = value;
                    }

                    public ICMS30 getICMS30() {
                        return icms30;
                    }

                    public void setICMS30(ICMS30 value) {
                        this.icms30 = value;
                    }

                    public ICMS40 getICMS40() {
                        return icms40;
                    }

                    public void setICMS40(ICMS40 value) {
                        this.icms40 = value;
                    }

                    public ICMS51 getICMS51() {
                        return icms51;
                    }

                    public void setICMS51(ICMS51 value) {
                        this.icms51 = value;
                    }

                    public ICMS60 getICMS60() {
                        return icms60;
                    }

                    public void setICMS60(ICMS60 value) {
                        this.icms60 = value;
                    }

                    public ICMS70 getICMS70() {
                        return icms70;
                    }

                    public void setICMS70(ICMS70 value) {
                        this.icms70 = value;
                    }

                    public ICMS90 getICMS90() {
                        return icms90;
                    }

                    public void setICMS90(ICMS90 value) {
                        this.icms90 = value;
                    }

                    public void setICMSST(ICMSST value) {
                        this.icmsst = value;
                    }

                    public ICMSSN101 getICMSSN101() {
                        return icmssn101;
                    }

                    public void setICMSSN101(ICMSSN101 value) {
                        this.icmssn101 = value;
                    }

                    public ICMSSN102 getICMSSN102() {
                        return icmssn102;
                    }

                    public void setICMSSN102(ICMSSN102 value) {
                        this.icmssn102 = value;
                    }

                    public ICMSSN201 getICMSSN201() {
                        return icmssn201;
                    }

                    public void setICMSSN201(ICMSSN201 value) {
                        this.icmssn201 = value;
                    }

                    public ICMSSN202 getICMSSN202() {
                        return icmssn202;
                    }

                    public void setICMSSN202(ICMSSN202 value) {
                        this.icmssn202 = value;
                    }

                    public ICMSSN500 getICMSSN500() {
                        return icmssn500;
                    }

                    public void setICMSSN500(ICMSSN500 value) {
                        this.icmssn500 = value;
                    }

                    public ICMSSN900 getICMSSN900() {
                        return icmssn900;
                    }

                    public void setICMSSN900(ICMSSN900 value) {
                        this.icmssn900 = value;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "modBC", "vbc", "picms", "vicms", "pfcp", "vfcp"
                    })
                    public static class ICMS00 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pICMS")
                        protected String picms;
                        @XmlElement(name = "vICMS")
                        protected String vicms;
                        @XmlElement(name = "pFCP")
                        protected String pfcp;
                        @XmlElement(name = "vFCP")
                        protected String vfcp;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getVBC() {
                            return vbc;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public String getPICMS() {
                            return picms;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public String getVICMS() {
                            return vicms;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                        public void setPFCP(String value) {
                            this.pfcp = value;
                        }

                        public void setVFCP(String value) {
                            this.vfcp = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "modBC", "vbc", "picms", "vicms", "vbcfcp", "pfcp",
                        "vfcp", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst",
                        "vbcfcpst", "pfcpst", "vfcpst"
                    })
                    public static class ICMS10 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pICMS")
                        protected String picms;
                        @XmlElement(name = "vICMS")
                        protected String vicms;
                        @XmlElement(name = "vBCFCP")
                        protected String vbcfcp;
                        @XmlElement(name = "pFCP")
                        protected String pfcp;
                        @XmlElement(name = "vFCP")
                        protected String vfcp;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pmvast;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vbcst;
                        @XmlElement(name = "pICMSST")
                        protected String picmsst;
                        @XmlElement(name = "vICMSST")
                        protected String vicmsst;
                        @XmlElement(name = "vBCFCPST")
                        protected String vbcfcpst;
                        @XmlElement(name = "pFCPST")
                        protected String pfcpst;
                        @XmlElement(name = "vFCPST")
                        protected String vfcpst;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getVBC() {
                            return vbc;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public String getPICMS() {
                            return picms;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public String getVICMS() {
                            return vicms;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                        public void setVBCFCP(String value) {
                            this.vbcfcp = value;
                        }

                        public void setPFCP(String value) {
                            this.pfcp = value;
                        }

                        public void setVFCP(String value) {
                            this.vfcp = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public String getPMVAST() {
                            return pmvast;
                        }

                        public void setPMVAST(String value) {
                            this.pmvast = value;
                        }

                        public String getPRedBCST() {
                            return pRedBCST;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vbcst;
                        }

                        public void setVBCST(String value) {
                            this.vbcst = value;
                        }

                        public String getPICMSST() {
                            return picmsst;
                        }

                        public void setPICMSST(String value) {
                            this.picmsst = value;
                        }

                        public String getVICMSST() {
                            return vicmsst;
                        }

                        public void setVICMSST(String value) {
                            this.vicmsst = value;
                        }

                        public void setVBCFCPST(String value) {
                            this.vbcfcpst = value;
                        }

                        public void setPFCPST(String value) {
                            this.pfcpst = value;
                        }

                        public void setVFCPST(String value) {
                            this.vfcpst = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "modBC", "pRedBC", "vbc", "picms", "vicms", "vbcfcp",
                        "pfcp", "vfcp", "vicmsDeson", "motDesICMS"
                    })
                    public static class ICMS20 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pICMS")
                        protected String picms;
                        @XmlElement(name = "vICMS")
                        protected String vicms;
                        @XmlElement(name = "vBCFCP")
                        protected String vbcfcp;
                        @XmlElement(name = "pFCP")
                        protected String pfcp;
                        @XmlElement(name = "vFCP")
                        protected String vfcp;
                        @XmlElement(name = "vICMSDeson")
                        protected String vicmsDeson;
                        @XmlElement(name = "motDesICMS")
                        protected String motDesICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getVBC() {
                            return vbc;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public String getPICMS() {
                            return picms;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public String getVICMS() {
                            return vicms;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                        public void setVBCFCP(String value) {
                            this.vbcfcp = value;
                        }

                        public void setPFCP(String value) {
                            this.pfcp = value;
                        }

                        public void setVFCP(String value) {
                            this.vfcp = value;
                        }

                        public String getVICMSDeson() {
                            return vicmsDeson;
                        }

                        public void setVICMSDeson(String value) {
                            this.vicmsDeson = value;
                        }

                        public String getMotDesICMS() {
                            return motDesICMS;
                        }

                        public void setMotDesICMS(String value) {
                            this.motDesICMS = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst",
                        "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "vicmsDeson", "motDesICMS"
                    })
                    public static class ICMS30 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pmvast;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vbcst;
                        @XmlElement(name = "pICMSST")
                        protected String picmsst;
                        @XmlElement(name = "vICMSST")
                        protected String vicmsst;
                        @XmlElement(name = "vBCFCPST")
                        protected String vbcfcpst;
                        @XmlElement(name = "pFCPST")
                        protected String pfcpst;
                        @XmlElement(name = "vFCPST")
                        protected String vfcpst;
                        @XmlElement(name = "vICMSDeson")
                        protected String vicmsDeson;
                        @XmlElement(name = "motDesICMS")
                        protected String motDesICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public String getPMVAST() {
                            return pmvast;
                        }

                        public void setPMVAST(String value) {
                            this.pmvast = value;
                        }

                        public String getPRedBCST() {
                            return pRedBCST;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vbcst;
                        }

                        public void setVBCST(String value) {
                            this.vbcst = value;
                        }

                        public String getPICMSST() {
                            return picmsst;
                        }

                        public void setPICMSST(String value) {
                            this.picmsst = value;
                        }

                        public String getVICMSST() {
                            return vicmsst;
                        }

                        public void setVICMSST(String value) {
                            this.vicmsst = value;
                        }

                        public void setVBCFCPST(String value) {
                            this.vbcfcpst = value;
                        }

                        public void setPFCPST(String value) {
                            this.pfcpst = value;
                        }

                        public void setVFCPST(String value) {
                            this.vfcpst = value;
                        }

                        public String getVICMSDeson() {
                            return vicmsDeson;
                        }

                        public void setVICMSDeson(String value) {
                            this.vicmsDeson = value;
                        }

                        public String getMotDesICMS() {
                            return motDesICMS;
                        }

                        public void setMotDesICMS(String value) {
                            this.motDesICMS = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "cst", "vicmsDeson", "motDesICMS"})
                    public static class ICMS40 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vICMSDeson")
                        protected String vicmsDeson;
                        @XmlElement(name = "motDesICMS")
                        protected String motDesICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVICMSDeson() {
                            return vicmsDeson;
                        }

                        public void setVICMSDeson(String value) {
                            this.vicmsDeson = value;
                        }

                        public String getMotDesICMS() {
                            return motDesICMS;
                        }

                        public void setMotDesICMS(String value) {
                            this.motDesICMS = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "modBC", "pRedBC", "vbc", "picms", "vicmsOp", "pDif",
                        "vicmsDif", "vicms", "vbcfcp", "pfcp", "vfcp"
                    })
                    public static class ICMS51 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pICMS")
                        protected String picms;
                        @XmlElement(name = "vICMSOp")
                        protected String vicmsOp;
                        @XmlElement(name = "pDif")
                        protected String pDif;
                        @XmlElement(name = "vICMSDif")
                        protected String vicmsDif;
                        @XmlElement(name = "vICMS")
                        protected String vicms;
                        @XmlElement(name = "vBCFCP")
                        protected String vbcfcp;
                        @XmlElement(name = "pFCP")
                        protected String pfcp;
                        @XmlElement(name = "vFCP")
                        protected String vfcp;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getVBC() {
                            return vbc;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public String getPICMS() {
                            return picms;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public void setVICMSOp(String value) {
                            this.vicmsOp = value;
                        }

                        public String getPDif() {
                            return pDif;
                        }

                        public void setPDif(String value) {
                            this.pDif = value;
                        }

                        public void setVICMSDif(String value) {
                            this.vicmsDif = value;
                        }

                        public String getVICMS() {
                            return vicms;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                        public void setVBCFCP(String value) {
                            this.vbcfcp = value;
                        }

                        public void setPFCP(String value) {
                            this.pfcp = value;
                        }

                        public void setVFCP(String value) {
                            this.vfcp = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "vbcstRet", "pst", "vicmsSubstituto", "vicmsstRet",
                        "vbcfcpstRet", "pfcpstRet", "vfcpstRet", "pRedBCEfet", "vbcEfet",
                        "picmsEfet", "vicmsEfet"
                    })
                    public static class ICMS60 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBCSTRet")
                        protected String vbcstRet;
                        @XmlElement(name = "pST")
                        protected String pst;
                        @XmlElement(name = "vICMSSubstituto")
                        protected String vicmsSubstituto;
                        @XmlElement(name = "vICMSSTRet")
                        protected String vicmsstRet;
                        @XmlElement(name = "vBCFCPSTRet")
                        protected String vbcfcpstRet;
                        @XmlElement(name = "pFCPSTRet")
                        protected String pfcpstRet;
                        @XmlElement(name = "vFCPSTRet")
                        protected String vfcpstRet;
                        @XmlElement(name = "pRedBCEfet")
                        protected String pRedBCEfet;
                        @XmlElement(name = "vBCEfet")
                        protected String vbcEfet;
                        @XmlElement(name = "pICMSEfet")
                        protected String picmsEfet;
                        @XmlElement(name = "vICMSEfet")
                        protected String vicmsEfet;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getVBCSTRet() {
                            return vbcstRet;
                        }

                        public void setVBCSTRet(String value) {
                            this.vbcstRet = value;
                        }

                        public void setPST(String value) {
                            this.pst = value;
                        }

                        public void setVICMSSubstituto(String value) {
                            this.vicmsSubstituto = value;
                        }

                        public String getVICMSSTRet() {
                            return vicmsstRet;
                        }

                        public void setVICMSSTRet(String value) {
                            this.vicmsstRet = value;
                        }

                        public void setVBCFCPSTRet(String value) {
                            this.vbcfcpstRet = value;
                        }

                        public void setPFCPSTRet(String value) {
                            this.pfcpstRet = value;
                        }

                        public String getVFCPSTRet() {
                            return vfcpstRet;
                        }

                        public void setVFCPSTRet(String value) {
                            this.vfcpstRet = value;
                        }

                        public void setPRedBCEfet(String value) {
                            this.pRedBCEfet = value;
                        }

                        public void setVBCEfet(String value) {
                            this.vbcEfet = value;
                        }

                        public void setPICMSEfet(String value) {
                            this.picmsEfet = value;
                        }

                        public void setVICMSEfet(String value) {
                            this.vicmsEfet = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "modBC", "pRedBC", "vbc", "picms", "vicms", "vbcfcp",
                        "pfcp", "vfcp", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst",
                        "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "vicmsDeson", "motDesICMS"
                    })
                    public static class ICMS70 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pICMS")
                        protected String picms;
                        @XmlElement(name = "vICMS")
                        protected String vicms;
                        @XmlElement(name = "vBCFCP")
                        protected String vbcfcp;
                        @XmlElement(name = "pFCP")
                        protected String pfcp;
                        @XmlElement(name = "vFCP")
                        protected String vfcp;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pmvast;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vbcst;
                        @XmlElement(name = "pICMSST")
                        protected String picmsst;
                        @XmlElement(name = "vICMSST")
                        protected String vicmsst;
                        @XmlElement(name = "vBCFCPST")
                        protected String vbcfcpst;
                        @XmlElement(name = "pFCPST")
                        protected String pfcpst;
                        @XmlElement(name = "vFCPST")
                        protected String vfcpst;
                        @XmlElement(name = "vICMSDeson")
                        protected String vicmsDeson;
                        @XmlElement(name = "motDesICMS")
                        protected String motDesICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getVBC() {
                            return vbc;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public String getPICMS() {
                            return picms;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public String getVICMS() {
                            return vicms;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                        public void setVBCFCP(String value) {
                            this.vbcfcp = value;
                        }

                        public void setPFCP(String value) {
                            this.pfcp = value;
                        }

                        public void setVFCP(String value) {
                            this.vfcp = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public String getPMVAST() {
                            return pmvast;
                        }

                        public void setPMVAST(String value) {
                            this.pmvast = value;
                        }

                        public String getPRedBCST() {
                            return pRedBCST;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vbcst;
                        }

                        public void setVBCST(String value) {
                            this.vbcst = value;
                        }

                        public String getPICMSST() {
                            return picmsst;
                        }

                        public void setPICMSST(String value) {
                            this.picmsst = value;
                        }

                        public String getVICMSST() {
                            return vicmsst;
                        }

                        public void setVICMSST(String value) {
                            this.vicmsst = value;
                        }

                        public void setVBCFCPST(String value) {
                            this.vbcfcpst = value;
                        }

                        public void setPFCPST(String value) {
                            this.pfcpst = value;
                        }

                        public void setVFCPST(String value) {
                            this.vfcpst = value;
                        }

                        public void setVICMSDeson(String value) {
                            this.vicmsDeson = value;
                        }

                        public void setMotDesICMS(String value) {
                            this.motDesICMS = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "modBC", "vbc", "pRedBC", "picms", "vicms", "vbcfcp",
                        "pfcp", "vfcp", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst",
                        "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "vicmsDeson", "motDesICMS"
                    })
                    public static class ICMS90 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "pICMS")
                        protected String picms;
                        @XmlElement(name = "vICMS")
                        protected String vicms;
                        @XmlElement(name = "vBCFCP")
                        protected String vbcfcp;
                        @XmlElement(name = "pFCP")
                        protected String pfcp;
                        @XmlElement(name = "vFCP")
                        protected String vfcp;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pmvast;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vbcst;
                        @XmlElement(name = "pICMSST")
                        protected String picmsst;
                        @XmlElement(name = "vICMSST")
                        protected String vicmsst;
                        @XmlElement(name = "vBCFCPST")
                        protected String vbcfcpst;
                        @XmlElement(name = "pFCPST")
                        protected String pfcpst;
                        @XmlElement(name = "vFCPST")
                        protected String vfcpst;
                        @XmlElement(name = "vICMSDeson")
                        protected String vicmsDeson;
                        @XmlElement(name = "motDesICMS")
                        protected String motDesICMS;

                        public String getOrig() {
                            return orig;
                        }

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCST() {
                            return cst;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public String getModBC() {
                            return modBC;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public String getVBC() {
                            return vbc;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public String getPRedBC() {
                            return pRedBC;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public String getPICMS() {
                            return picms;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public String getVICMS() {
                            return vicms;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                        public void setVBCFCP(String value) {
                            this.vbcfcp = value;
                        }

                        public void setPFCP(String value) {
                            this.pfcp = value;
                        }

                        public void setVFCP(String value) {
                            this.vfcp = value;
                        }

                        public String getModBCST() {
                            return modBCST;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public String getPMVAST() {
                            return pmvast;
                        }

                        public void setPMVAST(String value) {
                            this.pmvast = value;
                        }

                        public String getPRedBCST() {
                            return pRedBCST;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public String getVBCST() {
                            return vbcst;
                        }

                        public void setVBCST(String value) {
                            this.vbcst = value;
                        }

                        public String getPICMSST() {
                            return picmsst;
                        }

                        public void setPICMSST(String value) {
                            this.picmsst = value;
                        }

                        public String getVICMSST() {
                            return vicmsst;
                        }

                        public void setVICMSST(String value) {
                            this.vicmsst = value;
                        }

                        public void setVBCFCPST(String value) {
                            this.vbcfcpst = value;
                        }

                        public void setPFCPST(String value) {
                            this.pfcpst = value;
                        }

                        public void setVFCPST(String value) {
                            this.vfcpst = value;
                        }

                        public void setVICMSDeson(String value) {
                            this.vicmsDeson = value;
                        }

                        public void setMotDesICMS(String value) {
                            this.motDesICMS = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "cst", "vbcstRet", "pst", "vicmsSubstituto", "vicmsstRet",
                        "vbcstDest", "vicmsstDest"
                    })
                    public static class ICMSST {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBCSTRet")
                        protected String vbcstRet;
                        @XmlElement(name = "pST")
                        protected String pst;
                        @XmlElement(name = "vICMSSubstituto")
                        protected String vicmsSubstituto;
                        @XmlElement(name = "vICMSSTRet")
                        protected String vicmsstRet;
                        @XmlElement(name = "vBCSTDest")
                        protected String vbcstDest;
                        @XmlElement(name = "vICMSSTDest")
                        protected String vicmsstDest;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setVBCSTRet(String value) {
                            this.vbcstRet = value;
                        }

                        public void setPST(String value) {
                            this.pst = value;
                        }

                        public void setVICMSSubstituto(String value) {
                            this.vicmsSubstituto = value;
                        }

                        public void setVICMSSTRet(String value) {
                            this.vicmsstRet = value;
                        }

                        public void setVBCSTDest(String value) {
                            this.vbcstDest = value;
                        }

                        public void setVICMSSTDest(String value) {
                            this.vicmsstDest = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn", "pCredSN", "vCredICMSSN"})
                    public static class ICMSSN101 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "pCredSN")
                        protected String pCredSN;
                        @XmlElement(name = "vCredICMSSN")
                        protected String vCredICMSSN;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public void setPCredSN(String value) {
                            this.pCredSN = value;
                        }

                        public void setVCredICMSSN(String value) {
                            this.vCredICMSSN = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"orig", "csosn"})
                    public static class ICMSSN102 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public String getCSOSN() {
                            return csosn;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "csosn", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst",
                        "vicmsst", "vbcfcpst", "pfcpst", "vfcpst", "pCredSN", "vCredICMSSN"
                    })
                    public static class ICMSSN201 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pmvast;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vbcst;
                        @XmlElement(name = "pICMSST")
                        protected String picmsst;
                        @XmlElement(name = "vICMSST")
                        protected String vicmsst;
                        @XmlElement(name = "vBCFCPST")
                        protected String vbcfcpst;
                        @XmlElement(name = "pFCPST")
                        protected String pfcpst;
                        @XmlElement(name = "vFCPST")
                        protected String vfcpst;
                        @XmlElement(name = "pCredSN")
                        protected String pCredSN;
                        @XmlElement(name = "vCredICMSSN")
                        protected String vCredICMSSN;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pmvast = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public void setVBCST(String value) {
                            this.vbcst = value;
                        }

                        public void setPICMSST(String value) {
                            this.picmsst = value;
                        }

                        public void setVICMSST(String value) {
                            this.vicmsst = value;
                        }

                        public void setVBCFCPST(String value) {
                            this.vbcfcpst = value;
                        }

                        public void setPFCPST(String value) {
                            this.pfcpst = value;
                        }

                        public void setVFCPST(String value) {
                            this.vfcpst = value;
                        }

                        public void setPCredSN(String value) {
                            this.pCredSN = value;
                        }

                        public void setVCredICMSSN(String value) {
                            this.vCredICMSSN = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "csosn", "modBCST", "pmvast", "pRedBCST", "vbcst", "picmsst",
                        "vicmsst", "vbcfcpst", "pfcpst", "vfcpst"
                    })
                    public static class ICMSSN202 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pmvast;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vbcst;
                        @XmlElement(name = "pICMSST")
                        protected String picmsst;
                        @XmlElement(name = "vICMSST")
                        protected String vicmsst;
                        @XmlElement(name = "vBCFCPST")
                        protected String vbcfcpst;
                        @XmlElement(name = "pFCPST")
                        protected String pfcpst;
                        @XmlElement(name = "vFCPST")
                        protected String vfcpst;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pmvast = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public void setVBCST(String value) {
                            this.vbcst = value;
                        }

                        public void setPICMSST(String value) {
                            this.picmsst = value;
                        }

                        public void setVICMSST(String value) {
                            this.vicmsst = value;
                        }

                        public void setVBCFCPST(String value) {
                            this.vbcfcpst = value;
                        }

                        public void setPFCPST(String value) {
                            this.pfcpst = value;
                        }

                        public void setVFCPST(String value) {
                            this.vfcpst = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "csosn", "vbcstRet", "pst", "vicmsSubstituto", "vicmsstRet",
                        "vbcfcpstRet", "pfcpstRet", "vfcpstRet", "pRedBCEfet", "vbcEfet",
                        "picmsEfet", "vicmsEfet"
                    })
                    public static class ICMSSN500 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "vBCSTRet")
                        protected String vbcstRet;
                        @XmlElement(name = "pST")
                        protected String pst;
                        @XmlElement(name = "vICMSSubstituto")
                        protected String vicmsSubstituto;
                        @XmlElement(name = "vICMSSTRet")
                        protected String vicmsstRet;
                        @XmlElement(name = "vBCFCPSTRet")
                        protected String vbcfcpstRet;
                        @XmlElement(name = "pFCPSTRet")
                        protected String pfcpstRet;
                        @XmlElement(name = "vFCPSTRet")
                        protected String vfcpstRet;
                        @XmlElement(name = "pRedBCEfet")
                        protected String pRedBCEfet;
                        @XmlElement(name = "vBCEfet")
                        protected String vbcEfet;
                        @XmlElement(name = "pICMSEfet")
                        protected String picmsEfet;
                        @XmlElement(name = "vICMSEfet")
                        protected String vicmsEfet;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public void setVBCSTRet(String value) {
                            this.vbcstRet = value;
                        }

                        public void setPST(String value) {
                            this.pst = value;
                        }

                        public void setVICMSSubstituto(String value) {
                            this.vicmsSubstituto = value;
                        }

                        public void setVICMSSTRet(String value) {
                            this.vicmsstRet = value;
                        }

                        public void setVBCFCPSTRet(String value) {
                            this.vbcfcpstRet = value;
                        }

                        public void setPFCPSTRet(String value) {
                            this.pfcpstRet = value;
                        }

                        public String getVFCPSTRet() {
                            return vfcpstRet;
                        }

                        public void setVFCPSTRet(String value) {
                            this.vfcpstRet = value;
                        }

                        public void setPRedBCEfet(String value) {
                            this.pRedBCEfet = value;
                        }

                        public void setVBCEfet(String value) {
                            this.vbcEfet = value;
                        }

                        public void setPICMSEfet(String value) {
                            this.picmsEfet = value;
                        }

                        public void setVICMSEfet(String value) {
                            this.vicmsEfet = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "orig", "csosn", "modBC", "vbc", "pRedBC", "picms", "vicms", "modBCST",
                        "pmvast", "pRedBCST", "vbcst", "picmsst", "vicmsst", "vbcfcpst",
                        "pfcpst", "vfcpst", "pCredSN", "vCredICMSSN"
                    })
                    public static class ICMSSN900 {

                        @XmlElement(name = "orig")
                        protected String orig;
                        @XmlElement(name = "CSOSN")
                        protected String csosn;
                        @XmlElement(name = "modBC")
                        protected String modBC;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pRedBC")
                        protected String pRedBC;
                        @XmlElement(name = "pICMS")
                        protected String picms;
                        @XmlElement(name = "vICMS")
                        protected String vicms;
                        @XmlElement(name = "modBCST")
                        protected String modBCST;
                        @XmlElement(name = "pMVAST")
                        protected String pmvast;
                        @XmlElement(name = "pRedBCST")
                        protected String pRedBCST;
                        @XmlElement(name = "vBCST")
                        protected String vbcst;
                        @XmlElement(name = "pICMSST")
                        protected String picmsst;
                        @XmlElement(name = "vICMSST")
                        protected String vicmsst;
                        @XmlElement(name = "vBCFCPST")
                        protected String vbcfcpst;
                        @XmlElement(name = "pFCPST")
                        protected String pfcpst;
                        @XmlElement(name = "vFCPST")
                        protected String vfcpst;
                        @XmlElement(name = "pCredSN")
                        protected String pCredSN;
                        @XmlElement(name = "vCredICMSSN")
                        protected String vCredICMSSN;

                        public void setOrig(String value) {
                            this.orig = value;
                        }

                        public void setCSOSN(String value) {
                            this.csosn = value;
                        }

                        public void setModBC(String value) {
                            this.modBC = value;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public void setPRedBC(String value) {
                            this.pRedBC = value;
                        }

                        public void setPICMS(String value) {
                            this.picms = value;
                        }

                        public void setVICMS(String value) {
                            this.vicms = value;
                        }

                        public void setModBCST(String value) {
                            this.modBCST = value;
                        }

                        public void setPMVAST(String value) {
                            this.pmvast = value;
                        }

                        public void setPRedBCST(String value) {
                            this.pRedBCST = value;
                        }

                        public void setVBCST(String value) {
                            this.vbcst = value;
                        }

                        public void setPICMSST(String value) {
                            this.picmsst = value;
                        }

                        public void setVICMSST(String value) {
                            this.vicmsst = value;
                        }

                        public void setVBCFCPST(String value) {
                            this.vbcfcpst = value;
                        }

                        public void setPFCPST(String value) {
                            this.pfcpst = value;
                        }

                        public void setVFCPST(String value) {
                            this.vfcpst = value;
                        }

                        public void setPCredSN(String value) {
                            this.pCredSN = value;
                        }

                        public void setVCredICMSSN(String value) {
                            this.vCredICMSSN = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"vbc", "vDespAdu", "vii", "viof"})
                public static class II {

                    @XmlElement(name = "vBC")
                    protected String vbc;
                    @XmlElement(name = "vDespAdu")
                    protected String vDespAdu;
                    @XmlElement(name = "vII")
                    protected String vii;
                    @XmlElement(name = "vIOF")
                    protected String viof;

                    public String getVBC() {
                        return vbc;
                    }

                    public void setVBC(String value) {
                        this.vbc = value;
                    }

                    public String getVDespAdu() {
                        return vDespAdu;
                    }

                    public void setVDespAdu(String value) {
                        this.vDespAdu = value;
                    }

                    public String getVII() {
                        return vii;
                    }

                    public void setVII(String value) {
                        this.vii = value;
                    }

                    public String getVIOF() {
                        return viof;
                    }

                    public void setVIOF(String value) {
                        this.viof = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"pisAliq", "pisQtde", "pisnt", "pisOutr"})
                public static class PIS {

                    @XmlElement(name = "PISAliq")
                    protected PISAliq pisAliq;
                    @XmlElement(name = "PISQtde")
                    protected PISQtde pisQtde;
                    @XmlElement(name = "PISNT")
                    protected PISNT pisnt;
                    @XmlElement(name = "PISOutr")
                    protected PISOutr pisOutr;

                    public PISAliq getPISAliq() {
                        return pisAliq;
                    }

                    public void setPISAliq(PISAliq value) {
                        this.pisAliq = value;
                    }

                    public PISQtde getPISQtde() {
                        return pisQtde;
                    }

                    public void setPISQtde(PISQtde value) {
                        this.pisQtde = value;
                    }

                    public PISNT getPISNT() {
                        return pisnt;
                    }

                    public void setPISNT(PISNT value) {
                        this.pisnt = value;
                    }

                    public PISOutr getPISOutr() {
                        return pisOutr;
                    }

                    public void setPISOutr(PISOutr value) {
                        this.pisOutr = value;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "vbc", "ppis", "vpis"})
                    public static class PISAliq {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pPIS")
                        protected String ppis;
                        @XmlElement(name = "vPIS")
                        protected String vpis;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public void setPPIS(String value) {
                            this.ppis = value;
                        }

                        public void setVPIS(String value) {
                            this.vpis = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "qbcProd", "vAliqProd", "vpis"})
                    public static class PISQtde {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "qBCProd")
                        protected String qbcProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vPIS")
                        protected String vpis;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setQBCProd(String value) {
                            this.qbcProd = value;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public void setVPIS(String value) {
                            this.vpis = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst"})
                    public static class PISNT {

                        @XmlElement(name = "CST")
                        protected String cst;

                        public void setCST(String value) {
                            this.cst = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "cst", "vbc", "ppis", "qbcProd", "vAliqProd", "vpis"
                    })
                    public static class PISOutr {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pPIS")
                        protected String ppis;
                        @XmlElement(name = "qBCProd")
                        protected String qbcProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vPIS")
                        protected String vpis;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public void setPPIS(String value) {
                            this.ppis = value;
                        }

                        public void setQBCProd(String value) {
                            this.qbcProd = value;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public void setVPIS(String value) {
                            this.vpis = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"vbc", "ppis", "qbcProd", "vAliqProd", "vpis"})
                public static class PISST {

                    @XmlElement(name = "vBC")
                    protected String vbc;
                    @XmlElement(name = "pPIS")
                    protected String ppis;
                    @XmlElement(name = "qBCProd")
                    protected String qbcProd;
                    @XmlElement(name = "vAliqProd")
                    protected String vAliqProd;
                    @XmlElement(name = "vPIS")
                    protected String vpis;

                    public void setVBC(String value) {
                        this.vbc = value;
                    }

                    public void setPPIS(String value) {
                        this.ppis = value;
                    }

                    public void setQBCProd(String value) {
                        this.qbcProd = value;
                    }

                    public void setVAliqProd(String value) {
                        this.vAliqProd = value;
                    }

                    public void setVPIS(String value) {
                        this.vpis = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "cofinsAliq", "cofinsQtde", "cofinsnt", "cofinsOutr"
                })
                public static class COFINS {

                    @XmlElement(name = "COFINSAliq")
                    protected COFINSAliq cofinsAliq;
                    @XmlElement(name = "COFINSQtde")
                    protected COFINSQtde cofinsQtde;
                    @XmlElement(name = "COFINSNT")
                    protected COFINSNT cofinsnt;
                    @XmlElement(name = "COFINSOutr")
                    protected COFINSOutr cofinsOutr;

                    public COFINSAliq getCOFINSAliq() {
                        return cofinsAliq;
                    }

                    public void setCOFINSAliq(COFINSAliq value) {
                        this.cofinsAliq = value;
                    }

                    public COFINSQtde getCOFINSQtde() {
                        return cofinsQtde;
                    }

                    public void setCOFINSQtde(COFINSQtde value) {
                        this.cofinsQtde = value;
                    }

                    public COFINSNT getCOFINSNT() {
                        return cofinsnt;
                    }

                    public void setCOFINSNT(COFINSNT value) {
                        this.cofinsnt = value;
                    }

                    public COFINSOutr getCOFINSOutr() {
                        return cofinsOutr;
                    }

                    public void setCOFINSOutr(COFINSOutr value) {
                        this.cofinsOutr = value;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "vbc", "pcofins", "vcofins"})
                    public static class COFINSAliq {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pCOFINS")
                        protected String pcofins;
                        @XmlElement(name = "vCOFINS")
                        protected String vcofins;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public void setPCOFINS(String value) {
                            this.pcofins = value;
                        }

                        public void setVCOFINS(String value) {
                            this.vcofins = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst", "qbcProd", "vAliqProd", "vcofins"})
                    public static class COFINSQtde {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "qBCProd")
                        protected String qbcProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vCOFINS")
                        protected String vcofins;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setQBCProd(String value) {
                            this.qbcProd = value;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public void setVCOFINS(String value) {
                            this.vcofins = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cst"})
                    public static class COFINSNT {

                        @XmlElement(name = "CST")
                        protected String cst;

                        public void setCST(String value) {
                            this.cst = value;
                        }
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {
                        "cst", "vbc", "pcofins", "qbcProd", "vAliqProd", "vcofins"
                    })
                    public static class COFINSOutr {

                        @XmlElement(name = "CST")
                        protected String cst;
                        @XmlElement(name = "vBC")
                        protected String vbc;
                        @XmlElement(name = "pCOFINS")
                        protected String pcofins;
                        @XmlElement(name = "qBCProd")
                        protected String qbcProd;
                        @XmlElement(name = "vAliqProd")
                        protected String vAliqProd;
                        @XmlElement(name = "vCOFINS")
                        protected String vcofins;

                        public void setCST(String value) {
                            this.cst = value;
                        }

                        public void setVBC(String value) {
                            this.vbc = value;
                        }

                        public void setPCOFINS(String value) {
                            this.pcofins = value;
                        }

                        public void setQBCProd(String value) {
                            this.qbcProd = value;
                        }

                        public void setVAliqProd(String value) {
                            this.vAliqProd = value;
                        }

                        public void setVCOFINS(String value) {
                            this.vcofins = value;
                        }
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "vbc", "pcofins", "qbcProd", "vAliqProd", "vcofins"
                })
                public static class COFINSST {

                    @XmlElement(name = "vBC")
                    protected String vbc;
                    @XmlElement(name = "pCOFINS")
                    protected String pcofins;
                    @XmlElement(name = "qBCProd")
                    protected String qbcProd;
                    @XmlElement(name = "vAliqProd")
                    protected String vAliqProd;
                    @XmlElement(name = "vCOFINS")
                    protected String vcofins;

                    public void setVBC(String value) {
                        this.vbc = value;
                    }

                    public void setPCOFINS(String value) {
                        this.pcofins = value;
                    }

                    public void setQBCProd(String value) {
                        this.qbcProd = value;
                    }

                    public void setVAliqProd(String value) {
                        this.vAliqProd = value;
                    }

                    public void setVCOFINS(String value) {
                        this.vcofins = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {
                    "vbcufDest", "vbcfcpufDest", "pfcpufDest", "picmsufDest", "picmsInter",
                    "picmsInterPart", "vfcpufDest", "vicmsufDest", "vicmsufRemet"
                })
                public static class ICMSUFDest {

                    @XmlElement(name = "vBCUFDest")
                    protected String vbcufDest;
                    @XmlElement(name = "vBCFCPUFDest")
                    protected String vbcfcpufDest;
                    @XmlElement(name = "pFCPUFDest")
                    protected String pfcpufDest;
                    @XmlElement(name = "pICMSUFDest")
                    protected String picmsufDest;
                    @XmlElement(name = "pICMSInter")
                    protected String picmsInter;
                    @XmlElement(name = "pICMSInterPart")
                    protected String picmsInterPart;
                    @XmlElement(name = "vFCPUFDest")
                    protected String vfcpufDest;
                    @XmlElement(name = "vICMSUFDest")
                    protected String vicmsufDest;
                    @XmlElement(name = "vICMSUFRemet")
                    protected String vicmsufRemet;

                    public void setVBCUFDest(String value) {
                        this.vbcufDest = value;
                    }

                    public void setVBCFCPUFDest(String value) {
                        this.vbcfcpufDest = value;
                    }

                    public void setPFCPUFDest(String value) {
                        this.pfcpufDest = value;
                    }

                    public void setPICMSUFDest(String value) {
                        this.picmsufDest = value;
                    }

                    public void setPICMSInter(String value) {
                        this.picmsInter = value;
                    }

                    public void setPICMSInterPart(String value) {
                        this.picmsInterPart = value;
                    }

                    public void setVFCPUFDest(String value) {
                        this.vfcpufDest = value;
                    }

                    public void setVICMSUFDest(String value) {
                        this.vicmsufDest = value;
                    }

                    public void setVICMSUFRemet(String value) {
                        this.vicmsufRemet = value;
                    }
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"pDevol", "ipi"})
            public static class ImpostoDevol {

                @XmlElement(name = "pDevol")
                protected String pDevol;
                @XmlElement(name = "IPI")
                protected IPI ipi;

                public void setPDevol(String value) {
                    this.pDevol = value;
                }

                public void setIPI(IPI value) {
                    this.ipi = value;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"vipiDevol"})
                public static class IPI {

                    @XmlElement(name = "vIPIDevol")
                    protected String vipiDevol;

                    public void setVIPIDevol(String value) {
                        this.vipiDevol = value;
                    }
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"icmsTot", "issqNtot", "retTrib"})
        public static class Total {

            @XmlElement(name = "ICMSTot")
            protected ICMSTot icmsTot;
            @XmlElement(name = "ISSQNtot")
            protected ISSQNtot issqNtot;
            @XmlElement(name = "retTrib")
            protected RetTrib retTrib;

            public ICMSTot getICMSTot() {
                return icmsTot;
            }

            public void setICMSTot(ICMSTot value) {
                this.icmsTot = value;
            }

            public void setISSQNtot(ISSQNtot value) {
                this.issqNtot = value;
            }

            public void setRetTrib(RetTrib value) {
                this.retTrib = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "vbc", "vicms", "vicmsDeson", "vfcpufDest", "vicmsufDest", "vicmsufRemet",
                "vfcp", "vbcst", "vst", "vfcpst", "vfcpstRet", "vProd", "vFrete", "vSeg",
                "vDesc", "vii", "vipi", "vipiDevol", "vpis", "vcofins", "vOutro", "vnf",
                "vTotTrib"
            })
            public static class ICMSTot {

                @XmlElement(name = "vBC")
                protected String vbc;
                @XmlElement(name = "vICMS")
                protected String vicms;
                @XmlElement(name = "vICMSDeson")
                protected String vicmsDeson;
                @XmlElement(name = "vFCPUFDest")
                protected String vfcpufDest;
                @XmlElement(name = "vICMSUFDest")
                protected String vicmsufDest;
                @XmlElement(name = "vICMSUFRemet")
                protected String vicmsufRemet;
                @XmlElement(name = "vFCP")
                protected String vfcp;
                @XmlElement(name = "vBCST")
                protected String vbcst;
                @XmlElement(name = "vST")
                protected String vst;
                @XmlElement(name = "vFCPST")
                protected String vfcpst;
                @XmlElement(name = "vFCPSTRet")
                protected String vfcpstRet;
                @XmlElement(name = "vProd")
                protected String vProd;
                @XmlElement(name = "vFrete")
                protected String vFrete;
                @XmlElement(name = "vSeg")
                protected String vSeg;
                @XmlElement(name = "vDesc")
                protected String vDesc;
                @XmlElement(name = "vII")
                protected String vii;
                @XmlElement(name = "vIPI")
                protected String vipi;
                @XmlElement(name = "vIPIDevol")
                protected String vipiDevol;
                @XmlElement(name = "vPIS")
                protected String vpis;
                @XmlElement(name = "vCOFINS")
                protected String vcofins;
                @XmlElement(name = "vOutro")
                protected String vOutro;
                @XmlElement(name = "vNF")
                protected String vnf;
                @XmlElement(name = "vTotTrib")
                protected String vTotTrib;

                public void setVBC(String value) {
                    this.vbc = value;
                }

                public void setVICMS(String value) {
                    this.vicms = value;
                }

                public void setVICMSDeson(String value) {
                    this.vicmsDeson = value;
                }

                public void setVFCPUFDest(String value) {
                    this.vfcpufDest = value;
                }

                public void setVICMSUFDest(String value) {
                    this.vicmsufDest = value;
                }

                public void setVICMSUFRemet(String value) {
                    this.vicmsufRemet = value;
                }

                public void setVFCP(String value) {
                    this.vfcp = value;
                }

                public void setVBCST(String value) {
                    this.vbcst = value;
                }

                public void setVST(String value) {
                    this.vst = value;
                }

                public void setVFCPST(String value) {
                    this.vfcpst = value;
                }

                public void setVFCPSTRet(String value) {
                    this.vfcpstRet = value;
                }

                public void setVProd(String value) {
                    this.vProd = value;
                }

                public void setVFrete(String value) {
                    this.vFrete = value;
                }

                public void setVSeg(String value) {
                    this.vSeg = value;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public void setVII(String value) {
                    this.vii = value;
                }

                public void setVIPI(String value) {
                    this.vipi = value;
                }

                public void setVIPIDevol(String value) {
                    this.vipiDevol = value;
                }

                public void setVPIS(String value) {
                    this.vpis = value;
                }

                public void setVCOFINS(String value) {
                    this.vcofins = value;
                }

                public void setVOutro(String value) {
                    this.vOutro = value;
                }

                public String getVNF() {
                    return vnf;
                }

                public void setVNF(String value) {
                    this.vnf = value;
                }

                public void setVTotTrib(String value) {
                    this.vTotTrib = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class ISSQNtot {
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {})
            public static class RetTrib {
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "modFrete", "transporta", "retTransp", "veicTransp", "vagao", "balsa", "vol"
        })
        public static class Transp {

            @XmlElement(name = "modFrete")
            protected String modFrete;
            @XmlElement(name = "transporta")
            protected Transporta transporta;
            @XmlElement(name = "retTransp")
            protected RetTransp retTransp;
            @XmlElement(name = "veicTransp")
            protected TVeiculo veicTransp;
            @XmlElement(name = "vagao")
            protected String vagao;
            @XmlElement(name = "balsa")
            protected String balsa;
            @XmlElement(name = "vol")
            protected List<Vol> vol;

            public String getModFrete() {
                return modFrete;
            }

            public void setModFrete(String value) {
                this.modFrete = value;
            }

            public Transporta getTransporta() {
                return transporta;
            }

            public void setTransporta(Transporta value) {
                this.transporta = value;
            }

            public RetTransp getRetTransp() {
                return retTransp;
            }

            public void setRetTransp(RetTransp value) {
                this.retTransp = value;
            }

            public TVeiculo getVeicTransp() {
                return veicTransp;
            }

            public void setVeicTransp(TVeiculo value) {
                this.veicTransp = value;
            }

            public String getVagao() {
                return vagao;
            }

            public void setVagao(String value) {
                this.vagao = value;
            }

            public String getBalsa() {
                return balsa;
            }

            public void setBalsa(String value) {
                this.balsa = value;
            }

            public List<Vol> getVol() {
                if (vol == null) {
                    vol = new ArrayList<Vol>();
                }
                return vol;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"cnpj", "cpf", "xNome", "ie", "xEnder", "xMun", "uf"})
            public static class Transporta {

                @XmlElement(name = "CNPJ")
                protected String cnpj;
                @XmlElement(name = "CPF")
                protected String cpf;
                @XmlElement(name = "xNome")
                protected String xNome;
                @XmlElement(name = "IE")
                protected String ie;
                @XmlElement(name = "xEnder")
                protected String xEnder;
                @XmlElement(name = "xMun")
                protected String xMun;
                @XmlElement(name = "UF")
                @XmlJavaTypeAdapter(Adapter1.class)
                protected TUf uf;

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

                public String getXNome() {
                    return xNome;
                }

                public void setXNome(String value) {
                    this.xNome = value;
                }

                public String getIE() {
                    return ie;
                }

                public void setIE(String value) {
                    this.ie = value;
                }

                public String getXEnder() {
                    return xEnder;
                }

                public void setXEnder(String value) {
                    this.xEnder = value;
                }

                public String getXMun() {
                    return xMun;
                }

                public void setXMun(String value) {
                    this.xMun = value;
                }

                public TUf getUF() {
                    return uf;
                }

                public void setUF(TUf value) {
                    this.uf = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "vServ", "vbcRet", "picmsRet", "vicmsRet", "cfop", "cMunFG"
            })
            public static class RetTransp {

                @XmlElement(name = "vServ")
                protected String vServ;
                @XmlElement(name = "vBCRet")
                protected String vbcRet;
                @XmlElement(name = "pICMSRet")
                protected String picmsRet;
                @XmlElement(name = "vICMSRet")
                protected String vicmsRet;
                @XmlElement(name = "CFOP")
                protected String cfop;
                @XmlElement(name = "cMunFG")
                protected String cMunFG;

                public String getVServ() {
                    return vServ;
                }

                public void setVServ(String value) {
                    this.vServ = value;
                }

                public String getVBCRet() {
                    return vbcRet;
                }

                public void setVBCRet(String value) {
                    this.vbcRet = value;
                }

                public String getPICMSRet() {
                    return picmsRet;
                }

                public void setPICMSRet(String value) {
                    this.picmsRet = value;
                }

                public String getVICMSRet() {
                    return vicmsRet;
                }

                public void setVICMSRet(String value) {
                    this.vicmsRet = value;
                }

                public String getCFOP() {
                    return cfop;
                }

                public void setCFOP(String value) {
                    this.cfop = value;
                }

                public String getCMunFG() {
                    return cMunFG;
                }

                public void setCMunFG(String value) {
                    this.cMunFG = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "qVol", "esp", "marca", "nVol", "pesoL", "pesoB", "lacres"
            })
            public static class Vol {

                @XmlElement(name = "qVol")
                protected String qVol;
                @XmlElement(name = "esp")
                protected String esp;
                @XmlElement(name = "marca")
                protected String marca;
                @XmlElement(name = "nVol")
                protected String nVol;
                @XmlElement(name = "pesoL")
                protected String pesoL;
                @XmlElement(name = "pesoB")
                protected String pesoB;
                @XmlElement(name = "lacres")
                protected List<Lacres> lacres;

                public String getQVol() {
                    return qVol;
                }

                public void setQVol(String value) {
                    this.qVol = value;
                }

                public String getEsp() {
                    return esp;
                }

                public void setEsp(String value) {
                    this.esp = value;
                }

                public String getMarca() {
                    return marca;
                }

                public void setMarca(String value) {
                    this.marca = value;
                }

                public String getNVol() {
                    return nVol;
                }

                public void setNVol(String value) {
                    this.nVol = value;
                }

                public String getPesoL() {
                    return pesoL;
                }

                public void setPesoL(String value) {
                    this.pesoL = value;
                }

                public String getPesoB() {
                    return pesoB;
                }

                public void setPesoB(String value) {
                    this.pesoB = value;
                }

                public List<Lacres> getLacres() {
                    if (lacres == null) {
                        lacres = new ArrayList<Lacres>();
                    }
                    return lacres;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"nLacre"})
                public static class Lacres {

                    @XmlElement(name = "nLacre")
                    protected String nLacre;

                    public String getNLacre() {
                        return nLacre;
                    }
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"fat", "dup"})
        public static class Cobr {

            @XmlElement(name = "fat")
            protected Fat fat;
            @XmlElement(name = "dup")
            protected List<Dup> dup;

            public void setFat(Fat value) {
                this.fat = value;
            }

            public List<Dup> getDup() {
                if (dup == null) {
                    dup = new ArrayList<Dup>();
                }
                return dup;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"nFat", "vOrig", "vDesc", "vLiq"})
            public static class Fat {

                @XmlElement(name = "nFat")
                protected String nFat;
                @XmlElement(name = "vOrig")
                protected String vOrig;
                @XmlElement(name = "vDesc")
                protected String vDesc;
                @XmlElement(name = "vLiq")
                protected String vLiq;

                public void setNFat(String value) {
                    this.nFat = value;
                }

                public void setVOrig(String value) {
                    this.vOrig = value;
                }

                public void setVDesc(String value) {
                    this.vDesc = value;
                }

                public void setVLiq(String value) {
                    this.vLiq = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"nDup", "dVenc", "vDup"})
            public static class Dup {

                @XmlElement(name = "nDup")
                protected String nDup;
                @XmlElement(name = "dVenc")
                protected String dVenc;
                @XmlElement(name = "vDup")
                protected String vDup;

                public void setNDup(String value) {
                    this.nDup = value;
                }

                public String getDVenc() {
                    return dVenc;
                }

                public void setDVenc(String value) {
                    this.dVenc = value;
                }

                public void setVDup(String value) {
                    this.vDup = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"detPag", "vTroco"})
        public static class Pag {

            @XmlElement(name = "detPag")
            protected List<DetPag> detPag;
            @XmlElement(name = "vTroco")
            protected String vTroco;

            public List<DetPag> getDetPag() {
                if (detPag == null) {
                    detPag = new ArrayList<DetPag>();
                }
                return detPag;
            }

            public void setVTroco(String value) {
                this.vTroco = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"indPag", "tPag", "vPag", "card"})
            public static class DetPag {

                @XmlElement(name = "indPag")
                protected String indPag;
                @XmlElement(name = "tPag")
                protected String tPag;
                @XmlElement(name = "vPag")
                protected String vPag;
                @XmlElement(name = "card")
                protected Card card;

                public String getIndPag() {
                    return indPag;
                }

                public void setIndPag(String value) {
                    this.indPag = value;
                }

                public String getTPag() {
                    return tPag;
                }

                public void setTPag(String value) {
                    this.tPag = value;
                }

                public String getVPag() {
                    return vPag;
                }

                public void setVPag(String value) {
                    this.vPag = value;
                }

                public void setCard(Card value) {
                    this.card = value;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"tpIntegra", "cnpj", "tBand", "cAut"})
                public static class Card {

                    @XmlElement(name = "tpIntegra")
                    protected String tpIntegra;
                    @XmlElement(name = "CNPJ")
                    protected String cnpj;
                    @XmlElement(name = "tBand")
                    protected String tBand;
                    @XmlElement(name = "cAut")
                    protected String cAut;

                    public void setTpIntegra(String value) {
                        this.tpIntegra = value;
                    }

                    public void setCNPJ(String value) {
                        this.cnpj = value;
                    }

                    public void setTBand(String value) {
                        this.tBand = value;
                    }

                    public void setCAut(String value) {
                        this.cAut = value;
                    }
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"infAdFisco", "infCpl", "obsCont", "obsFisco"})
        public static class InfAdic {

            @XmlElement(name = "infAdFisco")
            protected String infAdFisco;
            @XmlElement(name = "infCpl")
            protected String infCpl;
            @XmlElement(name = "obsCont")
            protected List<ObsCont> obsCont;
            @XmlElement(name = "obsFisco")
            protected List<ObsFisco> obsFisco;

            public void setInfAdFisco(String value) {
                this.infAdFisco = value;
            }

            public void setInfCpl(String value) {
                this.infCpl = value;
            }

            public List<ObsCont> getObsCont() {
                if (obsCont == null) {
                    obsCont = new ArrayList<ObsCont>();
                }
                return obsCont;
            }

            public List<ObsFisco> getObsFisco() {
                if (obsFisco == null) {
                    obsFisco = new ArrayList<ObsFisco>();
                }
                return obsFisco;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"xTexto"})
            public static class ObsCont {

                @XmlElement(name = "xTexto")
                protected String xTexto;
                @XmlAttribute(name = "xCampo")
                protected String xCampo;

                public void setXTexto(String value) {
                    this.xTexto = value;
                }

                public void setXCampo(String value) {
                    this.xCampo = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"xTexto"})
            public static class ObsFisco {

                @XmlElement(name = "xTexto")
                protected String xTexto;
                @XmlAttribute(name = "xCampo")
                protected String xCampo;

                public void setXTexto(String value) {
                    this.xTexto = value;
                }

                public void setXCampo(String value) {
                    this.xCampo = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"ufSaidaPais", "xLocExporta"})
        public static class Exporta {

            @XmlElement(name = "UFSaidaPais")
            @XmlJavaTypeAdapter(Adapter1.class)
            protected TUf ufSaidaPais;
            @XmlElement(name = "xLocExporta")
            protected String xLocExporta;

            public void setUFSaidaPais(TUf value) {
                this.ufSaidaPais = value;
            }

            public void setXLocExporta(String value) {
                this.xLocExporta = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"xnEmp", "xPed"})
        public static class Compra {

            @XmlElement(name = "xNEmp")
            protected String xnEmp;
            @XmlElement(name = "xPed")
            protected String xPed;

            public void setXNEmp(String value) {
                this.xnEmp = value;
            }

            public void setXPed(String value) {
                this.xPed = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {})
        public static class Cana {
        }
    }
}
