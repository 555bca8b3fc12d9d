package br.com.miletix.docfiscal.framework.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

class SocketServiceTest {

    private static int portaLivre() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    @Test
    void respondeCadaLinhaAteOClienteFechar() throws Exception {
        int porta = portaLivre();
        SocketService service = new SocketService();
        service.start(porta, dados -> {
            String[] campos = dados.split("\\|");
            if ("erro".equals(campos[0])) {
                throw new IllegalArgumentException("comando inválido");
            }
            return "100|" + campos[0];
        });
        try (Socket cliente = new Socket("127.0.0.1", porta);
                PrintWriter out = new PrintWriter(cliente.getOutputStream(), true);
                BufferedReader in = new BufferedReader(new InputStreamReader(cliente.getInputStream()))) {
            assertTrue(service.isRunning());
            out.println("2|1400|1|1|x|1|a|b|c|d|e|f|g|h");
            assertEquals("100|2", in.readLine());
            out.println("erro|x");
            assertEquals("comando inválido", in.readLine());
            out.println("7|y");
            assertEquals("100|7", in.readLine());
        } finally {
            service.stop();
        }
        assertFalse(service.isRunning());
    }

    @Test
    void portaOcupada() throws Exception {
        try (ServerSocket ocupada = new ServerSocket(0)) {
            SocketService service = new SocketService();
            assertThrows(UncheckedIOException.class, () -> service.start(ocupada.getLocalPort(), d -> d));
            assertFalse(service.isRunning());
        }
    }

}
