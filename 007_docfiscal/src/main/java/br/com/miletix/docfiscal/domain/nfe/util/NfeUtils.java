/*
 * Builds and takes apart NF-e access keys and offers a few related checks. generateId copies
 * fields from a TNFe into a Model, and getId joins them into fixed-width, zero-padded segments,
 * optionally ending in a check digit from getDigitoVerificador. In the resulting layout, the UF
 * code is at positions 0-1, year and month at 2-5, the CNPJ at 6-19, the model at 20-21, the
 * series at 22-24, the number at 25-33, the emission type at 34, the numeric code at 35-42 and the
 * check digit at 43. The substring helpers and the character-masking methods rely on that layout.
 */
package br.com.miletix.docfiscal.domain.nfe.util;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.framework.util.ChaveUtils;
import br.com.miletix.docfiscal.framework.util.DateUtils;
import br.com.miletix.docfiscal.framework.util.FormatUtils;
import br.com.miletix.docfiscal.framework.util.StringUtilsCustom;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.utils.ValidatorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Utilitários para NF-e.
 */
public class NfeUtils {

    /**
     * Fun&ccedil;&atilde;o geradora de identifica&ccedil;&atilde;o das NFEs.
     * 
     * @param nfe
     * @return string contendo o id da nfe
     */
    public static String generateId(TNFe nfe, boolean withDigit, Date dataSaidaNotaParaEpec, String codigoNumerico) {
        TNFe.InfNFe inf = nfe.getInfNFe();
        TNFe.InfNFe.Emit emit = inf.getEmit();
        TNFe.InfNFe.Ide ide = inf.getIde();

        // The Model keys set here are the ones getId reads, so renaming one on either side breaks
        // the key.
        Model model = new Model();
        model.add("codigoUf", ide.getCUF());
        model.add("cnpjEmitente", emit.getCNPJ());
        model.add("modelo", ide.getMod());
        model.add("serie", ide.getSerie());
        model.add("numeroDocumento", ide.getNNF());
        model.add("tipoEmissao", ide.getTpEmis());
        // The emission date/time from ide is used unless a departure date is given, in which case
        // that Date goes into the key's year-month segment instead.
        model.add("datahoraemissao", ValidatorUtils.isNull(dataSaidaNotaParaEpec) ? FormatUtils.formatDate(ide.getDhEmi(), DateUtils.PATTERN_DATA_HORA) : dataSaidaNotaParaEpec);
        String codigo = codigoNumerico;
        // A supplied code is kept only if it has exactly 8 characters. Otherwise a random one is
        // generated.
        if (StringUtilsCustom.isEmpty(codigoNumerico) || codigoNumerico.length() != 8) {
            codigo = comporCodigoNumerico();
        }

        // Side effect: the nfe's own cNF is overwritten so the document matches the code used in
        // the key.
        ide.setCNF(codigo);
        model.add("codigoNumerico", codigo);
        model.add("digitoVerificador", withDigit);

        return getId(model);
    }

    /**
     * Wraps the random code from ChaveUtils and left-pads it with zeros to 8 characters. A failure
     * is only printed, not rethrown.
     */
    private static String comporCodigoNumerico() {
        String codigo = null;
        try {
            codigo = ChaveUtils.obterCodigoNumericoAleatorio();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return StringUtilsCustom.lpadTo(codigo, 8, '0');
    }

    /**
     * Each field is left-padded with '0' to its width, so a series "1" becomes "001". Without the
     * digit the key has 43 characters, and with it 44.
     */
    public static String getId(Model model) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtilsCustom.lpadTo(model.getStr("codigoUf"), 2, '0'));
        sb.append(StringUtilsCustom.lpadTo(getAnoMes(model.getDate("datahoraemissao")), 4, '0'));
        sb.append(StringUtilsCustom.lpadTo(model.getStr("cnpjEmitente"), 14, '0'));
        sb.append(StringUtilsCustom.lpadTo(model.getStr("modelo"), 2, '0'));
        sb.append(StringUtilsCustom.lpadTo(model.getStr("serie"), 3, '0'));
        sb.append(StringUtilsCustom.lpadTo(model.getStr("numeroDocumento"), 9, '0'));
        sb.append(StringUtilsCustom.lpadTo(model.getStr("tipoEmissao"), 1, '0'));
        sb.append(StringUtilsCustom.lpadTo(model.getStr("codigoNumerico"), 8, '0'));

