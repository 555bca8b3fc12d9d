package br.com.miletix.docfiscal.framework.util;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rede da maquina: enderecos IP locais e acesso a internet.
 */
public class HttpUtil {

    /** Portal nacional da NF-e: se ele responde, ha acesso a internet. */
    private static final String HOST_TESTE_CONEXAO = "www.nfe.fazenda.gov.br";
    private static final int TIMEOUT_MS = 5000;

    private HttpUtil() {
    }

    /**
     * Enderecos IPv4 das interfaces ativas da maquina, exceto o de loopback (que so aparece quando
     * nao ha outro).
     */
    public static List<String> obterListaIp() {
        List<String> ips = new ArrayList<>();
        try {
            for (NetworkInterface interfaceRede : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!interfaceRede.isUp() || interfaceRede.isLoopback()) {
                    continue;
                }
                for (InetAddress endereco : Collections.list(interfaceRede.getInetAddresses())) {
                    if (endereco instanceof Inet4Address) {
                        ips.add(endereco.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            // sem acesso as interfaces: fica so o loopback
        }
        if (ips.isEmpty()) {
            ips.add(InetAddress.getLoopbackAddress().getHostAddress());
        }
        return ips;
    }

    public static boolean isConnect() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(HOST_TESTE_CONEXAO, 443), TIMEOUT_MS);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

}
