package br.com.miletix.stubs.host;

import java.io.File;
import java.nio.file.Files;

import br.com.miletix.stubs.dotnet.ServicoDotNet;
import br.com.miletix.stubs.sefaz.SefazStandIn;

import org.junit.jupiter.api.Test;

class TryLauncher {
    @Test
    void rodar() throws Exception {
        String home = System.getenv("MILETIX_HOME");
        File pfx = new File("/tmp/try15/windows.pfx");
        if (!pfx.exists()) {
            SefazStandIn.gerarChave(pfx, "empresa", "CN=EMPRESA WIN:11222333000181, C=BR", "senha123", null);
        }
        ServicoDotNet.arquivoPropriedades(home).delete();
        ServicoDotNet dotnet = new ServicoDotNet(pfx, "senha123", ServicoDotNet.arquivoPropriedades(home));
        dotnet.iniciar();
        SefazStandIn sefaz = new SefazStandIn("127.0.0.1", 0, 0, new File("/tmp/try15/sefaz"));
        sefaz.iniciar();
        int porta = 18888;
        Launcher.iniciar(porta);
        Files.writeString(new File("/tmp/try15/ports").toPath(), "host=" + porta + " sefazhttp=" + sefaz.getPortaHttp() + " sefazhttps=" + sefaz.getPortaHttps() + " dotnet=" + dotnet.getPorta() + " home=" + home + "\n");
        Thread.sleep(40 * 60 * 1000L);
    }
}
