package br.com.miletix.docfiscal.domain.ct.envi;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Grupo de ICMS do CT-e: uma das situacoes tributarias.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TImp", propOrder = {"icms00", "icms20", "icms45", "icms60", "icms90", "icmsOutraUF", "icmssn"})
public class TImp {

    @XmlElement(name = "ICMS00")
    protected ICMS00 icms00;
    @XmlElement(name = "ICMS20")
    protected ICMS20 icms20;
    @XmlElement(name = "ICMS45")
    protected ICMS45 icms45;
    @XmlElement(name = "ICMS60")
    protected ICMS60 icms60;
    @XmlElement(name = "ICMS90")
    protected ICMS90 icms90;
    @XmlElement(name = "ICMSOutraUF")
    protected ICMSOutraUF icmsOutraUF;
    @XmlElement(name = "ICMSSN")
    protected ICMSSN icmssn;

    public ICMS00 getICMS00() {
        return icms00;
    }

    public void setICMS00(ICMS00 value) {
        this.icms00 = value;
    }

    public ICMS20 getICMS20() {
        return icms20;
    }

    public void setICMS20(ICMS20 value) {
        this.icms20 = value;
    }

    public ICMS45 getICMS45() {
        return icms45;
    }

    public void setICMS45(ICMS45 value) {
        this.icms45 = value;
    }

    public ICMS60 getICMS60() {
        return icms60;
    }

    public void setICMS60(ICMS60 value) {
        this.icms60 = value;
    }

    public ICMS90 getICMS90() {
        return icms90;
    }

    public void setICMS90(ICMS90 value) {
        this.icms90 = value;
    }

    public ICMSOutraUF getICMSOutraUF() {
        return icmsOutraUF;
    }

    public void setICMSOutraUF(ICMSOutraUF value) {
        this.icmsOutraUF = value;
    }

    public ICMSSN getICMSSN() {
        return icmssn;
    }

    public void setICMSSN(ICMSSN value) {
        this.icmssn = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst", "vbc", "picms", "vicms"})
    public static class ICMS00 {

        @XmlElement(name = "CST")
        protected String cst;
        @XmlElement(name = "vBC")
        protected String vbc;
        @XmlElement(name = "pICMS")
        protected String picms;
        @XmlElement(name = "vICMS")
        protected String vicms;

        public String getCST() {
            return cst;
        }

        public void setCST(String value) {
            this.cst = value;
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
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst", "pRedBC", "vbc", "picms", "vicms"})
    public static class ICMS20 {

        @XmlElement(name = "CST")
        protected String cst;
        @XmlElement(name = "pRedBC")
        protected String pRedBC;
        @XmlElement(name = "vBC")
        protected String vbc;
        @XmlElement(name = "pICMS")
        protected String picms;
        @XmlElement(name = "vICMS")
        protected String vicms;

        public String getCST() {
            return cst;
        }

        public void setCST(String value) {
            this.cst = value;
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
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst"})
    public static class ICMS45 {

        @XmlElement(name = "CST")
        protected String cst;

        public String getCST() {
            return cst;
        }

        public void setCST(String value) {
            this.cst = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst", "vbcstRet", "vicmsstRet", "picmsstRet", "vCred"})
    public static class ICMS60 {

        @XmlElement(name = "CST")
        protected String cst;
        @XmlElement(name = "vBCSTRet")
        protected String vbcstRet;
        @XmlElement(name = "vICMSSTRet")
        protected String vicmsstRet;
        @XmlElement(name = "pICMSSTRet")
        protected String picmsstRet;
        @XmlElement(name = "vCred")
        protected String vCred;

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

        public String getVICMSSTRet() {
            return vicmsstRet;
        }

        public void setVICMSSTRet(String value) {
            this.vicmsstRet = value;
        }

        public String getPICMSSTRet() {
            return picmsstRet;
        }

        public void setPICMSSTRet(String value) {
            this.picmsstRet = value;
        }

        public String getVCred() {
            return vCred;
        }

        public void setVCred(String value) {
            this.vCred = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst", "pRedBC", "vbc", "picms", "vicms", "vCred"})
    public static class ICMS90 {

        @XmlElement(name = "CST")
        protected String cst;
        @XmlElement(name = "pRedBC")
        protected String pRedBC;
        @XmlElement(name = "vBC")
        protected String vbc;
        @XmlElement(name = "pICMS")
        protected String picms;
        @XmlElement(name = "vICMS")
        protected String vicms;
        @XmlElement(name = "vCred")
        protected String vCred;

        public String getCST() {
            return cst;
        }

        public void setCST(String value) {
            this.cst = value;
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

        public String getVCred() {
            return vCred;
        }

        public void setVCred(String value) {
            this.vCred = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst", "pRedBCOutraUF", "vbcOutraUF", "picmsOutraUF", "vicmsOutraUF"})
    public static class ICMSOutraUF {

        @XmlElement(name = "CST")
        protected String cst;
        @XmlElement(name = "pRedBCOutraUF")
        protected String pRedBCOutraUF;
        @XmlElement(name = "vBCOutraUF")
        protected String vbcOutraUF;
        @XmlElement(name = "pICMSOutraUF")
        protected String picmsOutraUF;
        @XmlElement(name = "vICMSOutraUF")
        protected String vicmsOutraUF;

        public String getCST() {
            return cst;
        }

        public void setCST(String value) {
            this.cst = value;
        }

        public String getPRedBCOutraUF() {
            return pRedBCOutraUF;
        }

        public void setPRedBCOutraUF(String value) {
            this.pRedBCOutraUF = value;
        }

        public String getVBCOutraUF() {
            return vbcOutraUF;
        }

        public void setVBCOutraUF(String value) {
            this.vbcOutraUF = value;
        }

        public String getPICMSOutraUF() {
            return picmsOutraUF;
        }

        public void setPICMSOutraUF(String value) {
            this.picmsOutraUF = value;
        }

        public String getVICMSOutraUF() {
            return vicmsOutraUF;
        }

        public void setVICMSOutraUF(String value) {
            this.vicmsOutraUF = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"cst", "indSN"})
    public static class ICMSSN {

        @XmlElement(name = "CST")
        protected String cst;
        @XmlElement(name = "indSN")
        protected String indSN;

        public String getCST() {
            return cst;
        }

        public void setCST(String value) {
            this.cst = value;
        }

        public String getIndSN() {
            return indSN;
        }

        public void setIndSN(String value) {
            this.indSN = value;
        }
    }
}
