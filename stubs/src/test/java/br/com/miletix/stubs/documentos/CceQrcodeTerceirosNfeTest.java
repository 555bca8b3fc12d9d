package br.com.miletix.stubs.documentos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.domain.certificado.CertificadoBs;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * N7 (NF-e correction letter), N8 (QR code) and N9 (third-party authorisation and cancel returns), tried as a user
 * tries them: the launcher and the tax authority's stand-in running, docfiscal connected to the ERP stand-in, São
 * Paulo's homologation addresses typed in and the branch's certificate uploaded.
 */
class CceQrcodeTerceirosNfeTest {

    private static final String CNPJ = "11222333000181";

    private static AmbienteDocumentos ambiente;

    @BeforeAll
    static void iniciar() throws Exception {
        ambiente = AmbienteDocumentos.iniciar();
        ambiente.enderecos("SP", "1");
        ambiente.certificado("1", CNPJ);
    }

    @AfterAll
    static void parar() throws Exception {
        ambiente.parar();
    }

    // ------------------------------------------------------------------------------------------------ N8 QR code

    @Test
    void qrcodeDaNotaAutorizada() throws Exception {
        String chave = chave("35", CNPJ, "1", 1);
        Map<?, ?> r = ambiente.post("qrcode", Map.of("chaveAcesso", chave, "tipoServico", "1", "codigoFilial", "1",
                "ambiente", "2"));
        assertEquals("https://localhost:" + ambiente.sefaz().getPortaHttps() + "/SP/1/qrcode?chNFe=" + chave + "&tpAmb=2",
                r.get("qrcode"));
        assertEquals(chave, r.get("chaveAcesso"));
        assertNull(r.get("mensagens"));
    }

    /** The request's rules: every missing field is listed; a key in contingency is signed with the branch's key. */
    @Test
    void qrcodeRegras() throws Exception {
        Map<?, ?> r = ambiente.post("qrcode", Map.of("tipoServico", "1", "codigoFilial", "1"));
        assertEquals(List.of("O campo Chave de Acesso é obrigatório!", "O campo Ambiente é obrigatório!"),
                r.get("mensagens"));
        assertNull(r.get("qrcode"));

        String chave = chave("35", CNPJ, "9", 2);
        String qrcode = (String) ambiente.post("qrcode", Map.of("chaveAcesso", chave, "tipoServico", "1",
                "codigoFilial", "1", "ambiente", "2")).get("qrcode");
        String prefixo = "?chNFe=" + chave + "&tpAmb=2&sign=";
        assertTrue(qrcode.contains(prefixo), qrcode);
        KeyStore ks = ambiente.bean(CertificadoBs.class).getFilialKeyManager("1");
        Certificate certificado = ks.getCertificate(ks.aliases().nextElement());
        Signature verificador = Signature.getInstance("SHA1withRSA");
        verificador.initVerify(certificado);
        verificador.update(chave.getBytes(StandardCharsets.UTF_8));
        assertTrue(verificador.verify(Base64.getDecoder().decode(qrcode.substring(qrcode.indexOf(prefixo) + prefixo.length()))));
    }

    // ------------------------------------------------------------------------------------------------ helpers

    /** An NF-e access key (model 55, series 1) with its check digit. */
    static String chave(String cUF, String cnpj, String tpEmis, long numero) {
        String base = cUF + "2612" + cnpj + "55" + "001" + String.format("%09d", numero) + tpEmis
                + String.format("%08d", numero);
        int soma = 0;
        int peso = 2;
        for (int i = base.length() - 1; i >= 0; i--) {
            soma += (base.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int dv = 11 - soma % 11;
        return base + (dv >= 10 ? 0 : dv);
    }
}
