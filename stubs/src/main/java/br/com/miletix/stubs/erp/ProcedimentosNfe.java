/*
 * Part of the stand-in for the ERP's Oracle database, NF-e area: the ERP's procedures and functions the NF-e
 * emission path calls (numbering, XML download authorisation, fiscal calculations on the items), each doing its
 * work on the stand-in's rows (PCNFSAID/PCNFENT, PCMOV, PCNUMNFE, PCAUTDOWNLOADXML, PCPARAMFILIAL).
 */
package br.com.miletix.stubs.erp;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

final class ProcedimentosNfe {

    private ProcedimentosNfe() {
    }

    static void registrar(Map<String, ProcedimentosErp.Procedimento> procedimentos) {
        procedimentos.put("OBTERPROXIMONUMERONOTANFE", ProcedimentosNfe::obterProximoNumeroNota);
        procedimentos.put("NFE_AUTORIZAR_XML", ProcedimentosNfe::autorizarXml);
        procedimentos.put("PROC_COD_BENEFICIO_FISCAL_NFE", ProcedimentosNfe::beneficioFiscal);
        procedimentos.put("FISCAL.GRAVAR_ENQUADRAMENTO_IPI", ProcedimentosNfe::enquadramentoIpi);
        procedimentos.put("FISCAL.CALCULARDESONERACAOICMS_SAIDA", ProcedimentosNfe::desoneracaoIcms);
        procedimentos.put("FISCAL.CALCULARPISCOFINS_VENDA", (h2, args) -> pisCofins(h2, args, "S"));
        procedimentos.put("FISCAL.CALCULARPISCOFINS_DEVOLUCAO", (h2, args) -> pisCofins(h2, args, "E"));
        procedimentos.put("FISCAL.OBTERCODIGOCEST_1_3", ProcedimentosNfe::codigoCest);
        ProcedimentosErp.declarar("FISCAL.OBTERCODIGOCEST_1_3", "CODPROD", "CSTICMS", "TIPOMOV", "TIPOOPERACAO", "CODOPER",
                "CFOP", "CODPART", "VLST", "CODFILIAL", "RETORNO", "CODMSG", "MSG");
        procedimentos.put("FISCAL.CALCULAR_PARTILHA_ICMS_1_5", ProcedimentosNfe::partilhaIcms);
        ProcedimentosErp.declarar("FISCAL.CALCULAR_PARTILHA_ICMS_1_5", "CODFILIAL", "CODCLI", "UFOPERCONSUM", "UFENTREGA",
                "DATAOPER", "VLPRODUTO", "CODTRIBUT", "CODPROD", "CFOP", "CSTICMS", "RETORNO", "CODMSG", "MSG");
    }

