/*
 * Compresses and decompresses byte arrays with the zlib Deflater and Inflater pair, and reads one
 * line from a named entry inside a zip file. compactarStream and descompactarStream read a whole
 * stream into memory and pass the bytes to compactarBytes or descompactarBytes, which call the
 * private compressDeflater and decompressDeflater. Failures are logged and returned as null rather
 * than thrown, except a null array given to descompactarBytes. The class keeps no state besides
 * its logger, so one instance can serve any number of calls.
 */
package br.com.miletix.autenticador.frontoffice.framework.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZipUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(ZipUtil.class);
    /**
     * Leitura de arquivos dentro de um arquivo compactado
     * @param file -> Arquivo compactado que contêm o arquivo que será lido dentro dele
     * @param internalFileName -> Nome do arquivo que será lido dentro do arquivo compactado
     * @param paramContainsLine -> Condição que é utilizada para saber qual é a linha do arquivo interno para ser buscada
     * @return Retorna a primeira linha em que o parâmetro particular -> paramContainsLine <- está contido, ou null.
     */
    public static String readlineFileZipped(File file, String internalFileName, String paramContainsLine) {
        ZipFile zipFile = null;
        InputStreamReader input = null;
        BufferedReader reader = null;
        String readLine = "";

        try {
            zipFile = new ZipFile(file);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while(entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                // Names are matched with contains, not equals, so "config" also matches
                // "dir/config.txt" or "config.bak". Entries are visited in archive order, and when
                // a matching entry has no matching line the scan goes on to the next matching
                // entry.
                if(entry.getName().contains(internalFileName)) {

                    // The reader decodes the entry with the platform's default charset.
                    input = new InputStreamReader(zipFile.getInputStream(entry));

                    reader = new BufferedReader(input);

                    while ((readLine = reader.readLine()) != null) {
                        if(readLine.contains(paramContainsLine)){
                            // Returning here still runs the finally block, so the zip file and
                            // readers are closed before the line reaches the caller.
                            return readLine;
                        }
                    }
                }
            }
        } catch (ZipException e) {
            LOGGER.error(e.getMessage());
        } catch (IOException ioE) {
            LOGGER.error(ioE.getMessage());
        } finally {
            IOUtils.closeQuietly(input);
            IOUtils.closeQuietly(zipFile);
            IOUtils.closeQuietly(reader);
        }

        // Reached when no entry or line matched, or after a logged ZipException or IOException.
        return null;
    }

    private byte[] compressDeflater(byte[] dados) throws IOException{
        byte[] retorno = null;

        if (dados != null) {
            Deflater compactar = new Deflater();
            compactar.setInput(dados);

            /*
            * Cria o stream de saída com capacidade inicial igual
            * ao tamanho do array original.
            */
            ByteArrayOutputStream out = new ByteArrayOutputStream(dados.length);
            // finish() comes before the loop because all input was supplied in one setInput call,
            // and it lets finished() become true once everything is flushed. The loop drains
            // output in 2048-byte chunks: a 5000-byte result is written as 2048, 2048 and 904
            // bytes.
            compactar.finish();
            byte[] buffer = new byte[2048];
            while (!compactar.finished()) {
                int count = compactar.deflate(buffer);
                out.write(buffer, 0, count);
            }
            // end() releases the native zlib memory held by the Deflater.
            compactar.end();
            retorno = out.toByteArray();
            IOUtils.closeQuietly(out);
        }

        return retorno;
    }

    private byte[] decompressDeflater(byte[] dados) throws IOException, DataFormatException {

        byte[] retorno = null;

        if (dados != null) {

            // Input must be a complete stream as made by compressDeflater; incomplete input
            // raises DataFormatException.
            Inflater inflater = new Inflater();
            inflater.setInput(dados);

            try {
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(dados.length);
                byte[] buffer = new byte[2048];
                while (!inflater.finished()) {
                    int count = inflater.inflate(buffer);
                    // Without this check a truncated input would leave finished() false while
                    // inflate keeps returning 0, and the loop would never end. A stream that asks
                    // for a preset dictionary cannot make progress either, so it is rejected the
                    // same way.
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw new DataFormatException("Dados compactados incompletos.");
                    }
                    outputStream.write(buffer, 0, count);
                }
                retorno = outputStream.toByteArray();
                IOUtils.closeQuietly(outputStream);
            } finally {
                // Runs in finally so the Inflater's native memory is released even when
                // DataFormatException escapes.
                inflater.end();
            }
        }

        return retorno;
    }

    public byte[] compactarStream(InputStream stream) {

        try {

            // A null stream gives null without logging. An empty stream still reaches
            // compactarBytes as a zero-length array and yields a short zlib stream that is not
            // empty.
            if (stream == null) {
                return null;
            }
            // The whole stream is held in memory. The caller keeps ownership of the stream and
            // must close it.
            return this.compactarBytes(IOUtils.toByteArray(stream));
        } catch (IOException e) {
            LOGGER.error("Erro ao compactar stream. Detalhes: {}", e);
            return null;
        }

    }

    public byte[] descompactarStream(InputStream stream) {

        try {
            if (stream == null) {
                return null;
            }

            // A truncated or malformed stream ends in a logged error and a null result.
            byte[] dados = IOUtils.toByteArray(stream);

            return this.descompactarBytes(dados);


        } catch (IOException e) {
            LOGGER.error("Erro ao descompactar stream. Detalhes: {}", e);
            return null;
        }

    }

    public byte[] compactarBytes(byte[] dados) {

        try {
            // Null input returns null silently, while descompactarBytes rejects null with an
            // exception.
            if (dados == null) {
                return null;
            }
            return this.compressDeflater(dados);
        } catch (IOException e) {
            LOGGER.error("Erro ao compactar vetor de bytes. Detalhes: {}", e);
            return null;
        }

    }

    public byte[] descompactarBytes(byte[] dados) {

        try {
            if (dados == null) {
                // The catch blocks below do not handle IllegalArgumentException, so it reaches the
                // caller instead of becoming a null result.
                throw new IllegalArgumentException("Vetor de bytes inválido.");
            }

            return this.decompressDeflater(dados);
        } catch (IOException e) {
            LOGGER.error("Erro ao descompactar vetor de bytes. Detalhes: {}", e);
        } catch (DataFormatException e) {
            LOGGER.error("Erro ao descompactar vetor de bytes. Detalhes. Detalhes: {}", e);
        }

        // Reached only after a logged IOException or DataFormatException.
        return null;

    }

    /**
     * Runs a compress and decompress round trip on a fixed file and prints the size at each step.
     */
    public static void main(String[] args) {

        File file = new File("D:\\Versões DLL\\66\\pcagente.bin");

        try {
            byte[] dados = FileUtils.readFileToByteArray(file);

            byte[] compacto = null;
            byte[] descompact = null;
            try {
                // Sizes use integer division by 1024, so 3000 bytes prints as 2 Kbytes.
                System.out.println("Tamanho Original: " + dados.length / 1024 + " Kbytes");

                System.out.println(" **** Compactando os dados Deflater ****");

                ZipUtil zip = new ZipUtil();

                compacto = zip.compressDeflater(dados);

                System.out.println("Tamanho Compactado Deflater: " + compacto.length / 1024 + " Kbytes");

                descompact = zip.decompressDeflater(compacto);

                System.out.println("Dados descompactados Deflater: " + descompact.length / 1024 + " Kbytes");

            } catch (DataFormatException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
