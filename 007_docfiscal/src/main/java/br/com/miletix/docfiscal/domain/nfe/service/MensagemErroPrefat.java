/*
 * Fixed catalogue of error messages, each pairing a numeric code with an upper-case description.
 * Codes 1018 to 1033 report missing tables, and 1034 to 1047 report processing failures. Both
 * lookups stream over every constant and return the first match on code or description, wrapped in
 * an Optional that is empty when nothing matches.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import java.util.EnumSet;
import java.util.Optional;
import java.util.stream.Stream;

public enum MensagemErroPrefat {

	/**
	 * Codes must stay unique for getByCodigo to pick a definite constant, because with duplicates
	 * findFirst returns the one declared first.
	 */
	PCMOV_INEXISTENTE(1018,"TABELA PCMOV INEXISTENTE")
	,PCMOVCOMPLE_INEXISTENTE(1019, "TABELA PCMOVCOMPLE INEXISTENTE")
	,PCPREST_INEXISTENTE(1020, "TABELA PCPREST INEXISTENTE")
	,PCNFSAID_INEXISTENTE(1021, "TABELA PCNFSAID INEXISTENTE")
	,PCMOVROLO_INEXISTENTE(1022, "TABELA PCMOVROLO INEXISTENTE")
	,PCMOVESTCLI_INEXISTENTE(1023, "TABELA PCMOVESTCLI INEXISTENTE")
	,PCMOVSELO_INEXISTENTE(1024, "TABELA PCMOVSELO INEXISTENTE")
	,PCLANC_INEXISTENTE(1025, "TABELA PCLANC INEXISTENTE")

	,PCMOVPREFAT_INEXISTENTE(1026,"TABELA PCMOVPREFAT INEXISTENTE")
	,PCMOVCOMPLEPREFAT_INEXISTENTE(1027, "TABELA PCMOVCOMPLEPREFAT INEXISTENTE")
	,PCPRESTPREFAT_INEXISTENTE(1028, "TABELA PCPRESTPREFAT INEXISTENTE")
	,PCNFSAIDPREFAT_INEXISTENTE(1029, "TABELA PCNFSAIDPREFAT INEXISTENTE")
	,PCMOVROLOPREFAT_INEXISTENTE(1030, "TABELA PCMOVROLOPREFAT INEXISTENTE")
	,PCMOVESTCLIPREFAT_INEXISTENTE(1031, "TABELA PCMOVESTCLIPREFAT INEXISTENTE")
	,PCMOVSELOPREFAT_INEXISTENTE(1032, "TABELA PCMOVSELOPREFAT INEXISTENTE")
	,PCLANCPREFAT_INEXISTENTE(1033, "TABELA PCLANCPREFAT INEXISTENTE")


	,ERRO_PROCESSAR_PCNFSAID(1034,"ERRO AO PROCESSAR TABELA PCNFSAID")
	,SEM_DATA_APROVACAO(1035, "NÃO FOI POSSÍVEL OBTER A DATA DE APROVAÇÃO")
	,FALHA_PROCESSAMENTO_PCMOV(1036, "ERRO NO PROCESSAMENTO DAS TABELAS PCMOV E PCMOVCOMPLE")
	,FALHA_PROCESSAMENTO_PCNFBASE(1037, "ERRO NO PROCESSAMENTO DA TABELA PCNFBASE")
	,FALHA_PROCESSAMENTO_PCPREST(1038, "ERRO NO PROCESSAMENTO DA TABELA PCPREST")
	,FALHA_PROCESSAMENTO_PCMOVROLO(1039, "ERRO NO PROCESSAMENTO DA TABELA PCMOVROLO")
	,FALHA_PROCESSAMENTO_PCMOVESTCLI(1040, "ERRO NO PROCESSAMENTO DA TABELA PCMOVESTCLI")
	,FALHA_PROCESSAMENTO_PCMOVSELO(1041, "ERRO NO PROCESSAMENTO DA TABELA PCMOVSELO")
	,FALHA_PROCESSAMENTO_PCLANC(1042, "ERRO NO PROCESSAMENTO DA TABELA PCLANC")
	,ERRO_REPLICAR_TABELA_PCMOV(1043, "ERRO AO REPLICAR TABELA PCMOV")
	,FALHA_CONSOLIDACAO_FATURAMENTO(1044, "ERRO CONSOLIDAR DADOS NO SERVIÇO DO FATURAMENTO")
	,FALHA_PACKAGE_ESTOQUE(1045, "NÃO FOI POSSÍVEL EXECUTAR A PKG_ESTOQUE.VENDAS_SAIDA")
	,NOTA_INEXISTENTE(1046, "NOTA FISCAL NÃO FOI ENCONTRADA")
	,PLANO_DE_PAGAMENTO_NAO_ENCONTRADO(1047, "PLANO DE PAGAMENTO NÃO ENCONTRADO OU INATIVO")
	;

	private MensagemErroPrefat(int codigo, String descricao) {
		this.codigo = codigo;
		this.descricao = descricao;
	}

	/**
	 * Codes are stored as Integer, and getByCodigo widens them to long before comparing.
	 */
	private Integer codigo;
	private String descricao;

	public Integer getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	/**
	 * The argument must hold a value, since get() on an empty Optional throws
	 * NoSuchElementException. Matching is exact and case-sensitive: "nota fiscal não foi
	 * encontrada" finds nothing, while the upper-case text finds NOTA_INEXISTENTE.
	 */
	public static Optional<MensagemErroPrefat> getByDescricao(Optional<String> descricao) {
		return stream().filter(mensagemErroDocfiscal -> descricao.get().equals(mensagemErroDocfiscal.getDescricao())).findFirst();
	}

	/**
	 * The comparison is Long against Long, because Long.equals is false for an Integer.
	 * Optional.of(1046L) yields NOTA_INEXISTENTE, Optional.of(999L) yields an empty Optional, and
	 * an empty argument throws from get().
	 */
	public static Optional<MensagemErroPrefat> getByCodigo(Optional<Long> codigo) {
		return stream().filter(mensagemErroDocfiscal -> codigo.get().equals(mensagemErroDocfiscal.getCodigo().longValue())).findFirst();
	}

	/**
	 * EnumSet.allOf iterates in declaration order, and that order decides which constant findFirst
	 * reports.
	 */
	private static Stream<MensagemErroPrefat> stream() {
	   return EnumSet.allOf(MensagemErroPrefat.class).stream();
	}

}
