package br.com.miletix.autenticador.frontoffice.domain.aplicativodll;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.framework.core.datasource.BusinessService;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseProxyRouter;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.shared.utils.EncriptadorAutFiscal;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Keeps exactly one DLL record in the config database. Every write clears the table first and then
 * inserts.
 */
@Service
public class AplicativoDllBs extends BusinessService implements AplicativoDllRepository {

	private static final Logger LOGGER = LoggerFactory.getLogger(AplicativoDllBs.class);
			
	@Override
	public AplicativoDll inserir(Cliente cliente) {
		// Only the "CERTIFICADOR" application with binary content is stored. Any other input gets
		// an empty record, never null.
		if ( !ValidatorUtils.notNull(cliente) || !ValidatorUtils.notNull(cliente.getAplicativo()) || !ValidatorUtils.notNull(cliente.getAplicativo().getAplicativo()) || !"CERTIFICADOR".equalsIgnoreCase(cliente.getAplicativo().getDescricao())) {
			return new AplicativoDll();
		}
		// Routing must point at the config database before any execute or query runs.
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		try {
			final String encryptVersion = EncriptadorAutFiscal.encryptAES(cliente.getAplicativo().getVersao().toString());
			final String hash = EncriptadorAutFiscal.aplicativoHashAutenticador(cliente.getCodigoCliente(), cliente.getIdDbOracle(), cliente.getAplicativo().getVersao(), Boolean.TRUE);
			
			AplicativoDll dll = new AplicativoDll();
			// The client code must be numeric, or parseInt throws and an empty record is returned.
			dll.setCodCli(Integer.parseInt(cliente.getCodigoCliente()));
			dll.setIdOracle(cliente.getIdDbOracle());
			dll.setDll(encryptVersion);
			dll.setDescricao(cliente.getAplicativo().getDescricao());
			dll.setHash(hash);
			dll.setChecksum(String.valueOf(cliente.getAplicativo().getChecksum()));
			dll.setData(cliente.getAplicativo().getData());
			dll.setBinario(cliente.getAplicativo().getAplicativo());
			dll.setHashbin(cliente.getAplicativo().getCodHash());
			dll.setStatus(Boolean.TRUE);

			// Clearing first leaves a single row, so obter() reads back exactly this insert.
			this.limpar();
			this.execute("inserir-aplicativo-dll.sql", this.params(dll));
			return this.obter();
		} catch (Exception e) {
			LOGGER.error("Problema ao salvar os dados de DLL.", e);
		}
		// Failures are logged, not thrown, and the caller gets an empty record.
		return new AplicativoDll();
	}

	@Override
	public AplicativoDll obter() {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		AplicativoDll app = this.query("listar-aplicativo-dll.sql", AplicativoDllMapper.criar());
		if (ValidatorUtils.notNull(app)) {
			// dll is decrypted on read. Callers such as atualizarStatus and VerificacaoBs parse it
			// as an integer.
			app.setDll(EncriptadorAutFiscal.decryptAES(app.getDll()));
		} else {
			// No row found gives an empty record, never null.
			app = new AplicativoDll();
		}
		return app;
	}

	@Override
	public void atualizarStatus(boolean status) {
		DataBaseProxyRouter.setDataBaseType(DataBaseType.config);
		AplicativoDll app = obter();
		try {
			this.limpar();
			// The hash includes the new status, so it is recomputed. dll here is the plain version
			// from obter(), so it is re-encrypted before writing.
			final String hash = EncriptadorAutFiscal.aplicativoHashAutenticador(String.valueOf(app.getCodCli()), app.getIdOracle(), Integer.parseInt(app.getDll()), status);
			final String encryptVersion = EncriptadorAutFiscal.encryptAES(app.getDll());
			app.setStatus(status);
			app.setHash(hash);
			app.setDll(encryptVersion);
			// Reuses the insert script. Because the table was just cleared, this replaces the
			// single row.
			this.execute("inserir-aplicativo-dll.sql", this.params(app));
		} catch (Exception e) {
			LOGGER.error("ERRO ao atualizar os dados de DLL.", e);
		}
	}

	/**
	 * Key names are the named parameters bound by the SQL scripts.
	 */
	private Map<String, Object> params(AplicativoDll dll) {
		final Map<String, Object> params = new HashMap<>(0);
		params.put("codcli", dll.getCodCli());
		params.put("idoracle", dll.getIdOracle());
		params.put("dll", dll.getDll());
		params.put("descricao", dll.getDescricao());
		params.put("hash", dll.getHash());
		params.put("checksum", dll.getChecksum());
		params.put("data", dll.getData());
		params.put("binario", dll.getBinario());
		params.put("hashbin", dll.getHashbin());
		params.put("status", dll.getStatus());
		return params;
	}

	private boolean limpar() {
		return this.execute("limpar-aplicativo-dll.sql");
	}
}
