/*
 * Holds, for each constant, a numeric option code and a table that maps a two-character major
 * version key to an array of full dotted version strings. obterVersao takes a caller's version
 * string and reads its first two characters and the characters at zero-based positions 3 and 4. It
 * then scans every constant for one whose option code equals the given number and whose table,
 * under that major key, holds an entry with the same two characters at positions 3 and 4. It
 * returns that stored entry, or null when nothing matches.
 */
package br.com.miletix.docfiscal.domain.compatibilidade;

import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

/**
 * Declaration order matters for lookups. obterVersao walks values() in this order, so if two
 * constants carried the same option code, the earlier one would answer first.
 */
public enum VersoesPCINFTAB {

    PCCARTACORRECAOC(92, Models.newModel()
            .add("29", new String[]{"29.00.259.002", "29.06.33.002"})
            .add("30", new String[]{"30.00.02.003", "30.01.00.006", "30.02.00.000"})),

    PCFILIAL(341, Models.newModel()
            .add("28", new String[]{"28.00.00.00", "28.07.181.003"})
            .add("29", new String[]{"29.00.121.003", "29.03.08.003", "29.04.00.076", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /**
     * The same entries appear in PCMANIFDESTINATARIOLOG and PCRETCONSMANIFDEST, so an edit meant
     * for all three has to be repeated in each constant.
     */
    PCMANIFDESTINATARIO(1088, Models.newModel()
            .add("29", new String[]{"29.00.260.002", "29.06.34.002"})
            .add("30", new String[]{"30.00.02.006", "30.01.00.000", "30.02.00.000"})),

    PCMANIFDESTINATARIOLOG(1089, Models.newModel()
            .add("29", new String[]{"29.00.260.002", "29.06.34.002"})
            .add("30", new String[]{"30.00.02.006", "30.01.00.000", "30.02.00.000"})),

    XML_ENTRADA_MERCADORIA(1096, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCNFENT(659, Models.newModel()
            .add("29", new String[]{"29.00.262.002", "29.06.36.002"})
            .add("30", new String[]{"30.00.02.023", "30.01.00.035", "30.02.00.000"})),

    PCMANIFESTOELETRONICOC(1176, Models.newModel()
            .add("29", new String[]{"29.00.321.002"})
            .add("30", new String[]{"30.00.64.002", "30.01.02.174", "30.02.00.240"})),

    PCMANIFESTOELETRONICOUF(1178, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMENSAGEMMDFE(1179, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCERROMDFE(1180, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCLOGPROCESSAMENTOMDFE(1194, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCDOCELETRONICO(266, Models.newModel()
            .add("28", new String[]{"28.00.12.178", "28.07.159.002", "28.09.00.017"})
            .add("29", new String[]{"29.00.316.003", "29.02.32.002", "29.03.00.173", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.57.003", "30.01.02.132", "30.02.00.193"})),

    PCXMLINUTILIZADAS(1211, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCLIENT(114, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    INDICE_PCCLIENT(1235, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCEMAILNFE(1314, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCNFSAID(663, Models.newModel()
            .add("29", new String[]{"29.00.262.002", "29.06.36.002"})
            .add("30", new String[]{"30.00.02.023", "30.01.00.035", "30.02.00.000"})),

    PCPEDC(716, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCPEDCFV(721, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCPEDCTEMP(723, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCPEDCFVMANIF(722, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCNFSAID_INDICE(2663, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCTRIBUT(964, Models.newModel()
            .add("28", new String[]{"28.07.94.002"})
            .add("29", new String[]{"29.00.31.002", "29.01.02.052", "29.02.00.068", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCNFENT_INDICE(2747, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /**
     * There is no "28" key here, so any "28.xx" version with option 1177 resolves to null.
     */
    PCMANIFESTOELETRONICOI(1177, Models.newModel()
            .add("29", new String[]{"29.00.156.006", "29.04.05.006", "29.05.00.059", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCINUTILIZARCTE(1452, Models.newModel()
            .add("29", new String[]{"29.00.312.003"})
            .add("30", new String[]{"30.00.52.001", "30.01.02.100", "30.02.00.158"})),

    PCPARCELANFE(1412, Models.newModel()
            .add("28", new String[]{"28.00.00.214"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMENSAGEMADICIONAL(1639, Models.newModel()
            .add("28", new String[]{"28.07.176.004"})
            .add("29", new String[]{"29.00.116.005", "29.02.50.008", "29.03.02.017", "29.04.00.026", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCDICIONARIO_DADOS(9002, Models.newModel()
            .add("29", new String[]{"29.00.288.004"})
            .add("30", new String[]{"30.00.23.002", "30.01.00.213", "30.02.00.000"})),

    PCFWREPOSITORIO(1598, Models.newModel()
            .add("28", new String[]{"28.00.12.168"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCFWLOGDEBUG(1608, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCEST(1622, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCESTEXCECAO(2770, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCESTCST(2771, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCESTPRODUTO(2769, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMOVCIAP(626, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMOVCOMPLE(627, Models.newModel()
            .add("29", new String[]{"29.00.282.004"})
            .add("30", new String[]{"30.00.16.004", "30.01.00.185", "30.02.00.000"})),

    /**
     * This constant lists five "29" minors (00, 02, 03, 05, 06); a "29.04" version with option 537
     * still finds no entry and gets null.
     */
    PCPARAMFILIAL(537, Models.newModel()
            .add("28", new String[]{"28.00.12.178", "28.07.157.006", "28.09.00.017"})
            .add("29", new String[]{"29.00.111.002", "29.02.45.002", "29.03.00.222", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCHISTPROCESSAMENTONFE(2787, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCAUTORPENDENTE(2820, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCAUTORCLIENTE(2819, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCEXCECAOITEM(2807, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCEXCECAOTIPO(2806, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCEXCECAODOCFISCAL(2805, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCEXCECAOCATEGORIZACAO(2808, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCVIATRANSPORTE(2870, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCRETCONSMANIFDEST(2985, Models.newModel()
            .add("29", new String[]{"29.00.260.002", "29.06.34.002"})
            .add("30", new String[]{"30.00.02.006", "30.01.00.000", "30.02.00.000"})),

    PCDIRETORIOESTRUTURADO(3050, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCLOGENVIOEMAILSERVIDOR(3051, Models.newModel()
            .add("28", new String[]{"28.00.00.00"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCOB(122, Models.newModel()
            .add("28", new String[]{"28.00.00.000", "28.07.09.006", "28.09.00.034"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCOBSEFAZ(2963, Models.newModel()
            .add("28", new String[]{"28.00.00.000", "28.07.09.006", "28.09.00.034"})
            .add("29", new String[]{"29.00.00.00", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMOVPREFAT(3118, Models.newModel()
            .add("28", new String[]{"28.07.73.002"})
            .add("29", new String[]{"29.00.06.003", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMOVCOMPLEPREFAT(3116, Models.newModel()
            .add("29", new String[]{"29.00.282.004"})
            .add("30", new String[]{"30.00.16.004", "30.01.00.185", "30.02.00.000"})),

    PCPRESTPREFAT(3122, Models.newModel()
            .add("28", new String[]{"28.07.73.002"})
            .add("29", new String[]{"29.00.06.003", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCNFSAIDPREFAT(3121, Models.newModel()
            .add("29", new String[]{"29.00.262.002", "29.06.36.002"})
            .add("30", new String[]{"30.00.02.023", "30.01.00.035", "30.02.00.000"})),

    PCNFBASEPREFAT(3120, Models.newModel()
            .add("28", new String[]{"28.07.73.002"})
            .add("29", new String[]{"29.00.06.003", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMOVROLOPREFAT(3119, Models.newModel()
            .add("28", new String[]{"28.07.73.002"})
            .add("29", new String[]{"29.00.92.002", "29.02.26.002", "29.03.00.148", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMOVESTCLIPREFAT(3117, Models.newModel()
            .add("28", new String[]{"28.07.73.002"})
            .add("29", new String[]{"29.00.92.002", "29.02.26.002", "29.03.00.148", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCLANCPREFAT(3115, Models.newModel()
            .add("28", new String[]{"28.07.73.002"})
            .add("29", new String[]{"29.00.92.002", "29.02.26.002", "29.03.00.148", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /**
     * The tables match PCTRIBUT's entries exactly, but the option code differs, so lookups with
     * 964 never reach this constant's data.
     */
    PCEST(1221, Models.newModel()
            .add("28", new String[]{"28.07.94.002"})
            .add("29", new String[]{"29.00.31.002", "29.01.02.052", "29.02.00.068", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMSGERROWTA(3373, Models.newModel()
            .add("28", new String[]{"28.07.119.002"})
            .add("29", new String[]{"29.00.58.003", "29.01.28.002", "29.02.00.192", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMANIFESTOELETRONICOSEGURO(3458, Models.newModel()
            .add("28", new String[]{"28.07.176.006"})
            .add("29", new String[]{"29.00.116.007", "29.02.50.008", "29.03.02.020", "29.04.00.035", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMANIFESTOELETRONICOMOTADIC(3457, Models.newModel()
            .add("28", new String[]{"28.07.176.006"})
            .add("29", new String[]{"29.00.116.007", "29.02.50.008", "29.03.02.020", "29.04.00.035", "29.05.00.000", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    /**
     * Only "29" and "30" keys exist here; a "28" version with option 9017 yields null.
     */
    PCAUTDOWNLOADXMLNOVOSPROCESSOS(9017, Models.newModel()
            .add("29", new String[]{"29.00.165.004", "29.04.11.005", "29.05.00.084", "29.06.00.000"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCMANIFESTOELETRONICOCIOT(9079, Models.newModel()
            .add("29", new String[]{"29.00.216.002", "29.05.26.002", "29.06.00.175"})
            .add("30", new String[]{"30.00.00.000", "30.01.00.000", "30.02.00.000"})),

    PCCIDADE(1581, Models.newModel()
            .add("29", new String[]{"29.00.288.004"})
            .add("30", new String[]{"30.00.23.002", "30.01.00.213", "30.02.00.000"})),

    PCPRODUT(807, Models.newModel()
            .add("29", new String[]{"29.00.288.004"})
            .add("30", new String[]{"30.00.23.002", "30.01.00.213", "30.02.00.000"})),

    PCMANIFESTOELETRONICOPEDAGIO(9148, Models.newModel()
            .add("29", new String[]{"29.00.307.004"})
            .add("30", new String[]{"30.00.46.004", "30.01.02.077", "30.02.00.120"})),

    PCINUTILIZARNFE(1397, Models.newModel()
            .add("29", new String[]{"29.00.312.003"})
            .add("30", new String[]{"30.00.52.001", "30.01.02.100", "30.02.00.158"})),

    PCMANIFESTOELETRONICOCOMPPGTO(9154, Models.newModel()
            .add("29", new String[]{"29.00.321.002"})
            .add("30", new String[]{"30.00.75.004", "30.01.06.007", "30.02.02.010"})),

    PCMANIFESTOELETRONICOPGTO(9155, Models.newModel()
            .add("29", new String[]{"29.00.321.002"})
            .add("30", new String[]{"30.00.64.002", "30.01.02.174", "30.02.00.240"})),

    PCMANIFESTOELETRONICOPGTOPRAZO(9156, Models.newModel()
            .add("29", new String[]{"29.00.321.002"})
            .add("30", new String[]{"30.00.75.004", "30.01.06.007", "30.02.02.010"})),

    /**
     * The lone semicolon ends the constant list, so new constants go above it. Each needs an
     * option code and a Model built with add(majorKey, String[]), because obterVersao casts every
     * value it reads to String[].
     */
    ;

    /**
     * This numeric code is compared with the opcao argument of obterVersao. It is the only link
     * between a caller's number and a constant.
     */
    private final int opcao;
    /**
     * Maps a two-character major key to a String[] of full versions. getVersoes returns this same
     * reference to callers.
     */
    private final Model versoes;

    VersoesPCINFTAB(int opcao, Model versoes) {
        this.opcao = opcao;
        this.versoes = versoes;
    }

    public int getOpcao() {
        return opcao;
    }

    public Model getVersoes() {
        return versoes;
    }

    /**
     * Although this is an instance method, its result does not depend on the constant it is called
     * on. It searches all values() and compares against the parameter opcao, so
     * PCFILIAL.obterVersao(v, 92) and PCCEST.obterVersao(v, 92) give the same string. A null
     * versao throws NullPointerException, and a versao shorter than five characters throws
     * StringIndexOutOfBoundsException.
     */
    public String obterVersao(final String versao, final int opcao) {
        final String base = versao.substring(0, 2);
        final String prefixo = versao.substring(3, 5);

        for (VersoesPCINFTAB versoes : VersoesPCINFTAB.values()) {
            // Constants without this major key are skipped; for base "28", PCNFENT contributes
            // nothing.
            if (versoes.getVersoes().containsKey(base)) {
                // The cast requires every stored value to be a String[], and anything else throws
                // ClassCastException. Entries are tried in array order.
                for (final String versaoCompleta : (String[]) versoes.getVersoes().get(base)) {

                    // Each stored entry must also be at least five characters long, or this throws
                    // StringIndexOutOfBoundsException.
                    final String versaoPrefixo = versaoCompleta.substring(3, 5);

                    // The option check sits inside the inner loop, so the arrays of constants with
                    // other codes are still walked entry by entry. The first constant in
                    // declaration order that has both the requested code and the same minor
                    // segment wins, and within its array the first entry with that segment wins.
                    if (versoes.getOpcao() == opcao && prefixo.equals(versaoPrefixo)) {
                        return versaoCompleta;
                    }
                }
            }
        }

        // Null means no constant with this option code lists the major key with that minor
        // segment. Nothing here throws for a miss, so callers must check for null.
        return null;
    }
}
