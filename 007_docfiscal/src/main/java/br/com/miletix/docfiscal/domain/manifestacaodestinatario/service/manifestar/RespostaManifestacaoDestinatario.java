/*
 * JAXB-mapped reply for a manifestation call, holding status, description and remittance id as the
 * elements Status, Descricao and IdRemessa under the root RespostaManifestacaoDestinatario.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.manifestar;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * FIELD access binds the private fields directly, so the XML names come from the field annotations
 * and not from the getters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RespostaManifestacaoDestinatario")
public class RespostaManifestacaoDestinatario {

    @XmlElement(name = "Status")
    private String status;
    @XmlElement(name = "Descricao")
    private String descricao;
    @XmlElement(name = "IdRemessa")
    private String idRemessa;

    /**
     * No-argument constructor that JAXB needs to create the object when unmarshalling; it can stay
     * package-private.
     */
    RespostaManifestacaoDestinatario() {}

    public RespostaManifestacaoDestinatario(String status, String descricao, String idRemessa) {
        this.status = status;
        this.descricao = descricao;
        this.idRemessa = idRemessa;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public String getIdRemessa() {
        return idRemessa;
    }

    public void setIdRemessa(String idRemessa) {
        this.idRemessa = idRemessa;
    }
}
