/*
 * Holds one CT-e request to void (inutilizar) a range of document numbers. extrair fills it from a
 * positional string array, and executar then hands the whole object to the injected
 * CteInutilizacaoService, so extrair must run first. Prototype scope gives each container lookup a
 * new instance, so request fields are not shared between requests. Exceptions thrown by the
 * service are turned into an XML error reply instead of being passed to the caller.
 */
package br.com.miletix.docfiscal.domain.inutilizacao.cte;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nfe.service.ServiceInfo;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class InutilizacaoCteInfo extends ServiceInfo {

	private String cnpj;
	private String serie;
	private TUf uf;
	private String justificativa;
	private String ano;
	private String numInicial;
	private String numFinal;
	private String ambiente;
	private String movimentacao;
	/**
	 * Starts as CTE, and extrair does not change it; only the setter replaces it.
	 */
	private DocfiscalEnums.TipoServico servico = DocfiscalEnums.TipoServico.CTE;
	private String nomeArquivo;

	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	private CteInutilizacaoService service;

	@Override
	public void extrair(String[] data) {

		// Fields are read by fixed position from index 6 through 13. An array shorter than 14
		// elements throws ArrayIndexOutOfBoundsException, and the fields read before the failing
		// index stay set. This method does not read indexes below 6.
		this.cnpj = StringUtilsCustom.removeNonNumber(data[6]);
		this.serie = data[7];
		this.uf = TUf.fromValue(data[8]);
		this.justificativa = data[9];
		this.ano = data[10];
		this.numInicial = data[11];
		this.numFinal = data[12];
		this.ambiente = data[13];

		// The movimentacao column is optional. For a 14-element array, index 14 does not exist, so
		// the value falls back to "S". This method does not read any element after index 14.
		if (data.length > 14) {
			this.movimentacao = data[14];
		} else {
			this.movimentacao = "S";
		}
		// The parent's extraction runs last, after this class's own fields are filled.
		super.extrair(data);
	}

	/**
	 * The service reads its input from this object's getters. If inutilizar throws an Exception,
	 * its message goes through gerarRetornoComErro and then gerarXmlRetorno, and that XML is
	 * returned, so such failures do not reach the caller.
	 */
	@Override
	public String executar() {

		String cancel = null;

		try {
			cancel = service.inutilizar(this);
			// A successful reply is logged at warn level as well as returned.
			logger.warn(cancel);
		} catch (Exception e) {
			logger.warn("", e);
			cancel = service.gerarXmlRetorno(service.gerarRetornoComErro(e.getMessage()));
		}
		return cancel;
	}

	public DocfiscalEnums.TipoServico getServico() {
		return servico;
	}

	public void setServico(DocfiscalEnums.TipoServico servico) {
		this.servico = servico;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public TUf getUf() {
		return uf;
	}

	public void setUf(TUf uf) {
		this.uf = uf;
	}

	public String getJustificativa() {
		return justificativa;
	}

	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}

	public String getAno() {
		return ano;
	}

	public void setAno(String ano) {
		this.ano = ano;
	}

	public String getNumInicial() {
		return numInicial;
	}

	public void setNumInicial(String numInicial) {
		this.numInicial = numInicial;
	}

	public String getNumFinal() {
		return numFinal;
	}

	public void setNumFinal(String numFinal) {
		this.numFinal = numFinal;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	public String getMovimentacao() {
		return movimentacao;
	}

	public void setMovimentacao(String movimentacao) {
		this.movimentacao = movimentacao;
	}

	public String getNomeArquivo() {
		return nomeArquivo;
	}

	public void setNomeArquivo(String nomeArquivo) {
		this.nomeArquivo = nomeArquivo;
	}
}