        // The check digit is computed over the 43 characters built so far, so it has to be
        // appended last.
        if (model.getBoo("digitoVerificador")) {
            sb.append(StringUtilsCustom.lpadTo(String.valueOf(getDigitoVerificador(sb.toString())), 1, '0'));
        }

        return sb.toString();
    }

    /**
     * The CNPJ occupies positions 6-19 of the key.
     */
    public static String getCnpj(String chaveNfe) {
        return chaveNfe.substring(6, 20);
    }

    public static String getTipoEmissao(String chaveNfe) {
        return chaveNfe.substring(34, 35);
    }

    /**
     * The eight-character numeric code at positions 35-42.
     */
    public static String getCodigoNumericoChave(String chaveNfe) {
        return chaveNfe.substring(35, 43);
    }
    
    public static String getAmbiente(String chaveNfe) {
        return chaveNfe.substring(35, 36);
    }

    /**
     * Two-digit year followed by two-digit month, which fills the 4-character segment.
     */
    private static String getAnoMes(Date dataHoraEmissao) {
        return new SimpleDateFormat("yyMM").format(dataHoraEmissao);
    }

    public static String getDiaMes(Date data) {
        return new SimpleDateFormat("ddMM").format(data);
    }

    /**
     * Parses a four-digit year and reformats it with two digits. An unparseable value becomes a
     * RuntimeException.
     */
    public static String getAno2Digitos(String ano) {
        try {
            Date data = new SimpleDateFormat("yyyy").parse(ano);
            return new SimpleDateFormat("yy").format(data);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Modulo-11 check: digits are weighted 2 to 9 from the rightmost, cycling back to 2. Example:
     * "12" gives 2*2 + 1*3 = 7, the remainder 7 and the result 11 - 7 = 4. Remainders 0 and 1 give
     * 0.
     */
    public static int getDigitoVerificador(String chave) {
        int total = 0;
        int peso = 2;

        for (int i = 0; i < chave.length(); i++) {
            // Subtracting 48 turns the character '0'..'9' into its numeric value.
            total += (chave.charAt(chave.length() - 1 - i) - 48) * peso;
            peso++;
            if (peso == 10) {
                peso = 2;
            }
        }

        int resto = total % 11;
        if (resto == 0 || resto == 1) {
            return 0;
        }

        return 11 - resto;
    }

    /**
     * Recomputes the final check digit of a GTIN/EAN and compares it with the given code. Empty or
     * all-zero input is invalid.
     */
    public static boolean eanIsValid(String ean) {
        ean = StringUtilsCustom.removeNonNumber(ean);

        if (StringUtilsCustom.isEmpty(ean) || Long.parseLong(ean) == 0) {
            return false;
        }

        // Calculando o digito verificador
        int multiplicador = 3;
        int total = 0;
        double eanOriginal = Double.parseDouble(ean);

        // Tirar o ultimo digito
        ean = ean.substring(0, ean.length() - 1);

        // ALimentar a string que ficará do tamanho maximo com zeros a esquerda
        ean = StringUtilsCustom.lpadTo(ean, 14, '0');

        // After the last digit is dropped and the rest padded to 14, odd positions weigh 1 and
        // even positions weigh 3.
        for (int i = 1; i <= ean.length(); i++) {
            if (i % 2 == 0) {
                multiplicador = 3;
            } else {
                multiplicador = 1;
            }
            total = total + (Integer.parseInt(String.valueOf(ean.charAt(i - 1))) * multiplicador);
        }
        // Distance to the next multiple of ten. Example: "17" pads to "00000000000001", the total
        // is 1*3 = 3 and the check is 10 - 3 = 7, so "17" is valid. A result of 10 becomes "0".
        total = ((total / 10) + 1) * 10 - total;
        ean = ean + ((total == 10) ? "0" : String.valueOf(total));
        // Numeric comparison, so leading zeros in the input do not matter.
        return Double.parseDouble(ean) == eanOriginal;
    }

    /**
     * The first two digits of the key select the TUf. getUfCode returns its toString() and
     * getUfSigla returns its constant name.
     */
    public static String getUfCode(String chave) {
        String uf = chave.substring(0, 2);
        TUf byCode = TUf.getByCode(Integer.parseInt(uf));
        return byCode.toString();
    }

    public static String getUfSigla(String chave) {
        String uf = chave.substring(0, 2);
        TUf byCode = TUf.getByCode(Integer.parseInt(uf));
        return byCode.name();
    }

    public static TUf getTuf(String chave) {
        String uf = chave.substring(0, 2);
        return TUf.getByCode(Integer.parseInt(uf));
    }

    /**
     * Strips the "NFe" text from the infNFe Id to leave the key.
     */
    public static String getChave(TNFe nf) {
        return nf.getInfNFe().getId().replace("NFe", "");
    }

    /**
     * Splits the list into consecutive batches of at most qtdMaximaDeEvento items. Example: 5
     * notes with a maximum of 2 give batches [0,2), [2,4) and [4,5).
     */
    public static List<List<Model>> partirNotasEmLotes(ListModel notas, int qtdMaximaDeEvento) {
        List<List<Model>> partitions = new LinkedList<List<Model>>();

        for (int i = 0; i < notas.size(); i += qtdMaximaDeEvento) {
            partitions.add(notas.subList(i, i + Math.min(qtdMaximaDeEvento, notas.size() - i)));
        }

        return partitions;
    }

    /**
     * Counts only digits, so a formatted CNPJ with 14 digits passes. isCpf works the same way with
     * 11 digits.
     */
    public static boolean isCnpj(String cnpj) {
        return StringUtilsCustom.sizeEquals(StringUtilsCustom.removeNonNumber(cnpj), 14);
    }

    public static boolean isCpf(String cpf) {
        return StringUtilsCustom.sizeEquals(StringUtilsCustom.removeNonNumber(cpf), 11);
    }

    public static String getChave(String id) {
        return StringUtilsCustom.removeNonNumber(id).substring(6, 50);
    }

    /**
     * Remover os dígitos da chave de acesso que são mutantes, que mudam a cada emissão.
     * 
     * @param chave
     * @param charToUse
     */
    public static String removerDigitosMutantes(String chave, char charToUse) {
        // Applies the three masks in turn, replacing positions 43, 34, 40 and 41 with charToUse. A
        // key that is not 44 characters long is returned unchanged.
        return reverDiaMesCodigoVer(removerTipoEmissao(removerDigitoVerificador(chave, charToUse), charToUse),
                charToUse);
    }

    /**
     * Remover o dígito verificador
     * 
     * @param chave
     * @param charToUse
     */
    public static String removerDigitoVerificador(String chave, char charToUse) {
        // Only a full 44-character key is masked. Any other length passes through unchanged, and
        // the same guard is used by the two methods below.
        if (chave.length() != 44) {
            return chave;
        }
        char[] characters = chave.toCharArray();
        characters[43] = charToUse;
        return new String(characters);
    }

    /**
     * Remover o Tipo de emissão
     * 
     * @param chave
     * @param charToUse
     */
    public static String removerTipoEmissao(String chave, char charToUse) {
        if (chave.length() != 44) {
            return chave;
        }
        char[] characters = chave.toCharArray();
        characters[34] = charToUse;
        return new String(characters);
    }

    /**
     * Remover o dia e mês da chave.
     * 
     * @param chave
     * @param charToUse
     */
    public static String reverDiaMesCodigoVer(String chave, char charToUse) {
        if (chave.length() != 44) {
            return chave;
        }
        char[] characters = chave.toCharArray();
        characters[40] = charToUse;
        characters[41] = charToUse;
        return new String(characters);
    }

    /**
     * Obter o Enum do Tipo de Emissão da NFe.
     * 
     * @param chave
     */
    public static DocfiscalEnums.TipoEmissaoNFe getTipoEmissaoEnum(String chave) {
        // A key that is not 44 characters, or whose position 34 maps to no known code, falls back
        // to NORMAL.
        if (chave.length() != 44) {
            return DocfiscalEnums.TipoEmissaoNFe.NORMAL;
        }
        DocfiscalEnums.TipoEmissaoNFe tpEmis = DocfiscalEnums.TipoEmissaoNFe.porCodigo(NfeUtils.getTipoEmissao(chave));
        return tpEmis == null ? DocfiscalEnums.TipoEmissaoNFe.NORMAL : tpEmis;
    }

}
