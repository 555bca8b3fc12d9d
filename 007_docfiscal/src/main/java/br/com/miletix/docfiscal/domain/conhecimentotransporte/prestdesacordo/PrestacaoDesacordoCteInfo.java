/*
 * Holds the data for a CT-e "service provided in disagreement" event and sends it. extrair fills
 * the key, environment and observation from a positional array after the parent has read its own
 * fields. executar passes this same object to the injected service and returns the service's XML.
 * Any exception is logged and turned into the service's error-return XML, so the caller always
 * gets a string. Prototype scope gives each request its own instance and field values.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.prestdesacordo;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class PrestacaoDesacordoCteInfo extends ServiceInfo {

	private String chaveCte;
	private String observacao;
	private String ambiente;
	private String cnpj;
	/**
	 * Defaults to CTE, so the service type is set without any extraction step.
	 */
	private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.CTE;
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private CtePrestacaoDesacordoService service;

	public PrestacaoDesacordoCteInfo() {
	}

	@Override
	public void extrair(String[] data) {
		super.extrair(data);
		// Positions 6, 7 and 8 are read without a length check; an array of fewer than 9 elements
		// throws ArrayIndexOutOfBoundsException. cnpj is not filled here and stays null until
		// setCnpj is called.
		chaveCte = data[6];
		ambiente = data[7];
		observacao = data[8];
	}

	@Override
	public String executar() {
		try {
			String cancel = service.enviar(this);
			return cancel;
		} catch (Exception e) {
			logger.error("Erro ao enviar o evento de desacordo de Ct-e", e);
			// The error message is wrapped by the service and rendered as return XML, which takes
			// the place of a thrown exception.
			return service.gerarXmlRetorno(service.gerarRetornoComErro(e.getMessage()), this);
		}
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public String getChaveCte() {
		return chaveCte;
	}

	public void setChaveCte(String chaveCte) {
		this.chaveCte = chaveCte;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public DocfiscalEnums.TipoServico getServico() {
		return servico;
	}

	public void setServico(DocfiscalEnums.TipoServico servico) {
		this.servico = servico;
	}

	public String getDescricaoEvento() {
		return "Prestacao do Servico em Desacordo";
	}

	/**
	 * Always "1" for this event, whatever the request holds.
	 */
	public String getNumeroSequencia() {
		return "1";
	}

}
