package br.com.miletix.docfiscal.domain.ct.envi;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.ct.signature.SignatureType;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import org.w3c.dom.Element;

/**
 * Conhecimento de Transporte eletronico (CTe), layout 3.00; a assinatura fica com ele quando o lote
 * assinado e lido de volta.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TCTe", propOrder = {"infCte", "infCTeSupl", "signature"})
public class TCTe {

    @XmlElement(name = "infCte")
    protected InfCte infCte;
    @XmlElement(name = "infCTeSupl")
    protected InfCTeSupl infCTeSupl;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#")
    protected SignatureType signature;

    public InfCte getInfCte() {
        return infCte;
    }

    public void setInfCte(InfCte value) {
        this.infCte = value;
    }

    public InfCTeSupl getInfCTeSupl() {
        return infCTeSupl;
    }

    public void setInfCTeSupl(InfCTeSupl value) {
        this.infCTeSupl = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"ide", "compl", "emit", "rem", "exped", "receb", "dest", "vPrest", "imp", "infCTeNorm", "infCteComp", "infCteAnu", "infRespTec"})
    public static class InfCte {

        @XmlElement(name = "ide")
        protected Ide ide;
        @XmlElement(name = "compl")
        protected Compl compl;
        @XmlElement(name = "emit")
        protected Emit emit;
        @XmlElement(name = "rem")
        protected Rem rem;
        @XmlElement(name = "exped")
        protected Exped exped;
        @XmlElement(name = "receb")
        protected Receb receb;
        @XmlElement(name = "dest")
        protected Dest dest;
        @XmlElement(name = "vPrest")
        protected VPrest vPrest;
        @XmlElement(name = "imp")
        protected Imp imp;
        @XmlElement(name = "infCTeNorm")
        protected InfCTeNorm infCTeNorm;
        @XmlElement(name = "infCteComp")
        protected InfCteComp infCteComp;
        @XmlElement(name = "infCteAnu")
        protected InfCteAnu infCteAnu;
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

        public Compl getCompl() {
            return compl;
        }

        public void setCompl(Compl value) {
            this.compl = value;
        }

        public Emit getEmit() {
            return emit;
        }

        public void setEmit(Emit value) {
            this.emit = value;
        }

        public Rem getRem() {
            return rem;
        }

        public void setRem(Rem value) {
            this.rem = value;
        }

        public Exped getExped() {
            return exped;
        }

        public void setExped(Exped value) {
            this.exped = value;
        }

        public Receb getReceb() {
            return receb;
        }

        public void setReceb(Receb value) {
            this.receb = value;
        }

        public Dest getDest() {
            return dest;
        }

        public void setDest(Dest value) {
            this.dest = value;
        }

        public VPrest getVPrest() {
            return vPrest;
        }

        public void setVPrest(VPrest value) {
            this.vPrest = value;
        }

        public Imp getImp() {
            return imp;
        }

        public void setImp(Imp value) {
            this.imp = value;
        }

        public InfCTeNorm getInfCTeNorm() {
            return infCTeNorm;
        }

        public void setInfCTeNorm(InfCTeNorm value) {
            this.infCTeNorm = value;
        }

        public InfCteComp getInfCteComp() {
            return infCteComp;
        }

        public void setInfCteComp(InfCteComp value) {
            this.infCteComp = value;
        }

        public InfCteAnu getInfCteAnu() {
            return infCteAnu;
        }

        public void setInfCteAnu(InfCteAnu value) {
            this.infCteAnu = value;
        }

        public TRespTec getInfRespTec() {
            return infRespTec;
        }

        public void setInfRespTec(TRespTec value) {
            this.infRespTec = value;
        }

        public String getVersao() {
            return versao;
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
        @XmlType(name = "", propOrder = {"cuf", "cct", "cfop", "natOp", "mod", "serie", "nct", "dhEmi", "tpImp", "tpEmis", "cdv", "tpAmb", "tpCTe", "procEmi", "verProc", "indGlobalizado", "cMunEnv", "xMunEnv", "ufEnv", "modal", "tpServ", "cMunIni", "xMunIni", "ufIni", "cMunFim", "xMunFim", "ufFim", "retira", "xDetRetira", "indIEToma", "toma3", "toma4", "dhCont", "xJust"})
        public static class Ide {

            @XmlElement(name = "cUF")
            protected String cuf;
            @XmlElement(name = "cCT")
            protected String cct;
            @XmlElement(name = "CFOP")
            protected String cfop;
            @XmlElement(name = "natOp")
            protected String natOp;
            @XmlElement(name = "mod")
            protected String mod;
            @XmlElement(name = "serie")
            protected String serie;
            @XmlElement(name = "nCT")
            protected String nct;
            @XmlElement(name = "dhEmi")
            protected String dhEmi;
            @XmlElement(name = "tpImp")
            protected String tpImp;
            @XmlElement(name = "tpEmis")
            protected String tpEmis;
            @XmlElement(name = "cDV")
            protected String cdv;
            @XmlElement(name = "tpAmb")
            protected String tpAmb;
            @XmlElement(name = "tpCTe")
            protected String tpCTe;
            @XmlElement(name = "procEmi")
            protected String procEmi;
            @XmlElement(name = "verProc")
            protected String verProc;
            @XmlElement(name = "indGlobalizado")
            protected String indGlobalizado;
            @XmlElement(name = "cMunEnv")
            protected String cMunEnv;
            @XmlElement(name = "xMunEnv")
            protected String xMunEnv;
            @XmlElement(name = "UFEnv")
            @XmlJavaTypeAdapter(Adapter1.class)
            protected TUf ufEnv;
            @XmlElement(name = "modal")
            protected String modal;
            @XmlElement(name = "tpServ")
            protected String tpServ;
            @XmlElement(name = "cMunIni")
            protected String cMunIni;
            @XmlElement(name = "xMunIni")
            protected String xMunIni;
            @XmlElement(name = "UFIni")
            @XmlJavaTypeAdapter(Adapter1.class)
            protected TUf ufIni;
            @XmlElement(name = "cMunFim")
            protected String cMunFim;
            @XmlElement(name = "xMunFim")
            protected String xMunFim;
            @XmlElement(name = "UFFim")
            @XmlJavaTypeAdapter(Adapter1.class)
            protected TUf ufFim;
            @XmlElement(name = "retira")
            protected String retira;
            @XmlElement(name = "xDetRetira")
            protected String xDetRetira;
            @XmlElement(name = "indIEToma")
            protected String indIEToma;
            @XmlElement(name = "toma3")
            protected Toma3 toma3;
            @XmlElement(name = "toma4")
            protected Toma4 toma4;
            @XmlElement(name = "dhCont")
            protected String dhCont;
            @XmlElement(name = "xJust")
            protected String xJust;

            public String getCUF() {
                return cuf;
            }

            public void setCUF(String value) {
                this.cuf = value;
            }

            public String getCCT() {
                return cct;
            }

            public void setCCT(String value) {
                this.cct = value;
            }

            public String getCFOP() {
                return cfop;
            }

            public void setCFOP(String value) {
                this.cfop = value;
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

            public String getNCT() {
                return nct;
            }

            public void setNCT(String value) {
                this.nct = value;
            }

            public String getDhEmi() {
                return dhEmi;
            }

            public void setDhEmi(String value) {
                this.dhEmi = value;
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

            public String getCDV() {
                return cdv;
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

            public String getTpCTe() {
                return tpCTe;
            }

            public void setTpCTe(String value) {
                this.tpCTe = value;
            }

            public String getProcEmi() {
                return procEmi;
            }

            public void setProcEmi(String value) {
                this.procEmi = value;
            }

            public String getVerProc() {
                return verProc;
            }

            public void setVerProc(String value) {
                this.verProc = value;
            }

            public String getIndGlobalizado() {
                return indGlobalizado;
            }

            public void setIndGlobalizado(String value) {
                this.indGlobalizado = value;
            }

            public String getCMunEnv() {
                return cMunEnv;
            }

            public void setCMunEnv(String value) {
                this.cMunEnv = value;
            }

            public String getXMunEnv() {
                return xMunEnv;
            }

            public void setXMunEnv(String value) {
                this.xMunEnv = value;
            }

            public TUf getUFEnv() {
                return ufEnv;
            }

            public void setUFEnv(TUf value) {
                this.ufEnv = value;
            }

            public String getModal() {
                return modal;
            }

            public void setModal(String value) {
                this.modal = value;
            }

            public String getTpServ() {
                return tpServ;
            }

            public void setTpServ(String value) {
                this.tpServ = value;
            }

            public String getCMunIni() {
                return cMunIni;
            }

            public void setCMunIni(String value) {
                this.cMunIni = value;
            }

            public String getXMunIni() {
                return xMunIni;
            }

            public void setXMunIni(String value) {
                this.xMunIni = value;
            }

            public TUf getUFIni() {
                return ufIni;
            }

            public void setUFIni(TUf value) {
                this.ufIni = value;
            }

            public String getCMunFim() {
                return cMunFim;
            }

            public void setCMunFim(String value) {
                this.cMunFim = value;
            }

            public String getXMunFim() {
                return xMunFim;
            }

            public void setXMunFim(String value) {
                this.xMunFim = value;
            }

            public TUf getUFFim() {
                return ufFim;
            }

            public void setUFFim(TUf value) {
                this.ufFim = value;
            }

            public String getRetira() {
                return retira;
            }

            public void setRetira(String value) {
                this.retira = value;
            }

            public String getXDetRetira() {
                return xDetRetira;
            }

            public void setXDetRetira(String value) {
                this.xDetRetira = value;
            }

            public String getIndIEToma() {
                return indIEToma;
            }

            public void setIndIEToma(String value) {
                this.indIEToma = value;
            }

            public Toma3 getToma3() {
                return toma3;
            }

            public void setToma3(Toma3 value) {
                this.toma3 = value;
            }

            public Toma4 getToma4() {
                return toma4;
            }

            public void setToma4(Toma4 value) {
                this.toma4 = value;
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

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"toma"})
            public static class Toma3 {

                @XmlElement(name = "toma")
                protected String toma;

                public String getToma() {
                    return toma;
                }

                public void setToma(String value) {
                    this.toma = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"toma", "cnpj", "cpf", "ie", "xNome", "xFant", "fone", "enderToma", "email"})
            public static class Toma4 {

                @XmlElement(name = "toma")
                protected String toma;
                @XmlElement(name = "CNPJ")
                protected String cnpj;
                @XmlElement(name = "CPF")
                protected String cpf;
                @XmlElement(name = "IE")
                protected String ie;
                @XmlElement(name = "xNome")
                protected String xNome;
                @XmlElement(name = "xFant")
                protected String xFant;
                @XmlElement(name = "fone")
                protected String fone;
                @XmlElement(name = "enderToma")
                protected TEndereco enderToma;
                @XmlElement(name = "email")
                protected String email;

                public String getToma() {
                    return toma;
                }

                public void setToma(String value) {
                    this.toma = value;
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

                public String getFone() {
                    return fone;
                }

                public void setFone(String value) {
                    this.fone = value;
                }

                public TEndereco getEnderToma() {
                    return enderToma;
                }

                public void setEnderToma(TEndereco value) {
                    this.enderToma = value;
                }

                public String getEmail() {
                    return email;
                }

                public void setEmail(String value) {
                    this.email = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"xObs"})
        public static class Compl {

            @XmlElement(name = "xObs")
            protected String xObs;

            public String getXObs() {
                return xObs;
            }

            public void setXObs(String value) {
                this.xObs = value;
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

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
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

            public TEndeEmi getEnderEmit() {
                return enderEmit;
            }

            public void setEnderEmit(TEndeEmi value) {
                this.enderEmit = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "cpf", "ie", "xNome", "xFant", "fone", "enderReme", "email"})
        public static class Rem {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "xFant")
            protected String xFant;
            @XmlElement(name = "fone")
            protected String fone;
            @XmlElement(name = "enderReme")
            protected TEndereco enderReme;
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

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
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

            public String getFone() {
                return fone;
            }

            public void setFone(String value) {
                this.fone = value;
            }

            public TEndereco getEnderReme() {
                return enderReme;
            }

            public void setEnderReme(TEndereco value) {
                this.enderReme = value;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String value) {
                this.email = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "cpf", "ie", "xNome", "fone", "enderExped", "email"})
        public static class Exped {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "fone")
            protected String fone;
            @XmlElement(name = "enderExped")
            protected TEndereco enderExped;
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

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public String getXNome() {
                return xNome;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public String getFone() {
                return fone;
            }

            public void setFone(String value) {
                this.fone = value;
            }

            public TEndereco getEnderExped() {
                return enderExped;
            }

            public void setEnderExped(TEndereco value) {
                this.enderExped = value;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String value) {
                this.email = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "cpf", "ie", "xNome", "fone", "enderReceb"})
        public static class Receb {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "fone")
            protected String fone;
            @XmlElement(name = "enderReceb")
            protected TEndereco enderReceb;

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

            public String getXNome() {
                return xNome;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public String getFone() {
                return fone;
            }

            public void setFone(String value) {
                this.fone = value;
            }

            public TEndereco getEnderReceb() {
                return enderReceb;
            }

            public void setEnderReceb(TEndereco value) {
                this.enderReceb = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"cnpj", "cpf", "ie", "xNome", "fone", "isuf", "enderDest", "email"})
        public static class Dest {

            @XmlElement(name = "CNPJ")
            protected String cnpj;
            @XmlElement(name = "CPF")
            protected String cpf;
            @XmlElement(name = "IE")
            protected String ie;
            @XmlElement(name = "xNome")
            protected String xNome;
            @XmlElement(name = "fone")
            protected String fone;
            @XmlElement(name = "ISUF")
            protected String isuf;
            @XmlElement(name = "enderDest")
            protected TEndereco enderDest;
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

            public String getIE() {
                return ie;
            }

            public void setIE(String value) {
                this.ie = value;
            }

            public String getXNome() {
                return xNome;
            }

            public void setXNome(String value) {
                this.xNome = value;
            }

            public String getFone() {
                return fone;
            }

            public void setFone(String value) {
                this.fone = value;
            }

            public String getISUF() {
                return isuf;
            }

            public void setISUF(String value) {
                this.isuf = value;
            }

            public TEndereco getEnderDest() {
                return enderDest;
            }

            public void setEnderDest(TEndereco value) {
                this.enderDest = value;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String value) {
                this.email = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"vtPrest", "vRec", "comp"})
        public static class VPrest {

            @XmlElement(name = "vTPrest")
            protected String vtPrest;
            @XmlElement(name = "vRec")
            protected String vRec;
            @XmlElement(name = "Comp")
            protected List<Comp> comp;

            public String getVTPrest() {
                return vtPrest;
            }

            public void setVTPrest(String value) {
                this.vtPrest = value;
            }

            public String getVRec() {
                return vRec;
            }

            public void setVRec(String value) {
                this.vRec = value;
            }

            public List<Comp> getComp() {
                if (comp == null) {
                    comp = new ArrayList<Comp>();
                }
                return comp;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"xNome", "vComp"})
            public static class Comp {

                @XmlElement(name = "xNome")
                protected String xNome;
                @XmlElement(name = "vComp")
                protected String vComp;

                public String getXNome() {
                    return xNome;
                }

                public void setXNome(String value) {
                    this.xNome = value;
                }

                public String getVComp() {
                    return vComp;
                }

                public void setVComp(String value) {
                    this.vComp = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"icms", "vTotTrib", "infAdFisco", "icmsufFim"})
        public static class Imp {

            @XmlElement(name = "ICMS")
            protected TImp icms;
            @XmlElement(name = "vTotTrib")
            protected String vTotTrib;
            @XmlElement(name = "infAdFisco")
            protected String infAdFisco;
            @XmlElement(name = "ICMSUFFim")
            protected ICMSUFFim icmsufFim;

            public TImp getICMS() {
                return icms;
            }

            public void setICMS(TImp value) {
                this.icms = value;
            }

            public String getVTotTrib() {
                return vTotTrib;
            }

            public void setVTotTrib(String value) {
                this.vTotTrib = value;
            }

            public String getInfAdFisco() {
                return infAdFisco;
            }

            public void setInfAdFisco(String value) {
                this.infAdFisco = value;
            }

            public ICMSUFFim getICMSUFFim() {
                return icmsufFim;
            }

            public void setICMSUFFim(ICMSUFFim value) {
                this.icmsufFim = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"vbcufFim", "pfcpufFim", "picmsufFim", "picmsInter", "vfcpufFim", "vicmsufFim", "vicmsufIni"})
            public static class ICMSUFFim {

                @XmlElement(name = "vBCUFFim")
                protected String vbcufFim;
                @XmlElement(name = "pFCPUFFim")
                protected String pfcpufFim;
                @XmlElement(name = "pICMSUFFim")
                protected String picmsufFim;
                @XmlElement(name = "pICMSInter")
                protected String picmsInter;
                @XmlElement(name = "vFCPUFFim")
                protected String vfcpufFim;
                @XmlElement(name = "vICMSUFFim")
                protected String vicmsufFim;
                @XmlElement(name = "vICMSUFIni")
                protected String vicmsufIni;

                public String getVBCUFFim() {
                    return vbcufFim;
                }

                public void setVBCUFFim(String value) {
                    this.vbcufFim = value;
                }

                public String getPFCPUFFim() {
                    return pfcpufFim;
                }

                public void setPFCPUFFim(String value) {
                    this.pfcpufFim = value;
                }

                public String getPICMSUFFim() {
                    return picmsufFim;
                }

                public void setPICMSUFFim(String value) {
                    this.picmsufFim = value;
                }

                public String getPICMSInter() {
                    return picmsInter;
                }

                public void setPICMSInter(String value) {
                    this.picmsInter = value;
                }

                public String getVFCPUFFim() {
                    return vfcpufFim;
                }

                public void setVFCPUFFim(String value) {
                    this.vfcpufFim = value;
                }

                public String getVICMSUFFim() {
                    return vicmsufFim;
                }

                public void setVICMSUFFim(String value) {
                    this.vicmsufFim = value;
                }

                public String getVICMSUFIni() {
                    return vicmsufIni;
                }

                public void setVICMSUFIni(String value) {
                    this.vicmsufIni = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"infCarga", "infDoc", "docAnt", "infModal", "cobr", "infCteSub", "infGlobalizado"})
        public static class InfCTeNorm {

            @XmlElement(name = "infCarga")
            protected InfCarga infCarga;
            @XmlElement(name = "infDoc")
            protected InfDoc infDoc;
            @XmlElement(name = "docAnt")
            protected DocAnt docAnt;
            @XmlElement(name = "infModal")
            protected InfModal infModal;
            @XmlElement(name = "cobr")
            protected Cobr cobr;
            @XmlElement(name = "infCteSub")
            protected InfCteSub infCteSub;
            @XmlElement(name = "infGlobalizado")
            protected InfGlobalizado infGlobalizado;

            public InfCarga getInfCarga() {
                return infCarga;
            }

            public void setInfCarga(InfCarga value) {
                this.infCarga = value;
            }

            public InfDoc getInfDoc() {
                return infDoc;
            }

            public void setInfDoc(InfDoc value) {
                this.infDoc = value;
            }

            public DocAnt getDocAnt() {
                return docAnt;
            }

            public void setDocAnt(DocAnt value) {
                this.docAnt = value;
            }

            public InfModal getInfModal() {
                return infModal;
            }

            public void setInfModal(InfModal value) {
                this.infModal = value;
            }

            public Cobr getCobr() {
                return cobr;
            }

            public void setCobr(Cobr value) {
                this.cobr = value;
            }

            public InfCteSub getInfCteSub() {
                return infCteSub;
            }

            public void setInfCteSub(InfCteSub value) {
                this.infCteSub = value;
            }

            public InfGlobalizado getInfGlobalizado() {
                return infGlobalizado;
            }

            public void setInfGlobalizado(InfGlobalizado value) {
                this.infGlobalizado = value;
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"vCarga", "proPred", "xOutCat", "infQ"})
            public static class InfCarga {

                @XmlElement(name = "vCarga")
                protected String vCarga;
                @XmlElement(name = "proPred")
                protected String proPred;
                @XmlElement(name = "xOutCat")
                protected String xOutCat;
                @XmlElement(name = "infQ")
                protected List<InfQ> infQ;

                public String getVCarga() {
                    return vCarga;
                }

                public void setVCarga(String value) {
                    this.vCarga = value;
                }

                public String getProPred() {
                    return proPred;
                }

                public void setProPred(String value) {
                    this.proPred = value;
                }

                public String getXOutCat() {
                    return xOutCat;
                }

                public void setXOutCat(String value) {
                    this.xOutCat = value;
                }

                public List<InfQ> getInfQ() {
                    if (infQ == null) {
                        infQ = new ArrayList<InfQ>();
                    }
                    return infQ;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cUnid", "tpMed", "qCarga"})
                public static class InfQ {

                    @XmlElement(name = "cUnid")
                    protected String cUnid;
                    @XmlElement(name = "tpMed")
                    protected String tpMed;
                    @XmlElement(name = "qCarga")
                    protected String qCarga;

                    public String getCUnid() {
                        return cUnid;
                    }

                    public void setCUnid(String value) {
                        this.cUnid = value;
                    }

                    public String getTpMed() {
                        return tpMed;
                    }

                    public void setTpMed(String value) {
                        this.tpMed = value;
                    }

                    public String getQCarga() {
                        return qCarga;
                    }

                    public void setQCarga(String value) {
                        this.qCarga = value;
                    }
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"infNF", "infNFe", "infOutros"})
            public static class InfDoc {

                @XmlElement(name = "infNF")
                protected List<InfNF> infNF;
                @XmlElement(name = "infNFe")
                protected List<InfNFe> infNFe;
                @XmlElement(name = "infOutros")
                protected List<InfOutros> infOutros;

                public List<InfNF> getInfNF() {
                    if (infNF == null) {
                        infNF = new ArrayList<InfNF>();
                    }
                    return infNF;
                }

                public List<InfNFe> getInfNFe() {
                    if (infNFe == null) {
                        infNFe = new ArrayList<InfNFe>();
                    }
                    return infNFe;
                }

                public List<InfOutros> getInfOutros() {
                    if (infOutros == null) {
                        infOutros = new ArrayList<InfOutros>();
                    }
                    return infOutros;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"nRoma", "nPed", "mod", "serie", "nDoc", "dEmi", "vbc", "vicms", "vbcst", "vst", "vProd", "vnf", "ncfop", "nPeso", "pin", "dPrev"})
                public static class InfNF {

                    @XmlElement(name = "nRoma")
                    protected String nRoma;
                    @XmlElement(name = "nPed")
                    protected String nPed;
                    @XmlElement(name = "mod")
                    protected String mod;
                    @XmlElement(name = "serie")
                    protected String serie;
                    @XmlElement(name = "nDoc")
                    protected String nDoc;
                    @XmlElement(name = "dEmi")
                    protected String dEmi;
                    @XmlElement(name = "vBC")
                    protected String vbc;
                    @XmlElement(name = "vICMS")
                    protected String vicms;
                    @XmlElement(name = "vBCST")
                    protected String vbcst;
                    @XmlElement(name = "vST")
                    protected String vst;
                    @XmlElement(name = "vProd")
                    protected String vProd;
                    @XmlElement(name = "vNF")
                    protected String vnf;
                    @XmlElement(name = "nCFOP")
                    protected String ncfop;
                    @XmlElement(name = "nPeso")
                    protected String nPeso;
                    @XmlElement(name = "PIN")
                    protected String pin;
                    @XmlElement(name = "dPrev")
                    protected String dPrev;

                    public String getNRoma() {
                        return nRoma;
                    }

                    public void setNRoma(String value) {
                        this.nRoma = value;
                    }

                    public String getNPed() {
                        return nPed;
                    }

                    public void setNPed(String value) {
                        this.nPed = value;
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

                    public String getNDoc() {
                        return nDoc;
                    }

                    public void setNDoc(String value) {
                        this.nDoc = value;
                    }

                    public String getDEmi() {
                        return dEmi;
                    }

                    public void setDEmi(String value) {
                        this.dEmi = value;
                    }

                    public String getVBC() {
                        return vbc;
                    }

                    public void setVBC(String value) {
                        this.vbc = value;
                    }

                    public String getVICMS() {
                        return vicms;
                    }

                    public void setVICMS(String value) {
                        this.vicms = value;
                    }

                    public String getVBCST() {
                        return vbcst;
                    }

                    public void setVBCST(String value) {
                        this.vbcst = value;
                    }

                    public String getVST() {
                        return vst;
                    }

                    public void setVST(String value) {
                        this.vst = value;
                    }

                    public String getVProd() {
                        return vProd;
                    }

                    public void setVProd(String value) {
                        this.vProd = value;
                    }

                    public String getVNF() {
                        return vnf;
                    }

                    public void setVNF(String value) {
                        this.vnf = value;
                    }

                    public String getNCFOP() {
                        return ncfop;
                    }

                    public void setNCFOP(String value) {
                        this.ncfop = value;
                    }

                    public String getNPeso() {
                        return nPeso;
                    }

                    public void setNPeso(String value) {
                        this.nPeso = value;
                    }

                    public String getPIN() {
                        return pin;
                    }

                    public void setPIN(String value) {
                        this.pin = value;
                    }

                    public String getDPrev() {
                        return dPrev;
                    }

                    public void setDPrev(String value) {
                        this.dPrev = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"chave", "pin", "dPrev"})
                public static class InfNFe {

                    @XmlElement(name = "chave")
                    protected String chave;
                    @XmlElement(name = "PIN")
                    protected String pin;
                    @XmlElement(name = "dPrev")
                    protected String dPrev;

                    public String getChave() {
                        return chave;
                    }

                    public void setChave(String value) {
                        this.chave = value;
                    }

                    public String getPIN() {
                        return pin;
                    }

                    public void setPIN(String value) {
                        this.pin = value;
                    }

                    public String getDPrev() {
                        return dPrev;
                    }

                    public void setDPrev(String value) {
                        this.dPrev = value;
                    }
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"tpDoc", "descOutros", "nDoc", "dEmi", "vDocFisc", "dPrev"})
                public static class InfOutros {

                    @XmlElement(name = "tpDoc")
                    protected String tpDoc;
                    @XmlElement(name = "descOutros")
                    protected String descOutros;
                    @XmlElement(name = "nDoc")
                    protected String nDoc;
                    @XmlElement(name = "dEmi")
                    protected String dEmi;
                    @XmlElement(name = "vDocFisc")
                    protected String vDocFisc;
                    @XmlElement(name = "dPrev")
                    protected String dPrev;

                    public String getTpDoc() {
                        return tpDoc;
                    }

                    public void setTpDoc(String value) {
                        this.tpDoc = value;
                    }

                    public String getDescOutros() {
                        return descOutros;
                    }

                    public void setDescOutros(String value) {
                        this.descOutros = value;
                    }

                    public String getNDoc() {
                        return nDoc;
                    }

                    public void setNDoc(String value) {
                        this.nDoc = value;
                    }

                    public String getDEmi() {
                        return dEmi;
                    }

                    public void setDEmi(String value) {
                        this.dEmi = value;
                    }

                    public String getVDocFisc() {
                        return vDocFisc;
                    }

                    public void setVDocFisc(String value) {
                        this.vDocFisc = value;
                    }

                    public String getDPrev() {
                        return dPrev;
                    }

                    public void setDPrev(String value) {
                        this.dPrev = value;
                    }
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"emiDocAnt"})
            public static class DocAnt {

                @XmlElement(name = "emiDocAnt")
                protected List<EmiDocAnt> emiDocAnt;

                public List<EmiDocAnt> getEmiDocAnt() {
                    if (emiDocAnt == null) {
                        emiDocAnt = new ArrayList<EmiDocAnt>();
                    }
                    return emiDocAnt;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"cnpj", "cpf", "ie", "uf", "xNome", "idDocAnt"})
                public static class EmiDocAnt {

                    @XmlElement(name = "CNPJ")
                    protected String cnpj;
                    @XmlElement(name = "CPF")
                    protected String cpf;
                    @XmlElement(name = "IE")
                    protected String ie;
                    @XmlElement(name = "UF")
                    @XmlJavaTypeAdapter(Adapter1.class)
                    protected TUf uf;
                    @XmlElement(name = "xNome")
                    protected String xNome;
                    @XmlElement(name = "idDocAnt")
                    protected List<IdDocAnt> idDocAnt;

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

                    public TUf getUF() {
                        return uf;
                    }

                    public void setUF(TUf value) {
                        this.uf = value;
                    }

                    public String getXNome() {
                        return xNome;
                    }

                    public void setXNome(String value) {
                        this.xNome = value;
                    }

                    public List<IdDocAnt> getIdDocAnt() {
                        if (idDocAnt == null) {
                            idDocAnt = new ArrayList<IdDocAnt>();
                        }
                        return idDocAnt;
                    }

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"idDocAntPap", "idDocAntEle"})
                    public static class IdDocAnt {

                        @XmlElement(name = "idDocAntPap")
                        protected List<IdDocAntPap> idDocAntPap;
                        @XmlElement(name = "idDocAntEle")
                        protected List<IdDocAntEle> idDocAntEle;

                        public List<IdDocAntPap> getIdDocAntPap() {
                            if (idDocAntPap == null) {
                                idDocAntPap = new ArrayList<IdDocAntPap>();
                            }
                            return idDocAntPap;
                        }

                        public List<IdDocAntEle> getIdDocAntEle() {
                            if (idDocAntEle == null) {
                                idDocAntEle = new ArrayList<IdDocAntEle>();
                            }
                            return idDocAntEle;
                        }

                        @XmlAccessorType(XmlAccessType.FIELD)
                        @XmlType(name = "", propOrder = {"tpDoc", "serie", "subser", "nDoc", "dEmi"})
                        public static class IdDocAntPap {

                            @XmlElement(name = "tpDoc")
                            protected String tpDoc;
                            @XmlElement(name = "serie")
                            protected String serie;
                            @XmlElement(name = "subser")
                            protected String subser;
                            @XmlElement(name = "nDoc")
                            protected String nDoc;
                            @XmlElement(name = "dEmi")
                            protected String dEmi;

                            public String getTpDoc() {
                                return tpDoc;
                            }

                            public void setTpDoc(String value) {
                                this.tpDoc = value;
                            }

                            public String getSerie() {
                                return serie;
                            }

                            public void setSerie(String value) {
                                this.serie = value;
                            }

                            public String getSubser() {
                                return subser;
                            }

                            public void setSubser(String value) {
                                this.subser = value;
                            }

                            public String getNDoc() {
                                return nDoc;
                            }

                            public void setNDoc(String value) {
                                this.nDoc = value;
                            }

                            public String getDEmi() {
                                return dEmi;
                            }

                            public void setDEmi(String value) {
                                this.dEmi = value;
                            }
                        }

                        @XmlAccessorType(XmlAccessType.FIELD)
                        @XmlType(name = "", propOrder = {"chCTe"})
                        public static class IdDocAntEle {

                            @XmlElement(name = "chCTe")
                            protected String chCTe;

                            public String getChCTe() {
                                return chCTe;
                            }

                            public void setChCTe(String value) {
                                this.chCTe = value;
                            }
                        }
                    }
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"any"})
            public static class InfModal {

                @XmlAnyElement
                protected Element any;
                @XmlAttribute(name = "versaoModal")
                protected String versaoModal;

                public Element getAny() {
                    return any;
                }

                public void setAny(Element value) {
                    this.any = value;
                }

                public String getVersaoModal() {
                    return versaoModal;
                }

                public void setVersaoModal(String value) {
                    this.versaoModal = value;
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"fat", "dup"})
            public static class Cobr {

                @XmlElement(name = "fat")
                protected Fat fat;
                @XmlElement(name = "dup")
                protected List<Dup> dup;

                public Fat getFat() {
                    return fat;
                }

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

                    public String getNFat() {
                        return nFat;
                    }

                    public void setNFat(String value) {
                        this.nFat = value;
                    }

                    public String getVOrig() {
                        return vOrig;
                    }

                    public void setVOrig(String value) {
                        this.vOrig = value;
                    }

                    public String getVDesc() {
                        return vDesc;
                    }

                    public void setVDesc(String value) {
                        this.vDesc = value;
                    }

                    public String getVLiq() {
                        return vLiq;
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

                    public String getNDup() {
                        return nDup;
                    }

                    public void setNDup(String value) {
                        this.nDup = value;
                    }

                    public String getDVenc() {
                        return dVenc;
                    }

                    public void setDVenc(String value) {
                        this.dVenc = value;
                    }

                    public String getVDup() {
                        return vDup;
                    }

                    public void setVDup(String value) {
                        this.vDup = value;
                    }
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"chCte", "refCteAnu", "tomaICMS", "indAlteraToma"})
            public static class InfCteSub {

                @XmlElement(name = "chCte")
                protected String chCte;
                @XmlElement(name = "refCteAnu")
                protected String refCteAnu;
                @XmlElement(name = "tomaICMS")
                protected TomaICMS tomaICMS;
                @XmlElement(name = "indAlteraToma")
                protected String indAlteraToma;

                public String getChCte() {
                    return chCte;
                }

                public void setChCte(String value) {
                    this.chCte = value;
                }

                public String getRefCteAnu() {
                    return refCteAnu;
                }

                public void setRefCteAnu(String value) {
                    this.refCteAnu = value;
                }

                public TomaICMS getTomaICMS() {
                    return tomaICMS;
                }

                public void setTomaICMS(TomaICMS value) {
                    this.tomaICMS = value;
                }

                public String getIndAlteraToma() {
                    return indAlteraToma;
                }

                public void setIndAlteraToma(String value) {
                    this.indAlteraToma = value;
                }

                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "", propOrder = {"refNFe", "refNF"})
                public static class TomaICMS {

                    @XmlElement(name = "refNFe")
                    protected String refNFe;
                    @XmlElement(name = "refNF")
                    protected RefNF refNF;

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

                    @XmlAccessorType(XmlAccessType.FIELD)
                    @XmlType(name = "", propOrder = {"cnpj", "cpf", "mod", "serie", "subserie", "nro", "valor", "dEmi"})
                    public static class RefNF {

                        @XmlElement(name = "CNPJ")
                        protected String cnpj;
                        @XmlElement(name = "CPF")
                        protected String cpf;
                        @XmlElement(name = "mod")
                        protected String mod;
                        @XmlElement(name = "serie")
                        protected String serie;
                        @XmlElement(name = "subserie")
                        protected String subserie;
                        @XmlElement(name = "nro")
                        protected String nro;
                        @XmlElement(name = "valor")
                        protected String valor;
                        @XmlElement(name = "dEmi")
                        protected String dEmi;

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

                        public String getSubserie() {
                            return subserie;
                        }

                        public void setSubserie(String value) {
                            this.subserie = value;
                        }

                        public String getNro() {
                            return nro;
                        }

                        public void setNro(String value) {
                            this.nro = value;
                        }

                        public String getValor() {
                            return valor;
                        }

                        public void setValor(String value) {
                            this.valor = value;
                        }

                        public String getDEmi() {
                            return dEmi;
                        }

                        public void setDEmi(String value) {
                            this.dEmi = value;
                        }
                    }
                }
            }

            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {"xObs"})
            public static class InfGlobalizado {

                @XmlElement(name = "xObs")
                protected String xObs;

                public String getXObs() {
                    return xObs;
                }

                public void setXObs(String value) {
                    this.xObs = value;
                }
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"chCTe"})
        public static class InfCteComp {

            @XmlElement(name = "chCTe")
            protected String chCTe;

            public String getChCTe() {
                return chCTe;
            }

            public void setChCTe(String value) {
                this.chCTe = value;
            }
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"chCte", "dEmi"})
        public static class InfCteAnu {

            @XmlElement(name = "chCte")
            protected String chCte;
            @XmlElement(name = "dEmi")
            protected String dEmi;

            public String getChCte() {
                return chCte;
            }

            public void setChCte(String value) {
                this.chCte = value;
            }

            public String getDEmi() {
                return dEmi;
            }

            public void setDEmi(String value) {
                this.dEmi = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"qrCodCTe"})
    public static class InfCTeSupl {

        @XmlElement(name = "qrCodCTe")
        protected String qrCodCTe;

        public String getQrCodCTe() {
            return qrCodCTe;
        }

        public void setQrCodCTe(String value) {
            this.qrCodCTe = value;
        }
    }
}
