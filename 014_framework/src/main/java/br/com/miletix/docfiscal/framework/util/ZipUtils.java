package br.com.miletix.docfiscal.framework.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Compactacao usada pelo docfiscal: os documentos da distribuicao DF-e (gzip) e o pacote de logs.
 */
public class ZipUtils {

    private ZipUtils() {
    }

    /**
     * Descompacta um documento da distribuicao DF-e (docZip: XML em UTF-8 compactado com gzip).
     */
    public static String zipToXml(byte[] docZip) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(docZip))) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    /**
     * Grava no zip todos os arquivos da pasta (e das subpastas, com o caminho relativo) e conclui o
     * zip, sem fechar o fluxo de saida.
     */
    public static void zipDirectory(File diretorio, ZipOutputStream out) throws IOException {
        adicionar(diretorio, "", out);
        out.finish();
    }

    private static void adicionar(File diretorio, String prefixo, ZipOutputStream out) throws IOException {
        File[] arquivos = diretorio.listFiles();
        if (arquivos == null) {
            return;
        }
        for (File arquivo : arquivos) {
            if (arquivo.isDirectory()) {
                adicionar(arquivo, prefixo + arquivo.getName() + "/", out);
            } else {
                out.putNextEntry(new ZipEntry(prefixo + arquivo.getName()));
                Files.copy(arquivo.toPath(), out);
                out.closeEntry();
            }
        }
    }

}
