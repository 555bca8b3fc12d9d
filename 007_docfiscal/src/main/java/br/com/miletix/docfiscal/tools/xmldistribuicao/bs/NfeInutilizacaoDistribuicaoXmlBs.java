/*
 * Runs the NF-e number voiding (inutilização) step for invoices that still lack a distribution
 * XML. processar asks obterDistribuicaoProcessar for pending invoices within the configured number
 * of days. For each one, it looks up the matching voiding record through NfeBs, fills an
 * InutilizacaoNfeInfo through montarInutilizacaoNfe and passes it to
 * NfeInutilizacaoService.inutilizarNf. Any failure on one invoice is logged, and the loop moves on
 * to the next.
 */
package br.com.miletix.docfiscal.tools.xmldistribuicao.bs;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.StatusSefazUtils;
import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.configuracao.ConfiguracaoBs;
import br.com.miletix.docfiscal.domain.inutilizacao.RespostaInutilizacao;
import br.com.miletix.docfiscal.domain.inutilizacao.nfe.InutilizacaoNfeInfo;
import br.com.miletix.docfiscal.domain.inutilizacao.nfe.NfeInutilizacaoService;
import br.com.miletix.docfiscal.domain.nfe.bs.NfeBs;
import br.com.miletix.docfiscal.domain.nfe.util.DocfiscalEnums;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.docfiscal.utils.validator.ValidatorUtils;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NfeInutilizacaoDistribuicaoXmlBs extends BusinessService {

    @Autowired
    private ConfiguracaoBs configBs;
    @Autowired
    private NfeInutilizacaoService inutilizar;
    @Autowired
    private NfeBs nfeBs;
    

	private static final Logger logger = LoggerFactory.getLogger(NfeInutilizacaoDistribuicaoXmlBs.class);
	
    public ListModel obterDistribuicaoProcessar() {
	// Runs the SQL file against Oracle, with qtdeDias taken from ConfiguracaoBs as the day window
	// the query receives.
	return listOracle("consulta-falta-distribuicao-inutilizacao-nfe.sql", Models.newModel().add("qtdeDias", Long.valueOf(configBs.getQuantidadeDias())));
    }
    
    /**
     * Synchronized, so two calls on this bean never walk the pending list at the same time.
     */
    public synchronized void processar() {
    	logger.debug("Buscando notas fiscais em XML de distribuição gerada para inutilização");
	ListModel notas = obterDistribuicaoProcessar();
	logger.debug("Notas fiscais a processar distribuição: {}", notas.size());
	for (Model nota : notas) {
		try {
		Model notaConsultar = Models.newModel();
		notaConsultar.add("codFilial", nota.getStr("codigo"));
		notaConsultar.add("numNota", nota.getLong("numnota"));
		// Serie arrives as text. A null or non-numeric value throws NumberFormatException, which
		// is logged and only that record is skipped.
		notaConsultar.add("serie", Long.parseLong(nota.getStr("serie")));
		// The lookup is keyed by branch, number and the numeric series. A null result means no
		// voiding record exists, and that invoice is left as it is.
		Model notaInutilizada = nfeBs.obterNotaPcInutilizacaoNfe(notaConsultar);
		if (ValidatorUtils.isNotNull(notaInutilizada)) {
			String justificativa = notaInutilizada.getStr("justificativa");
			String numNotaInicial = String.valueOf(notaInutilizada.getLong("numnotainicial"));
			String numNotaFinal = String.valueOf(notaInutilizada.getLong("numnotafinal"));
			String ano = String.valueOf(notaInutilizada.getLong("ano"));
			Date dtHoraRecibo = notaInutilizada.getDate("dthoraprocessamento");
			// Only digits are kept, so a masked value such as 11.222.333/0001-81 becomes
			// 11222333000181.
			String cnpj = StringUtilsCustom.removeNonNumber(nota.getStr("cnpj"));
			// The series is sent as the raw text, while the lookup above used the parsed number. A
			// series of "001" is looked up as 1 but sent as "001".
			String serie = nota.getStr("serie");
			String filial = nota.getStr("codigo");
			TUf uf = TUf.fromValue(nota.getStr("uf"));
			DocfiscalEnums.TipoAmbiente tipoAmbiente = DocfiscalEnums.TipoAmbiente.obterPorSigla(nota.getStr("ambientenfe"));
			InutilizacaoNfeInfo inutilizacaoNfeInfo = new InutilizacaoNfeInfo();
			montarInutilizacaoNfe(justificativa, numNotaInicial, numNotaFinal, ano, cnpj, serie, uf, tipoAmbiente,
					filial, dtHoraRecibo, inutilizacaoNfeInfo);
			RespostaInutilizacao resposta = inutilizar.inutilizarNf(inutilizacaoNfeInfo, true);

			// Caso tudo que deu certo:
			if (StatusSefazUtils.numeracaoNfeInutilizada(String.valueOf(resposta.getStatus()))) {
				// Other return statuses are not logged here, so only a status that
				// StatusSefazUtils accepts as voided leaves a trace.
				logger.debug("Nota fiscal inutilizada. Dados: {}", nota);
			}
		}
		} catch (Exception e) {
			// The invoice model is logged together with the stack trace, and the loop goes on with
			// the next invoice.
			logger.error("Erro ao processar inutilização da nota. Dados: {}", nota, e);
		}
	}
	
    }

	private void montarInutilizacaoNfe(String justificativa, String numNotaInicial, String numNotaFinal, String ano,
			String cnpj, String serie, TUf uf, DocfiscalEnums.TipoAmbiente tipoAmbiente, String filial,
			Date dtHoraRecibo, InutilizacaoNfeInfo inutilizacaoNfeInfo) {
		// A new formatter is built on each call because SimpleDateFormat keeps internal state and
		// cannot be shared across threads. XXX prints the zone offset, such as -03:00.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
		inutilizacaoNfeInfo.setCnpj(cnpj);
		inutilizacaoNfeInfo.setSerie(serie);
		inutilizacaoNfeInfo.setUf(uf);
		inutilizacaoNfeInfo.setJustificativa(justificativa);
		inutilizacaoNfeInfo.setAno(ano);
		inutilizacaoNfeInfo.setNumInicial(numNotaInicial);
		inutilizacaoNfeInfo.setNumFinal(numNotaFinal);
		inutilizacaoNfeInfo.setAmbiente(tipoAmbiente.getCodigoStr());
		inutilizacaoNfeInfo.setCodigoFilial(filial);
		// A null processing date throws NullPointerException here, and processar's catch block
		// handles it.
		inutilizacaoNfeInfo.setDataHoraRecebimento(format.format(dtHoraRecibo));
	}
}