    /**
     * OBTERPROXIMONUMERONOTANFE(codfilial, numtransacao, movimento 'S'/'E', sefazorigem, OUT numero, OUT serie,
     * OUT resultado, OUT mensagem), an outgoing note billed (PCNFSAID) or pre-billed (PCNFSAIDPREFAT): a note that has its
     * number keeps it; otherwise it takes the branch's next
     * number in its series (PCNUMNFE, series from the note or the branch parameter SERIENFE, else 1), which is
     * written on the note and counted up. resultado 0 is success, 1 a note not found.
     */
    private static Object obterProximoNumeroNota(Connection h2, Object[] args) throws SQLException {
        String filial = texto(args[0]);
        long transacao = Long.parseLong(texto(args[1]).trim());
        boolean entrada = "E".equals(texto(args[2]));
        String tabela = entrada ? "PCNFENT" : "PCNFSAID";
        String chave = entrada ? "NUMTRANSENT" : "NUMTRANSVENDA";
        Object[] nota = linha(h2, "SELECT NUMNOTA, SERIE FROM " + tabela + " WHERE " + chave + " = ?", transacao);
        if (nota == null && !entrada) {
            // a pre-billed note: numbered in the pre-billing tables
            tabela = "PCNFSAIDPREFAT";
            nota = linha(h2, "SELECT NUMNOTA, SERIE FROM " + tabela + " WHERE " + chave + " = ?", transacao);
        }
        if (nota == null) {
            args[6] = 1;
            args[7] = "Transação " + transacao + " não encontrada em " + tabela;
            return null;
        }
        String serie = nota[1] != null ? texto(nota[1]).trim() : null;
        if (serie == null || serie.isEmpty()) {
            Object[] p = linha(h2, "SELECT NVL(MAX(CASE WHEN CODFILIAL = ? THEN VALOR END), "
                    + "MAX(CASE WHEN CODFILIAL = '99' THEN VALOR END)) FROM PCPARAMFILIAL WHERE NOME = 'SERIENFE'", filial);
            serie = p != null && p[0] != null ? texto(p[0]).trim() : "1";
        }
        long numero;
        if (nota[0] != null && ((Number) nota[0]).longValue() > 0) {
            numero = ((Number) nota[0]).longValue();
        } else {
            Object[] atual = linha(h2, "SELECT PROXNUMNOTA FROM PCNUMNFE WHERE CODFILIAL = ? AND SERIE = ? FOR UPDATE",
                    filial, serie);
            if (atual == null) {
                numero = 1;
                executar(h2, "INSERT INTO PCNUMNFE (CODFILIAL, SERIE, PROXNUMNOTA) VALUES (?, ?, 2)", filial, serie);
            } else {
                numero = ((Number) atual[0]).longValue();
                executar(h2, "UPDATE PCNUMNFE SET PROXNUMNOTA = ? WHERE CODFILIAL = ? AND SERIE = ?", numero + 1,
                        filial, serie);
            }
            executar(h2, "UPDATE " + tabela + " SET NUMNOTA = ?, SERIE = ? WHERE " + chave + " = ?", numero, serie,
                    transacao);
            if (!entrada) {
                executar(h2, "UPDATE " + ("PCNFSAID".equals(tabela) ? "PCMOV" : "PCMOVPREFAT")
                        + " SET NUMNOTA = ? WHERE NUMTRANSVENDA = ?", numero, transacao);
            }
        }
        args[4] = numero;
        args[5] = Long.parseLong(serie);
        args[6] = 0;
        args[7] = "OK";
        return null;
    }

    /**
     * NFE_AUTORIZAR_XML(codfilial, numtransacao, movimento, OUT mensagem): the CNPJs/CPFs the branch authorises to
     * download its XML (branch parameter CNPJAUTORIZADOXMLNFE, comma-separated) are recorded for the note.
     */
    private static Object autorizarXml(Connection h2, Object[] args) throws SQLException {
        String filial = texto(args[0]);
        long transacao = Long.parseLong(texto(args[1]).trim());
        String movimento = texto(args[2]);
        executar(h2, "DELETE FROM PCAUTDOWNLOADXML WHERE NUMTRANSACAO = ? AND MOVIMENTO = ?", transacao, movimento);
        Object[] p = linha(h2, "SELECT NVL(MAX(CASE WHEN CODFILIAL = ? THEN VALOR END), "
                + "MAX(CASE WHEN CODFILIAL = '99' THEN VALOR END)) FROM PCPARAMFILIAL WHERE NOME = 'CNPJAUTORIZADOXMLNFE'",
                filial);
        int n = 0;
        if (p != null && p[0] != null) {
            for (String doc : texto(p[0]).split(",")) {
                String digitos = doc.replaceAll("\\D", "");
                if (!digitos.isEmpty()) {
                    executar(h2, "INSERT INTO PCAUTDOWNLOADXML (NUMTRANSACAO, MOVIMENTO, CODFILIAL, CNPJCPF) VALUES (?, ?, ?, ?)",
                            transacao, movimento, filial, digitos);
                    n++;
                }
            }
        }
        args[3] = n + " autorizado(s)";
        return null;
    }

