package br.com.miletix.docfiscal.domain.ct.evento.cc;

import java.util.ArrayList;
import java.util.List;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Carta de correcao do CT-e (evCCeCTe), no detEvento.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"descEvento", "infCorrecao", "xCondUso"})
@XmlRootElement(name = "evCCeCTe")
public class EvCCeCTe {

    @XmlElement(name = "descEvento")
    protected String descEvento;
    @XmlElement(name = "infCorrecao")
    protected List<InfCorrecao> infCorrecao;
    @XmlElement(name = "xCondUso")
    protected String xCondUso;

    public String getDescEvento() {
        return descEvento;
    }

    public void setDescEvento(String value) {
        this.descEvento = value;
    }

    public List<InfCorrecao> getInfCorrecao() {
        if (infCorrecao == null) {
            infCorrecao = new ArrayList<InfCorrecao>();
        }
        return infCorrecao;
    }

    public String getXCondUso() {
        return xCondUso;
    }

    public void setXCondUso(String value) {
        this.xCondUso = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"grupoAlterado", "campoAlterado", "valorAlterado", "nroItemAlterado"})
    public static class InfCorrecao {

        @XmlElement(name = "grupoAlterado")
        protected String grupoAlterado;
        @XmlElement(name = "campoAlterado")
        protected String campoAlterado;
        @XmlElement(name = "valorAlterado")
        protected String valorAlterado;
        @XmlElement(name = "nroItemAlterado")
        protected String nroItemAlterado;

        public String getGrupoAlterado() {
            return grupoAlterado;
        }

        public void setGrupoAlterado(String value) {
            this.grupoAlterado = value;
        }

        public String getCampoAlterado() {
            return campoAlterado;
        }

        public void setCampoAlterado(String value) {
            this.campoAlterado = value;
        }

        public String getValorAlterado() {
            return valorAlterado;
        }

        public void setValorAlterado(String value) {
            this.valorAlterado = value;
        }

        public String getNroItemAlterado() {
            return nroItemAlterado;
        }

        public void setNroItemAlterado(String value) {
            this.nroItemAlterado = value;
        }
    }
}
