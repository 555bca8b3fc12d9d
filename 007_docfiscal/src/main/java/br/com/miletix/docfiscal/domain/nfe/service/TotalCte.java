/*
 * Keeps process-wide, in-memory tallies of CT-e keys by outcome (approved, rejected, processed,
 * cancelled, plus Scan and Dpec variants), each held in its own static HashSet. Every adicionar
 * method funnels into adicionarCte, which normalizes the key with
 * StringUtilsCustom.removeNonNumber, removes it from all ten sets and then adds it to the target
 * one. As a result a key sits in at most one set, and the latest call for that key wins. The
 * getters report each set's size, so they count distinct keys, not calls. Nothing in this class
 * ever resets the sets.
 */
package br.com.miletix.docfiscal.domain.nfe.service;

import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;

import java.util.HashSet;

public class TotalCte {

    /**
     * These sets hold normalized keys, and a key appears in at most one of the ten because every
     * insertion first clears it from all of them.
     */
    private static HashSet<String> totalCteAprovadas = new HashSet<>();
    private static HashSet<String> totalCteReprovadas = new HashSet<>();
    private static HashSet<String> totalCteProcessadas = new HashSet<>();
    private static HashSet<String> totalCteCanceladas = new HashSet<>();

    private static HashSet<String> totalCteAprovadasScan = new HashSet<>();
    private static HashSet<String> totalCteReprovadasScan = new HashSet<>();
    private static HashSet<String> totalCteProcessadasScan = new HashSet<>();

    private static HashSet<String> totalCteAprovadasDpec = new HashSet<>();
    private static HashSet<String> totalCteReprovadasDpec = new HashSet<>();
    private static HashSet<String> totalCteProcessadasDpec = new HashSet<>();

    /**
     * Normalizing before removal makes keys that differ only in what removeNonNumber strips map to
     * the same entry. Adding the same key to the approved set twice leaves its size at 1.
     * Approving and then rejecting a key moves it, leaving approved at 0 and rejected at 1.
     */
    private static void adicionarCte(String chaveCte, HashSet<String> lista) {
        chaveCte = StringUtilsCustom.removeNonNumber(chaveCte);
        removerCteListas(chaveCte);
        lista.add(chaveCte);
    }

    public static void adicionarCteAprovada(String chaveCte) {
        adicionarCte(chaveCte, totalCteAprovadas);
    }

    public static void adicionarCteReprovada(String chaveCte) {
        adicionarCte(chaveCte, totalCteReprovadas);
    }

    public static void adicionarCteProcessada(String chaveCte) {
        adicionarCte(chaveCte, totalCteProcessadas);
    }

    public static void adicionarCteCancelada(String chaveCte) {
        adicionarCte(chaveCte, totalCteCanceladas);
    }

    public static void adicionarCteAprovadaDpec(String chaveCte) {
        adicionarCte(chaveCte, totalCteAprovadasDpec);
    }

    public static void adicionarCteReprovadaDpec(String chaveCte) {
        adicionarCte(chaveCte, totalCteReprovadasDpec);
    }

    public static void adicionarCteProcessadaDpec(String chaveCte) {
        adicionarCte(chaveCte, totalCteProcessadasDpec);
    }

    public static void adicionarCteAprovadaScan(String chaveCte) {
        adicionarCte(chaveCte, totalCteAprovadasScan);
    }

    public static void adicionarCteReprovadaScan(String chaveCte) {
        adicionarCte(chaveCte, totalCteReprovadasScan);
    }

    public static void adicionarCteProcessadaScan(String chaveCte) {
        adicionarCte(chaveCte, totalCteProcessadasScan);
    }

    /**
     * Public callers must pass an already normalized key, because this method removes the string
     * exactly as given and does not call removeNonNumber itself.
     */
    public static void removerCteListas(String chaveCte) {
        totalCteAprovadas.remove(chaveCte);
        totalCteReprovadas.remove(chaveCte);
        totalCteProcessadas.remove(chaveCte);
        totalCteCanceladas.remove(chaveCte);

        totalCteAprovadasScan.remove(chaveCte);
        totalCteReprovadasScan.remove(chaveCte);
        totalCteProcessadasScan.remove(chaveCte);

        totalCteAprovadasDpec.remove(chaveCte);
        totalCteReprovadasDpec.remove(chaveCte);
        totalCteProcessadasDpec.remove(chaveCte);
    }

    /**
     * Each getter returns the current size of one set, boxed as an Integer, and a set that was
     * never filled reports 0.
     */
    public static Integer getTotalCteAprovadas() {
        return totalCteAprovadas.size();
    }

    public static Integer getTotalCteReprovadas() {
        return totalCteReprovadas.size();
    }

    public static Integer getTotalCteProcessadas() {
        return totalCteProcessadas.size();
    }

    public static Integer getTotalCteCanceladas() {
        return totalCteCanceladas.size();
    }

    public static Integer getTotalCteAprovadasScan() {
        return totalCteAprovadasScan.size();
    }

    public static Integer getTotalCteProcessadasScan() {
        return totalCteProcessadasScan.size();
    }

    public static Integer getTotalCteAprovadasDpec() {
        return totalCteAprovadasDpec.size();
    }

    public static Integer getTotalCteReprovadasDpec() {
        return totalCteReprovadasDpec.size();
    }

    public static Integer getTotalCteProcessadasDpec() {
        return totalCteProcessadasDpec.size();
    }
    
    public static Integer getTotalCteReprovadasScan() {
        return totalCteReprovadasScan.size();
    }    
}
