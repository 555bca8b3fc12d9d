package br.com.miletix.autenticador.frontoffice.domain.aplicativodll;

import br.com.miletix.autenticador.domain.model.Aplicativo;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.hash.HashUtils;
import br.com.miletix.autenticador.frontoffice.domain.atualizacao.AtualizacaoRepository;
import br.com.miletix.pcf.basic.utils.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Compares the production application with the local DLL copy and flags the local record valid or
 * invalid.
 */
@Service
public class VerificacaoBs extends BusinessService implements VerificacaoRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(VerificacaoBs.class);
	private static final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
	
	@Autowired
	private AtualizacaoRepository atualizacaoRepository;
	@Autowired
	private AplicativoDllRepository aplicativoDllRepository;

	@Override
	public void verificar() {
		//Aplicativo do Banco de dados do Winthor. => para só validar
		Aplicativo aplicativoWinthor = obterAplicativoWinthor();
		//Aplicativo q ta no banco da máquina local.
		AplicativoDll aplicativoLocal = aplicativoDllRepository.obter();
		//gera hash baseado no banco do winthor.
		final String atual = calcularHashBinario(aplicativoWinthor.getVersao().intValue(), aplicativoWinthor.getDescricao(), sdf.format(aplicativoWinthor.getData()), aplicativoWinthor.getAplicativo());
		//gera hash baseado no banco local.
		final String local = calcularHashBinario(aplicativoLocal);
		// The binary hash computed on each side must match the other side and both stored hashes,
		// hashbin and codHash. Any mismatch counts as failure.
		if (atual.equals(local) && local.equals(aplicativoLocal.getHashbin()) && local.equals(aplicativoWinthor.getCodHash()) && atual.equals(aplicativoWinthor.getCodHash())) {
			LOGGER.debug("Atualização DLL > Verificacao - Sucesso");
			aplicativoDllRepository.atualizarStatus(Boolean.TRUE);
		} else {
			LOGGER.debug("Atualização DLL > Verificacao - FALHA");
			aplicativoDllRepository.atualizarStatus(Boolean.FALSE);
			try {
				// On failure, production PCAplicativo is rewritten from the local copy, with id 0
				// and version and checksum converted from their stored text.
				atualizacaoRepository.atualizarPcAplicativo(new Aplicativo(0, aplicativoLocal.getData(), aplicativoLocal.getDescricao(), aplicativoLocal.getHashbin(), aplicativoLocal.getBinario(), NumberUtils.toInt(aplicativoLocal.getDll()), NumberUtils.toLong(aplicativoLocal.getChecksum()), "", true), DataBaseType.prod);
			} catch (Exception e) {
				// Only logged. The local status has already been set to false.
				LOGGER.error("Atualização DLL > VERIFICACAO -  Não foi possivel atualizar PCAplicativo.", e.getMessage());
			}
		}
	}

	private Aplicativo obterAplicativoWinthor() {
		return atualizacaoRepository.obterAplicativoLocal(DataBaseType.prod, "CERTIFICADOR");
	}

	/**
	 * The local dll must be the plain numeric version, as obter() returns it. Dates use the same
	 * dd/MM/yyyy format on both sides so the hashes are comparable.
	 */
	private String calcularHashBinario(AplicativoDll app) {
		final int versao = Integer.parseInt(app.getDll());
		final String dataFormatada = sdf.format(app.getData());
		return calcularHashBinario(versao, app.getDescricao(), dataFormatada, app.getBinario());
	}

	private String calcularHashBinario(int versao, String descricao, String data, byte[] bin) {
		// The binary is hashed as Base64 text, e.g. bytes {1, 2, 3} become "AQID".
		final String codFile = Base64.getEncoder().encodeToString(bin);
		final String hashFinal = HashUtils.getHashAplicativo(data, descricao, versao, codFile);
		return hashFinal;
	}
}
