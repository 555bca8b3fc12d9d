package br.com.miletix.autenticador.frontoffice.domain.aplicativodll;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.miletix.autenticador.domain.model.Aplicativo;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.framework.hash.HashUtils;
import br.com.miletix.autenticador.frontoffice.domain.Fakes;
import br.com.miletix.autenticador.frontoffice.domain.atualizacao.AtualizacaoRepository;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * U1: the integrity check of the CERTIFICADOR binary that decides the status docfiscal reads.
 */
class VerificacaoBsTest {

    private static final byte[] BINARIO = { 10, 20, 30, 40, 50 };
    private static final Date DATA = new Date(1700000000000L);

    private final List<Boolean> status = new ArrayList<>();
    private final List<Object[]> regravacoes = new ArrayList<>();

    private void verificar(Aplicativo erp, AplicativoDll local) {
        VerificacaoBs bs = new VerificacaoBs();
        ReflectionTestUtils.setField(bs, "atualizacaoRepository", Fakes.of(AtualizacaoRepository.class, Map.of(
                "obterAplicativoLocal", a -> erp,
                "atualizarPcAplicativo", a -> regravacoes.add(a))));
        ReflectionTestUtils.setField(bs, "aplicativoDllRepository", Fakes.of(AplicativoDllRepository.class, Map.of(
                "obter", a -> local,
                "atualizarStatus", a -> status.add((Boolean) a[0]))));
        bs.verificar();
    }

    private static String hash(byte[] binario) {
        return HashUtils.getHashAplicativo(new SimpleDateFormat("dd/MM/yyyy").format(DATA), "CERTIFICADOR", 7,
                Base64.getEncoder().encodeToString(binario));
    }

    private static AplicativoDll copiaLocal(String hashbin) {
        AplicativoDll local = new AplicativoDll();
        local.setDll("7");
        local.setDescricao("CERTIFICADOR");
        local.setData(DATA);
        local.setBinario(BINARIO);
        local.setHashbin(hashbin);
        local.setChecksum("99");
        return local;
    }

    @Test
    void binarioIntegroValidaEAdulteradoInvalidaERegravaOErpComACopiaLocal() {
        String hash = hash(BINARIO);

        verificar(new Aplicativo(1, DATA, "CERTIFICADOR", hash, BINARIO, 7, 99L, "", true), copiaLocal(hash));
        assertEquals(List.of(true), status);
        assertEquals(0, regravacoes.size());

        // the ERP's binary was changed but its codHash was not
        byte[] adulterado = { 10, 20, 30, 40, 51 };
        verificar(new Aplicativo(1, DATA, "CERTIFICADOR", hash, adulterado, 7, 99L, "", true), copiaLocal(hash));
        assertEquals(List.of(true, false), status);
        Aplicativo regravado = (Aplicativo) regravacoes.get(0)[0];
        assertArrayEquals(BINARIO, regravado.getAplicativo());
        assertEquals(hash, regravado.getCodHash());
        assertEquals(7, regravado.getVersao());
        assertEquals(99L, regravado.getChecksum());
        assertEquals(DataBaseType.prod, regravacoes.get(0)[1]);

        // the local copy's recorded hash does not match its binary
        verificar(new Aplicativo(1, DATA, "CERTIFICADOR", hash, BINARIO, 7, 99L, "", true), copiaLocal(hash(adulterado)));
        assertEquals(false, status.get(2));
    }
}
