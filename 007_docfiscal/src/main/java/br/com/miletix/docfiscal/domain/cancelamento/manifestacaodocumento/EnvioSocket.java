/*
 * Standalone console client that connects to port 3000 on the local host. For every line typed on
 * standard input, it sends the line and prints one line of reply.
 */
package br.com.miletix.docfiscal.domain.cancelamento.manifestacaodocumento;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class EnvioSocket {
	
	
	
	public static void main(String[] args) throws IOException {
        String hostName = "127.0.0.1";
        int portNumber = 3000;

        // try-with-resources closes the socket, the writer and both readers when the loop ends or
        // an error occurs.
        try (
            Socket echoSocket = new Socket(hostName, portNumber);
            PrintWriter out =
                new PrintWriter(echoSocket.getOutputStream(), true);
            BufferedReader in =
                new BufferedReader(
            		new InputStreamReader(echoSocket.getInputStream()));
            BufferedReader stdIn =
                new BufferedReader(
                    new InputStreamReader(System.in))
        ) {
            String userInput;
            while ((userInput = stdIn.readLine()) != null) {
                out.println(userInput);
                // Blocks until the server answers each line; if the server has closed, "RETORNO>
                // null" is printed.
                System.out.println("RETORNO> " + in.readLine());
            }
        } catch (UnknownHostException e) {
            System.err.println("Host n\ufffdo foi encontrado: " + hostName);
            // Both connection failures end the process with exit status 1.
            System.exit(1);
        } catch (IOException e) {
            System.err.println("Erro de conex\ufffdo com o host: " + hostName);
            System.exit(1);
        }
	}
}
