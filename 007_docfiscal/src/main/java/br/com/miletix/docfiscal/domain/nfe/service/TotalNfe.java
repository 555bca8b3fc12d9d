/*
 * Counts NF-e keys per processing outcome in ten static HashSets that live for the whole process:
 * approved, rejected, processed and cancelled, plus approved, rejected and processed for both Scan
 * and Dpec. Each public adicionar method delegates to adicionarNota, which normalizes the key with
 * StringUtilsCustom.removeNonNumber, removes it from all sets and adds it to one set. This way the
 * latest outcome reported for a key replaces any earlier one. The getters return set sizes, so a
 * key reported many times counts once.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import java.util.HashSet;

public class TotalNfe {
    
    /**
     * adicionarNota keeps this rule: a given normalized key is present in no more than one of
     * these sets.
     */
    private static HashSet<String> totalNotaAprovadas = new HashSet<>();
    private static HashSet<String> totalNotaReprovadas = new HashSet<>();
    private static HashSet<String> totalNotaProcessadas = new HashSet<>();
    private static HashSet<String> totalNotaCanceladas = new HashSet<>();

    private static HashSet<String> totalNotaAprovadasScan = new HashSet<>();
    private static HashSet<String> totalNotaReprovadasScan = new HashSet<>();
    private static HashSet<String> totalNotaProcessadasScan = new HashSet<>();

    private static HashSet<String> totalNotaAprovadasDpec = new HashSet<>();
    private static HashSet<String> totalNotaReprovadasDpec = new HashSet<>();
    private static HashSet<String> totalNotaProcessadasDpec = new HashSet<>();

    /**
     * Normalizing before removerNotaListas ensures that removal and insertion use the same string.
     * For example, rejecting a key already in totalNotaAprovadas makes that set one smaller and
     * totalNotaReprovadas one larger, while the sum over all sets stays equal to the number of
     * distinct keys.
     */
    private static void adicionarNota(String chaveNota, HashSet<String> lista) {
        chaveNota = StringUtilsCustom.removeNonNumber(chaveNota);        
        removerNotaListas(chaveNota);
        lista.add(chaveNota);
    }

    public static void adicionarNotaAprovada(String chaveNota) {
        adicionarNota(chaveNota, totalNotaAprovadas);
    }

    public static void adicionarNotaReprovada(String chaveNota) {
        adicionarNota(chaveNota, totalNotaReprovadas);
    }

    public static void adicionarNotaProcessada(String chaveNota) {
        adicionarNota(chaveNota, totalNotaProcessadas);
    }

    public static void adicionarNotaCancelada(String chaveNota) {
        adicionarNota(chaveNota, totalNotaCanceladas);
    }

    public static void adicionarNotaAprovadaDpec(String chaveNota) {
        adicionarNota(chaveNota, totalNotaAprovadasDpec);
    }

    public static void adicionarNotaReprovadaDpec(String chaveNota) {
        adicionarNota(chaveNota, totalNotaReprovadasDpec);
    }

    public static void adicionarNotaProcessadaDpec(String chaveNota) {
        adicionarNota(chaveNota, totalNotaProcessadasDpec);
    }

    public static void adicionarNotaAprovadaScan(String chaveNota) {
        adicionarNota(chaveNota, totalNotaAprovadasScan);
    }

    public static void adicionarNotaReprovadaScan(String chaveNota) {
        adicionarNota(chaveNota, totalNotaReprovadasScan);
    }

    public static void adicionarNotaProcessadaScan(String chaveNota) {
        adicionarNota(chaveNota, totalNotaProcessadasScan);
    }

    /**
     * Removes the key as given, without normalizing it, so external callers must supply the same
     * normalized form stored in the sets or nothing is removed.
     */
    public static void removerNotaListas(String chaveNota) {
        totalNotaAprovadas.remove(chaveNota);
        totalNotaReprovadas.remove(chaveNota);
        totalNotaProcessadas.remove(chaveNota);
        totalNotaCanceladas.remove(chaveNota);

        totalNotaAprovadasScan.remove(chaveNota);
        totalNotaReprovadasScan.remove(chaveNota);
        totalNotaProcessadasScan.remove(chaveNota);

        totalNotaAprovadasDpec.remove(chaveNota);
        totalNotaReprovadasDpec.remove(chaveNota);
        totalNotaProcessadasDpec.remove(chaveNota);
    }

    /**
     * Gives the size of the approved set at the moment of the call, which starts at 0.
     */
    public static Integer getTotalNotaAprovadas() {
        return totalNotaAprovadas.size();
    }

    public static Integer getTotalNotaReprovadas() {
        return totalNotaReprovadas.size();
    }

    public static Integer getTotalNotaProcessadas() {
        return totalNotaProcessadas.size();
    }

    public static Integer getTotalNotaCanceladas() {
        return totalNotaCanceladas.size();
    }

    public static Integer getTotalNotaAprovadasScan() {
        return totalNotaAprovadasScan.size();
    }

    public static Integer getTotalNotaProcessadasScan() {
        return totalNotaProcessadasScan.size();
    }

    public static Integer getTotalNotaAprovadasDpec() {
        return totalNotaAprovadasDpec.size();
    }

    public static Integer getTotalNotaReprovadasDpec() {
        return totalNotaReprovadasDpec.size();
    }

    public static Integer getTotalNotaProcessadasDpec() {
        return totalNotaProcessadasDpec.size();
    }
    
    public static Integer getTotalNotaReprovadasScan() {
        return totalNotaReprovadasScan.size();
    }

}
