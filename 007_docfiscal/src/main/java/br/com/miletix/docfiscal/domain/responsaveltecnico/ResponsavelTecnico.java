package br.com.miletix.docfiscal.domain.responsaveltecnico;

/**
 * Dados do responsável técnico pelo sistema emissor (grupo infRespTec das NF-e e MDF-e). Os
 * valores são de exemplo; o CSRT (identificador e hash) é opcional e fica vazio enquanto não houver
 * um fornecido pela SEFAZ.
 */
public enum ResponsavelTecnico {

	CNPJ("11.444.777/0001-61"),
	XCONTATO("Responsavel Tecnico"),
	EMAIL("responsavel.tecnico@empresa.example"),
	TELEFONE("(11) 4000-0000"),
	IDCSRT(""),
	HASHCSRT("");

	private final String descricao;

	ResponsavelTecnico(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}
}
