package br.com.miletix.docfiscal.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import br.com.miletix.pcf.basic.models.Model;

class FormatUtilsTest {

    @Test
    void numerosNoFormatoDosLeiautes() {
        assertEquals("2.68", FormatUtils.formatDouble(2.675));
        assertEquals("0.00", FormatUtils.formatDouble(0d));
        assertEquals("1.5000", FormatUtils.formatDouble(1.5, 4));
        assertEquals("12345678.90", FormatUtils.formatDouble(12345678.9));
        assertEquals("1", FormatUtils.formatDouble("01", 0));
        assertEquals("1234,50", FormatUtils.formatDouble(1234.5, 2, ','));
        assertEquals(12.35, FormatUtils.formatDouble("12,3456", 2, ','));
        assertEquals(99.9, FormatUtils.stringToDouble("99.90", 2, '.'));
        // nulo fica nulo, para o campo ficar fora do XML
        assertNull(FormatUtils.formatDouble((Double) null));
        assertNull(FormatUtils.formatDouble((String) null, 2));
    }

    @Test
    void valorNaMensagemDeEmail() {
        Model nota = new Model().add("valorNota", 1234.5);
        assertEquals("Total: 1234.50", StringUtilsCustom.executarParseVariaveis("Total: [VALOR_NOTA]", "", nota));
        // sem data de saida a macro fica vazia; a UF do destinatario entra no lugar da sua
        assertEquals("Saida:  UF: SP", StringUtilsCustom.executarParseVariaveis("Saida: [DATA_SAIDENT] UF: [UF_D]", "",
                new Model().add("ufD", "SP")));
    }

    @Test
    void datas() throws Exception {
        SimpleDateFormat formato = new SimpleDateFormat(DateUtils.PATTERN_DATA_HORA_TIMEZONE);
        formato.setTimeZone(TimeZone.getTimeZone("America/Sao_Paulo"));
        Date data = new SimpleDateFormat(DateUtils.PATTERN_DATA_LOCALIZADO).parse("31/01/2024");
        assertEquals("2024-01-31T00:00:00-03:00", formato.format(new Date(1706670000000L)));
        assertEquals("2024-01-31", FormatUtils.formatDate(data, DateUtils.PATTERN_ISO_8601_DATE));
        // a data-hora dos retornos traz o fuso, que o padrao sem fuso ignora
        assertEquals(FormatUtils.formatDate("2024-01-31T10:20:30", DateUtils.PATTERN_DATA_HORA),
                FormatUtils.formatDate("2024-01-31T10:20:30-03:00", DateUtils.PATTERN_DATA_HORA));
        assertEquals("2024-01", DateUtils.formatDateNomeDiretorio(data));
        assertNull(FormatUtils.formatDate((Date) null, "yyMM"));
    }

}
