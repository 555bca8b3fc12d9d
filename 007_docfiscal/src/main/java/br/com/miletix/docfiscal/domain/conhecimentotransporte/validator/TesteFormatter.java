/*
 * Fills bracketed placeholders in three text templates with values from a fixed list of maps, and
 * prints the result from main. Each map holds NUMNOTA, NUMCAR, CODMOTORISTA and NOME. For every
 * map and every template the placeholders are replaced, and each filled text is appended to one
 * string after a space.
 */
package br.com.miletix.docfiscal.domain.conhecimentotransporte.validator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class TesteFormatter {

    /**
     * The static block fills this list once, and its order sets the order of the printed texts.
     */
    private static List<SortedMap<String, String>>  leitores = new ArrayList<>();

    static {
        leitores.add(map("1", "0", "10", "SILVEIRA"));
        leitores.add(map("2", "0", "10", "SILVEIRA"));
        leitores.add(map("3", "0", "10", "SILVEIRA"));
        leitores.add(map("4", "0", "10", "SILVEIRA"));
        leitores.add(map("5", "0", "10", "SILVEIRA"));
        leitores.add(map("6", "0", "10", "SILVEIRA"));
        leitores.add(map("7", "0", "10", "SILVEIRA"));
        leitores.add(map("9", "0", "10", "SILVEIRA"));
        leitores.add(map("10", "0", "10", "SILVEIRA"));
        leitores.add(map("11", "0", "10", "SILVEIRA"));
        leitores.add(map("12", "0", "10", "SILVEIRA"));
    }

    /**
     * The TreeMap keeps keys sorted, so replacement runs through CODMOTORISTA, NOME, NUMCAR and
     * NUMNOTA in that order.
     */
    private static SortedMap<String, String> map(String numeroNota, String numeroCar, String codigoMotorista, String nome) {
        SortedMap<String, String> map = new TreeMap<>();
        map.put("NUMNOTA", numeroNota);
        map.put("NUMCAR", numeroCar);
        map.put("CODMOTORISTA", codigoMotorista);
        map.put("NOME", nome);
        return map;
    }

    public static void main(String[] args) {
        List<String> listaTextos = new ArrayList<>(3);
        listaTextos.add("TESTE [NOME]");
        listaTextos.add("TESTE N. NOTA = [%FNUMNOTA] E TESTE N. CARREGAMENTO = [NUMCAR] E TESTE COD. MOTORISTA = [CODMOTORISTA] E TESTE NOME = [NOME]");
        listaTextos.add("CARRG = [NUMCAR]");

        Iterator<SortedMap<String, String>> iterator = leitores.iterator();
        String mensagem = "";

        while (iterator.hasNext()) {
            SortedMap<String, String> leitor = iterator.next();

            for (String itemTexto : listaTextos) {
                List<String> as = new ArrayList<>(leitor.keySet());

                // The %F marker is only stripped, so "[%FNUMNOTA]" becomes "[NUMNOTA]" and is
                // filled like any other placeholder, giving "1" for the first map.
                String texto = itemTexto.replace("%F", "");

                for (int i = 0; i < leitor.size(); i++) {
                    String campo = as.get(i);
                    // A placeholder with no matching key stays in the text unchanged. For example,
                    // "CARRG = [NUMCAR]" with the first map gives "CARRG = 0".
                    texto = texto.replace(String.format("[%s]", campo), leitor.get(campo));
                }

                mensagem += texto != null && !texto.isEmpty() ? " " + texto.trim() : "";
            }
        }

        System.out.println("\n\n\n\n" + mensagem);
    }

}
