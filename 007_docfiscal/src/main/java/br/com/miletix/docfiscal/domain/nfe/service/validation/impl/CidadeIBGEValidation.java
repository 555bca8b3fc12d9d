package br.com.miletix.docfiscal.domain.nfe.service.validation.impl;

import br.com.miletix.docfiscal.basic.TUf;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Código IBGE de município (7 dígitos): os dois primeiros são o código da UF e o último é o dígito
 * verificador (módulo 10, pesos 1 e 2 nos seis primeiros dígitos). O exterior usa 9999999.
 */
public class CidadeIBGEValidation {

	public enum TipoRetornoValidacaoCidade {
		VALIDO, SIGLA_UF_INVALIDO, CODIGO_CIDADE_INVALIDO, CIDADE_NAO_PERTENCE_ESTADO, CODIGO_IBGE_INVALIDO
	}

	public static final long CODIGO_EXTERIOR = 9999999L;

	/**
	 * Municípios cujo código oficial não segue o dígito verificador, aceitos pelos leiautes.
	 */
	private static final Set<Long> EXCECOES_DV = new HashSet<>(Arrays.asList(2201919L, 2202251L, 2201988L,
			2611533L, 3117836L, 3152131L, 4305871L, 5203939L, 5203962L));

	private CidadeIBGEValidation() {
	}

	public static TipoRetornoValidacaoCidade codigoCidadeIBGEIsValid(long codigo, TUf uf) {
		if (uf == TUf.EX) {
			return codigo == CODIGO_EXTERIOR ? TipoRetornoValidacaoCidade.VALIDO
					: TipoRetornoValidacaoCidade.CODIGO_CIDADE_INVALIDO;
		}
		if (uf == null || uf.getIbgeCode() == null || uf.getIbgeCode() < 11 || uf.getIbgeCode() > 53) {
			return TipoRetornoValidacaoCidade.SIGLA_UF_INVALIDO;
		}
		if (codigo < 1000000L || codigo > 9999999L) {
			return TipoRetornoValidacaoCidade.CODIGO_CIDADE_INVALIDO;
		}
		if (codigo / 100000L != uf.getIbgeCode()) {
			return TipoRetornoValidacaoCidade.CIDADE_NAO_PERTENCE_ESTADO;
		}
		if (!EXCECOES_DV.contains(codigo) && digitoVerificador(codigo / 10) != codigo % 10) {
			return TipoRetornoValidacaoCidade.CODIGO_IBGE_INVALIDO;
		}
		return TipoRetornoValidacaoCidade.VALIDO;
	}

	/**
	 * Dígito verificador dos seis primeiros dígitos: pesos 1,2,1,2,1,2 da esquerda para a direita,
	 * somando os algarismos de cada produto.
	 */
	static long digitoVerificador(long seisDigitos) {
		String s = String.format("%06d", seisDigitos);
		int soma = 0;
		for (int i = 0; i < 6; i++) {
			int produto = (s.charAt(i) - '0') * (i % 2 == 0 ? 1 : 2);
			soma += produto / 10 + produto % 10;
		}
		return (10 - soma % 10) % 10;
	}
}
