package br.com.miletix.docfiscal.domain.nfe.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import br.com.miletix.docfiscal.domain.nf.envi.TNFe;
import br.com.miletix.docfiscal.framework.util.ChaveUtils;

class ChaveAcessoNfeTest {

    private static TNFe nota(String dhEmi) {
        TNFe.InfNFe.Ide ide = new TNFe.InfNFe.Ide();
        ide.setCUF("35");
        ide.setDhEmi(dhEmi);
        ide.setMod("55");
        ide.setSerie("1");
        ide.setNNF("123");
        ide.setTpEmis("1");
        TNFe.InfNFe.Emit emit = new TNFe.InfNFe.Emit();
        emit.setCNPJ("12345678000195");
        TNFe.InfNFe inf = new TNFe.InfNFe();
        inf.setIde(ide);
        inf.setEmit(emit);
        TNFe nfe = new TNFe();
        nfe.setInfNFe(inf);
        return nfe;
    }

    @Test
    void chaveComCodigoNumericoEDigitoVerificador() {
        TNFe nfe = nota("2024-01-15T10:20:30-03:00");
        String codigo = ChaveUtils.gerarCodigoNumericoChave("1234567");

        String chave = NfeUtils.generateId(nfe, true, null, codigo);

        // cUF, AAMM, CNPJ, modelo, serie, numero, tpEmis, cNF e o digito (modulo 11)
        assertEquals("35240112345678000195550010000001231012345671", chave);
    }

    @Test
    void codigoNumericoSorteadoQuandoNaoHaUmValido() {
        TNFe nfe = nota("2024-01-15T10:20:30-03:00");

        String chave = NfeUtils.generateId(nfe, true, null, null);

        assertEquals(44, chave.length());
        assertTrue(NfeUtils.getCodigoNumericoChave(chave).matches("[1-9][0-9]{7}"));
    }

}