    /**
     * PROC_COD_BENEFICIO_FISCAL_NFE(numtransacao, movimento, prefat): each item without a fiscal benefit code takes
     * the one the branch parameter CODBENEFICIOFISCALNFE names for its ICMS CST (pairs "CST=code;..."), if any.
     */
    private static Object beneficioFiscal(Connection h2, Object[] args) throws SQLException {
        long transacao = numero(args[0]).longValue();
        String coluna = "E".equals(texto(args[1])) ? "NUMTRANSENT" : "NUMTRANSVENDA";
        Object[] p = linha(h2, "SELECT MAX(P.VALOR) FROM PCPARAMFILIAL P, PCMOV M WHERE M." + coluna + " = ? "
                + "AND P.NOME = 'CODBENEFICIOFISCALNFE' AND P.CODFILIAL = M.CODFILIAL", transacao);
        if (p == null || p[0] == null) {
            return null;
        }
        for (String par : texto(p[0]).split(";")) {
            String[] cstCodigo = par.split("=");
            if (cstCodigo.length == 2) {
                executar(h2, "UPDATE PCMOV SET CODBENEFICIOFISCAL = ? WHERE " + coluna + " = ? AND SITTRIBUT = ? "
                        + "AND CODBENEFICIOFISCAL IS NULL", cstCodigo[1].trim(), transacao, cstCodigo[0].trim());
            }
        }
        return null;
    }

    /**
     * FISCAL.GRAVAR_ENQUADRAMENTO_IPI(numtransacao, movimento, OUT mensagem): items without an IPI legal framing
     * code get 999 (the general one), as the layout requires a code on every IPI group.
     */
    private static Object enquadramentoIpi(Connection h2, Object[] args) throws SQLException {
        long transacao = numero(args[0]).longValue();
        String coluna = "E".equals(texto(args[1])) ? "NUMTRANSENT" : "NUMTRANSVENDA";
        int n = executar(h2, "UPDATE PCMOV SET CODENQUADRAMENTOIPI = '999' WHERE " + coluna + " = ? "
                + "AND CODENQUADRAMENTOIPI IS NULL", transacao);
        if (args.length > 2) {
            args[2] = n + " item(ns)";
        }
        return null;
    }

    /**
     * FISCAL.CALCULARDESONERACAOICMS_SAIDA(numtransacao, OUT mensagem): the ICMS waived on exempt or not taxed items
     * (CST 40, 41, 50) is the item's value times its ICMS rate; other items waive nothing.
     */
    private static Object desoneracaoIcms(Connection h2, Object[] args) throws SQLException {
        long transacao = numero(args[0]).longValue();
        executar(h2, "UPDATE PCMOV SET VLICMSDESONERACAO = CASE WHEN SITTRIBUT IN ('40', '41', '50') "
                + "THEN ROUND(QT * PUNIT * NVL(PERCICM, 0) / 100, 2) ELSE 0 END WHERE NUMTRANSVENDA = ?", transacao);
        args[1] = "OK";
        return "OK";
    }

    /**
     * FISCAL.CALCULARPISCOFINS_VENDA / _DEVOLUCAO(numtransacao, OUT mensagem): PIS and COFINS of each item on its
     * value less discount, at the item's rates.
     */
    private static Object pisCofins(Connection h2, Object[] args, String movimento) throws SQLException {
        long transacao = numero(args[0]).longValue();
        String coluna = "E".equals(movimento) ? "NUMTRANSENT" : "NUMTRANSVENDA";
        executar(h2, "UPDATE PCMOV SET VLBASEPISCOFINS = ROUND(QT * PUNIT - NVL(VLDESCONTO, 0), 2), "
                + "VLPIS = ROUND((QT * PUNIT - NVL(VLDESCONTO, 0)) * NVL(PERPIS, 0) / 100, 2), "
                + "VLCOFINS = ROUND((QT * PUNIT - NVL(VLDESCONTO, 0)) * NVL(PERCOFINS, 0) / 100, 2) WHERE " + coluna + " = ?",
                transacao);
        args[1] = "OK";
        return "OK";
    }

    /**
     * FISCAL.OBTERCODIGOCEST_1_3(codprod, csticms, tipomov, tipooperacao, codoper, cfop, codpart, vlst, codfilial,
     * OUT retorno, OUT codmsg, OUT msg): the product's CEST; an item under tax substitution (CST 10, 30, 60, 70)
     * whose product has none is an error (codmsg 1).
     */
    private static Object codigoCest(Connection h2, Object[] args) throws SQLException {
        Object[] p = linha(h2, "SELECT CODCEST FROM PCPRODUT WHERE CODPROD = ?", numero(args[0]).longValue());
        String cest = p == null || p[0] == null ? null : texto(p[0]);
        String cst = texto(args[1]);
        boolean exige = cst != null && cst.matches(".*(10|30|60|70)$");
        if (cest == null && exige) {
            args[9] = null;
            args[10] = 1;
            args[11] = "Produto " + numero(args[0]).longValue() + " sem código CEST e com substituição tributária";
        } else {
            args[9] = cest;
            args[10] = 0;
            args[11] = "OK";
        }
        return null;
    }

