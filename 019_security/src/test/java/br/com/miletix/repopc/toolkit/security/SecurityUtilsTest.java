package br.com.miletix.repopc.toolkit.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

class SecurityUtilsTest {

    @Test
    void tokenCifradoVoltaAoOriginal() {
        String cifrado = SecurityUtils.encriptToken("parceiro-1", "token secreto");
        assertNotEquals("token secreto", cifrado);
        assertEquals("token secreto", SecurityUtils.decriptToken("parceiro-1", cifrado));
    }

    @Test
    void hashMd5EmHexaMaiusculoSemQuebrasDeLinhaEComSalt() {
        assertEquals("900150983CD24FB0D6963F7D28E17F72", SecurityUtils.gerarHashMD5("abc"));
        assertEquals(SecurityUtils.gerarHashMD5("abc"), SecurityUtils.gerarHashMD5("a\nb\r\nc"));
        assertEquals(SecurityUtils.gerarHashMD5("xabcx"), SecurityUtils.gerarHashMD5("abc", "x"));
    }
}
