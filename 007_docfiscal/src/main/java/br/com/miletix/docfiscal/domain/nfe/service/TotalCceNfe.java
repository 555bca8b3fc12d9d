/*
 * Keeps static counts of approved and rejected NF-e keys, shared by all callers. Each key is
 * reduced to digits and removed from both sets before being added to one, so "35-01" and "3501"
 * count once, under the latest status.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import java.util.HashSet;

public class TotalCceNfe {
	
	private static HashSet<String> totalNotaAprovadas = new HashSet<String>();
	private static HashSet<String> totalNotaReprovadas = new HashSet<String>();	
	

	private static void adicionarNota(String chaveNota, HashSet<String> list) {
		chaveNota = StringUtilsCustom.removeNonNumber(chaveNota);
		removerNotaListas(chaveNota);
		list.add(chaveNota);
	}

	public static void adicionarNotaAprovada(String chaveNota) {
		adicionarNota(chaveNota, totalNotaAprovadas);
	}
	
	public static void adicionarNotaReprovada(String chaveNota) {
		adicionarNota(chaveNota, totalNotaReprovadas);
	}

	public static Integer getTotalNotaAprovadas() {
		return totalNotaAprovadas.size();
	}
	
	public static Integer getTotalNotaReprovadas() {
		return totalNotaReprovadas.size();
	}
	
	/**
	 * Does not strip non-digits itself, so it matches only keys already given in digit-only form.
	 */
	public static void removerNotaListas(String chaveNota) {
		totalNotaAprovadas.remove(chaveNota);
		totalNotaReprovadas.remove(chaveNota);
	}
}