    /**
     * FISCAL.CALCULAR_PARTILHA_ICMS_1_5(codfilial, codcli, ufoperconsum, ufentrega, dataoper, vlproduto, codtribut,
     * codprod, cfop, csticms, OUT retorno, OUT codmsg, OUT msg): the interstate ICMS difference of a sale to a final
     * consumer in another state, all of it to the destination state: base = the item's value, internal rate of the
     * destination from the parameter ALIQINTERNA_<UF> (default 18), interstate rate 12 (7 from S/SE to N/NE/CO/ES).
     * Returned as XML with the element names the code reads.
     */
    private static Object partilhaIcms(Connection h2, Object[] args) throws SQLException {
        String ufOrigem = null;
        Object[] f = linha(h2, "SELECT UF FROM PCFILIAL WHERE CODIGO = ?", texto(args[0]));
        if (f != null) {
            ufOrigem = texto(f[0]);
        }
        String ufDestino = texto(args[3]) != null ? texto(args[3]) : texto(args[2]);
        BigDecimal base = numero(args[5]).setScale(2, RoundingMode.HALF_UP);
        Object[] p = linha(h2, "SELECT MAX(VALOR) FROM PCPARAMFILIAL WHERE NOME = ? AND CODFILIAL = '99'",
                "ALIQINTERNA_" + ufDestino);
        BigDecimal interna = p != null && p[0] != null ? new BigDecimal(texto(p[0]).trim()) : new BigDecimal("18");
        boolean sulSudeste = ufOrigem != null && "SP RJ MG PR SC RS".contains(ufOrigem);
        boolean norteNordeste = ufDestino != null && !"SP RJ MG PR SC RS".contains(ufDestino);
        BigDecimal inter = sulSudeste && norteNordeste ? new BigDecimal("7") : new BigDecimal("12");
        BigDecimal difal = base.multiply(interna.subtract(inter)).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP);
        if (difal.signum() < 0) {
            difal = BigDecimal.ZERO.setScale(2);
        }
        args[10] = "<partilha><vlbasepartdest>" + base + "</vlbasepartdest><aliqinternadest>" + interna
                + "</aliqinternadest><aliqinterestadual>" + inter + "</aliqinterestadual><percprovpart>100</percprovpart>"
                + "<vlicmspartdest>" + difal + "</vlicmspartdest><vlicmspartrem>0</vlicmspartrem>"
                + "<vlicmsdifaliq>" + difal + "</vlicmsdifaliq><vlicmspart>" + difal + "</vlicmspart>"
                + "<aliqfcp>0</aliqfcp><vlfcppart>0</vlfcppart><percbaseredpart>0</percbaseredpart></partilha>";
        args[11] = 0;
        args[12] = "OK";
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private static String texto(Object valor) {
        return valor == null ? null : valor instanceof BigDecimal ? ((BigDecimal) valor).toPlainString() : String.valueOf(valor);
    }

    private static BigDecimal numero(Object valor) {
        return valor == null ? BigDecimal.ZERO
                : valor instanceof BigDecimal ? (BigDecimal) valor : new BigDecimal(String.valueOf(valor).trim());
    }

    private static Object[] linha(Connection h2, String sql, Object... valores) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    return null;
                }
                Object[] linha = new Object[rs.getMetaData().getColumnCount()];
                for (int i = 0; i < linha.length; i++) {
                    linha[i] = rs.getObject(i + 1);
                }
                return linha;
            }
        }
    }

    private static int executar(Connection h2, String sql, Object... valores) throws SQLException {
        try (PreparedStatement ps = h2.prepareStatement(sql)) {
            for (int i = 0; i < valores.length; i++) {
                ps.setObject(i + 1, valores[i]);
            }
            return ps.executeUpdate();
        }
    }
}
