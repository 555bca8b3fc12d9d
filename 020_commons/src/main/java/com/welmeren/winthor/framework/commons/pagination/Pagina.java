package com.welmeren.winthor.framework.commons.pagination;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;

/**
 * Implementação para objetos de resultado paginados.
 * <p>
 * Para recuperar o valor do cursor atual, use o método
 * {@link #getStart()}.
 * <p>
 * O propósito desta subclasse é redefinir os métodos para recuperação das
 * propriedades de navegação de página sob uma faixa de valores de paginação.
 * São eles:
 * <ul>
 * <li>{@link #getSize()}: tamanho da página;
 * <li>{@link #getPage()}: número da página atual;
 * <li>{@link #getTotalElements()}: número total de elementos da lista de dados;
 * <li>{@link #getStart()}: índice do cursor atual da lista.
 * </ul>
 */
public class Pagina<T> extends PageImpl<T> {

	private static final long serialVersionUID = -6405936942759448574L;
	private long start;

	public Pagina(List<T> content, Pageable pageable, long total, long start) {
		super(content, pageable, total);
		this.start = start;
	}

	@ApiModelProperty("Índice de início do primeiro objeto")
	public long getStart() {
		return start;
	}

	/**
	 * Retorna o número total de todos os objetos contidos dentro da pesquisa
	 * originada.
	 * <p>
	 * Este número <b>não é o total de objetos</b> da parcial desta página
	 * 
	 */
	@ApiModelProperty("Total de elementos existentes")
	@Override
	public long getTotalElements() {
		return super.getTotalElements();
	}

	@ApiModelProperty("Retorna o número da página. Inicia com Zero")
	public int getPage() {
		return super.getNumber();
	}

	@ApiModelProperty("Retorna o tamanho da página")
	@Override
	public int getSize() {
		return super.getSize();
	}
}
