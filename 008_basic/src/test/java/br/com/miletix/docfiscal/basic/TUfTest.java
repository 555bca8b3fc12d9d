package br.com.miletix.docfiscal.basic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TUfTest {

    @Test
    void codigoIbgeIdaEVolta() {
        assertEquals(35, TUf.SP.getIbgeCode());
        assertEquals(TUf.SP, TUf.getByCode(35));
        assertEquals(TUf.BA, TUf.getByCode(TUf.fromValue("BA").getIbgeCode()));
        // os servidores SVC levam o codigo do orgao que os hospeda; o codigo volta a UF (ou AN)
        assertEquals(TUf.RS, TUf.getByCode(TUf.SVCRS.getIbgeCode()));
        assertEquals(TUf.AN, TUf.getByCode(TUf.SVCAN.getIbgeCode()));
        assertEquals(91, TUf.AN.getIbgeCode());
        assertEquals(TUf.EX, TUf.getByCode(99));
    }

    @Test
    void valoresDesconhecidos() {
        assertNull(TUf.getByCode(0));
        assertNull(TUf.getByCode(null));
        assertThrows(IllegalArgumentException.class, () -> TUf.fromValue("XX"));
        assertThrows(IllegalArgumentException.class, () -> TUfSemEx.fromValue("EX"));
        assertThrows(IllegalArgumentException.class, () -> TUfEmi.fromValue("EX"));
    }

}
