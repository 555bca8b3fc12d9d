/*
 * JAXB-bound reply with Status, Descricao and IndicadorContinuacao elements, built either from
 * explicit text or from a StatusErroConsultaNfDestinadas, whose code becomes the status and whose
 * message becomes the description.
 */
package br.com.miletix.docfiscal.domain.manifestacaodestinatario.service.consultar;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "RespostaConsultaDestinada")
public class RespostaConsultaDestinada {

    @XmlElement(name = "Status")
    private String status;

    @XmlElement(name = "Descricao")
    private String descricao;

    /**
     * No constructor sets it, so it stays 0 unless filled by unmarshalling.
     */
    @XmlElement(name = "IndicadorContinuacao")
    private int indicadorContinuacao;

    /**
     * No-argument constructor needed by JAXB.
     */
    RespostaConsultaDestinada() {
    }

    public RespostaConsultaDestinada(final String status, final String descricao) {
        this.descricao = descricao;
        this.status = status;
    }

    public RespostaConsultaDestinada(final StatusErroConsultaNfDestinadas erro) {
        this.status = String.valueOf(erro.getCodigo());
        this.descricao = erro.getMensagem();
    }

    public String getDescricao() {
        return descricao;
    }

    public String getStatus() {
        return status;
    }
}
