package br.com.miletix.docfiscal.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ChaveUtilsTest {

    @Test
    void codigoNumericoDaChave() {
        // o codigo gravado volta completado com zeros (a coluna numerica os perde)
        assertEquals("01234567", ChaveUtils.gerarCodigoNumericoChave("1234567"));
        assertEquals("87654321", ChaveUtils.gerarCodigoNumericoChave("87654321"));
        // sem codigo valido, um novo de 8 digitos sem zero a esquerda
        for (String invalido : new String[] {null, "", "0", "123456789", "12a"}) {
            assertTrue(ChaveUtils.gerarCodigoNumericoChave(invalido).matches("[1-9][0-9]{7}"), String.valueOf(invalido));
        }
    }

    @Test
    void codigoAnp() {
        assertTrue(ANPUtils.isAnp("210203001"));
        // a conversao da NF-e passa String.valueOf de um Long que pode ser nulo
        assertFalse(ANPUtils.isAnp("null"));
        assertFalse(ANPUtils.isAnp("0"));
        assertFalse(ANPUtils.isAnp("000000000"));
    }

}
