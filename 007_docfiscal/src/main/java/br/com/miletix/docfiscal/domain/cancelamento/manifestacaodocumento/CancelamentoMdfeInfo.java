/*
 * Carries the data for one MDF-e cancellation request and runs it. `extrair` first lets the
 * superclass read its fields, then takes the access key and the justification from the split
 * input. `executar` packs these values, plus the inherited ones, into a Model and hands it to
 * `CancelamentoMdfeBs.cancel`, returning its result. The prototype scope gives each request its
 * own instance, so these fields are not shared.
 */
package br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento;

import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.domain.nfe.util.NfeUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class CancelamentoMdfeInfo extends ServiceInfo {

	private String chaveMdfe;
	private String justificativa;
	/**
	 * Defaults to the MDF-e service type.
	 */
	private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.MDFE;
	private String nomeArquivo;

	@Autowired
	private CancelamentoMdfeBs bs;

	@Override
	public void extrair(String[] dados) {
		super.extrair(dados);
		// Assumes the input has at least eight positions: index 6 is the key and index 7 the
		// justification.
		this.chaveMdfe = dados[6];
		this.justificativa = dados[7];
	}

	@Override
	public String executar() {
		Model params = Models.newModel();
		params.add("chave", chaveMdfe);
		params.add("filial", getCodigoFilial());
		params.add("motivo", StringUtilsCustom.removerAcentos(justificativa));
		// The state is worked out from the access key, not passed in separately.
		params.add("uf", NfeUtils.getTuf(chaveMdfe));
		params.add("servico", getServico());
		params.add("nomeArquivo", getNomeArquivo());
		params.add("versao", getVersaoComponente());
		params.add("usuario", getMatricula());
		// Copies the value already stored under `motivo`, so both keys hold the accent-free
		// justification.
		params.add("justificativa", params.getStr("motivo"));
		return bs.cancel(params);
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public DocfiscalEnums.TipoServico getServico() {
		return servico;
	}

	public void setServico(DocfiscalEnums.TipoServico servico) {
		this.servico = servico;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}

	public String getChaveMdfe() {
		return chaveMdfe;
	}

	public void setChaveMdfe(String chaveMdfe) {
		this.chaveMdfe = chaveMdfe;
	}

}
