package br.com.miletix.docfiscal.framework.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CryptZipUtilsTest {

    @Test
    void configuracoesExportadasVoltamIguais() {
        String json = "{\"servidor.email.mensagem\":\"Segue a nota fiscal eletrônica, ação nº 1\"}";
        String cifrado = CryptUtil.criptografar(json);
        assertNotEquals(json, cifrado);
        assertEquals(json, CryptUtil.descriptografar(cifrado));
    }

    @Test
    void documentoDaDistribuicaoDescompactado() throws Exception {
        String xml = "<resNFe><xNome>Açaí Ltda</xNome></resNFe>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(xml, ZipUtils.zipToXml(bytes.toByteArray()));
    }

    @Test
    void pastaDeLogsCompactada(@TempDir Path pasta) throws Exception {
        Files.write(pasta.resolve("docfiscal.log"), "linha".getBytes(StandardCharsets.UTF_8));
        Files.createDirectories(pasta.resolve("antigos"));
        Files.write(pasta.resolve("antigos/docfiscal.1.log"), "velha".getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream saida = new ByteArrayOutputStream();
        ZipUtils.zipDirectory(new File(pasta.toString()), new ZipOutputStream(saida));

        List<String> nomes = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(saida.toByteArray()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                nomes.add(e.getName());
            }
        }
        nomes.sort(null);
        assertEquals(List.of("antigos/docfiscal.1.log", "docfiscal.log"), nomes);
    }

}
