/*
 * Collects pending stock failure messages, writes them into a local text file, emails that file
 * and then marks each message as excluded. processar does work only when the current hour is 8 or
 * 13 and the count query reports the failure table. enviarEmailFalhas reads the file that
 * processar has just written, so it must run after the write. An email failure is logged and does
 * not stop the rows from being marked.
 */
package br.com.miletix.docfiscal.tools.estoque.bs;

import br.com.miletix.docfiscal.domain.configuracao.BusinessService;
import br.com.miletix.docfiscal.domain.email.EmailBs;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.Models;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ValidacaoEstoqueBs extends BusinessService {

    /**
     * Fixed path shared by the file write in processar and the attachment in enviarEmailFalhas.
     */
    private final String ARQUIVO_ESTOQUE = "c:/Temp/AnaliseEstoque.txt";

    private static final Logger logger = LoggerFactory.getLogger(ValidacaoEstoqueBs.class);

    @Autowired
    private EmailBs emailBs;

    /**
     * Returns true only when the query returns a row whose qtdeReg is above zero; a null result
     * counts as absent.
     */
    public boolean existeTabelaMensagemLogFalha() {
        Model model = findOracle("consulta-existencia-pcmensagemlogfalha.sql");

        if (model == null || model.getInt("qtdeReg") <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public ListModel consultarFalhaEstoque() {
        return listOracle("valida-estoque-pcmensagemlogfalha.sql");
    }

    public void atualizarExclusaoFalhaEstoque(int codMens) {
        changeAllOracle("atualiza-exclusao-pcmensagemlogfalha.sql", Models.newModel().add("codmens", codMens));
    }

    public synchronized void processar() {
        // Compares the local hour of day (0–23); calls made at any other hour return at once.
        if (new Date().getHours() != 8 && new Date().getHours() != 13) {
            return;
        }

        boolean existe = existeTabelaMensagemLogFalha();
        if (!existe) {
            return;
        }

        logger.debug("Verificando tabela PCMENSAGEMLOGFALHA");
        ListModel registros = consultarFalhaEstoque();
        if (registros == null || registros.isEmpty()) {
            return;
        }

        // The old file is removed so that the attachment holds only this run's messages.
        File arquivo = new File(ARQUIVO_ESTOQUE);
        if (arquivo.exists()) {
            FileUtils.deleteQuietly(arquivo);
        }

        StringBuilder strings = new StringBuilder();

        for (Model reg : registros) {
            // Each message adds two lines to the file: its subject, then its body.
            String mensagem = reg.getStr("assunto").concat("\n").concat(reg.getStr("mensagem")).concat("\n");
            strings.append(mensagem);
        }

        try {
            // If the write fails, the old file has already been deleted, so processing stops
            // here and the rows stay pending.
            FileUtils.writeStringToFile(arquivo, strings.toString());
        } catch (IOException e) {
            logger.error("Erro ao gravar aquivo de valida\u00e7\u00e3o de estoque:", e);
            return;
        }

        // Email errors are caught here, so the rows are still marked as excluded even if the file
        // was never sent.
        try {
            enviarEmailFalhas();
        } catch (Exception e) {
            logger.error("Erro ao enviar e-mail", e);
        }

        // The loop sits inside a single try, so the first failed update stops the remaining rows
        // from being marked.
        try {
            for (Model reg : registros) {
                atualizarExclusaoFalhaEstoque(reg.getInt("codmens"));
            }
        } catch (Exception e) {
            logger.error("Erro ao atualizar registro como excluido: ", e);
        }
    }

    /**
     * Sends nothing if the file is missing; the recipient list is fixed in code.
     */
    public void enviarEmailFalhas() {
        File arquivo = new File(ARQUIVO_ESTOQUE);
        if (arquivo.exists()) {
            String[] emails = {"qualidade@empresa.example"};

            emailBs.emailAvulso("Problema de estoque", "Avaliar o arquivo em anexo.", arquivo, emails);
        }
    }

}
