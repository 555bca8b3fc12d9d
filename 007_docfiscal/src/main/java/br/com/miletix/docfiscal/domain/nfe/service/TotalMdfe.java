/*
 * Tracks MDF-e keys by outcome in ten static HashSets (approved, rejected, processed, cancelled,
 * and Scan and Dpec variants) that are shared across the whole process. All adicionar methods go
 * through adicionarMdfe, which clears the key from every set before adding it to the chosen one,
 * so each key is counted under only its most recent outcome. Unlike the CT-e and NF-e counters,
 * this class stores keys exactly as passed, with no stripping of characters. The getters expose
 * set sizes, which count distinct keys.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import java.util.HashSet;

public class TotalMdfe {

    /**
     * Together these sets split the keys seen so far, so a key is in at most one of them at any
     * time.
     */
    private static HashSet<String> totalMdfeAprovadas = new HashSet<>();
    private static HashSet<String> totalMdfeReprovadas = new HashSet<>();
    private static HashSet<String> totalMdfeProcessadas = new HashSet<>();
    private static HashSet<String> totalMdfeCanceladas = new HashSet<>();

    private static HashSet<String> totalMdfeAprovadasScan = new HashSet<>();
    private static HashSet<String> totalMdfeReprovadasScan = new HashSet<>();
    private static HashSet<String> totalMdfeProcessadasScan = new HashSet<>();

    private static HashSet<String> totalMdfeAprovadasDpec = new HashSet<>();
    private static HashSet<String> totalMdfeReprovadasDpec = new HashSet<>();
    private static HashSet<String> totalMdfeProcessadasDpec = new HashSet<>();

    /**
     * The order matters, because removing first and then adding is what moves a key between
     * outcomes. For example, approving key K and then cancelling it leaves approved at 0 and
     * cancelled at 1, and repeating a call changes nothing. Because the key is not normalized, two
     * spellings of the same key count as separate entries, and a null key is stored as a single
     * null element since HashSet allows it.
     */
    private static void adicionarMdfe(String chaveMdfe, HashSet<String> lista) {        
        removerMdfeListas(chaveMdfe);
        lista.add(chaveMdfe);
    }

    public static void adicionarMdfeAprovada(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeAprovadas);
    }

    public static void adicionarMdfeReprovada(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeReprovadas);
    }

    public static void adicionarMdfeProcessada(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeProcessadas);
    }

    public static void adicionarMdfeCancelada(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeCanceladas);
    }

    public static void adicionarMdfeAprovadaDpec(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeAprovadasDpec);
    }

    public static void adicionarMdfeReprovadaDpec(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeReprovadasDpec);
    }

    public static void adicionarMdfeProcessadaDpec(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeProcessadasDpec);
    }

    public static void adicionarMdfeAprovadaScan(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeAprovadasScan);
    }

    public static void adicionarMdfeReprovadaScan(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeReprovadasScan);
    }

    public static void adicionarMdfeProcessadaScan(String chaveMdfe) {
        adicionarMdfe(chaveMdfe, totalMdfeProcessadasScan);
    }

    public static void removerMdfeListas(String chaveMdfe) {
        totalMdfeAprovadas.remove(chaveMdfe);
        totalMdfeReprovadas.remove(chaveMdfe);
        totalMdfeProcessadas.remove(chaveMdfe);
        totalMdfeCanceladas.remove(chaveMdfe);

        totalMdfeAprovadasScan.remove(chaveMdfe);
        totalMdfeReprovadasScan.remove(chaveMdfe);
        totalMdfeProcessadasScan.remove(chaveMdfe);

        totalMdfeAprovadasDpec.remove(chaveMdfe);
        totalMdfeReprovadasDpec.remove(chaveMdfe);
        totalMdfeProcessadasDpec.remove(chaveMdfe);
    }

    /**
     * Returns the number of distinct keys currently approved, and the other getters follow the
     * same pattern for their own set.
     */
    public static Integer getTotalMdfeAprovadas() {
        return totalMdfeAprovadas.size();
    }

    public static Integer getTotalMdfeReprovadas() {
        return totalMdfeReprovadas.size();
    }

    public static Integer getTotalMdfeProcessadas() {
        return totalMdfeProcessadas.size();
    }

    public static Integer getTotalMdfeCanceladas() {
        return totalMdfeCanceladas.size();
    }

    public static Integer getTotalMdfeAprovadasScan() {
        return totalMdfeAprovadasScan.size();
    }

    public static Integer getTotalMdfeProcessadasScan() {
        return totalMdfeProcessadasScan.size();
    }

    public static Integer getTotalMdfeAprovadasDpec() {
        return totalMdfeAprovadasDpec.size();
    }

    public static Integer getTotalMdfeReprovadasDpec() {
        return totalMdfeReprovadasDpec.size();
    }

    public static Integer getTotalMdfeProcessadasDpec() {
        return totalMdfeProcessadasDpec.size();
    }
    
    public static Integer getTotalMdfeReprovadasScan() {
        return totalMdfeReprovadasScan.size();
    }    
}
