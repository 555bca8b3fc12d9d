package br.com.miletix.stubs.erp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.sql.DataSource;

import br.com.miletix.autenticador.domain.model.Cliente;
import br.com.miletix.autenticador.framework.core.datasource.DaoImpl;
import br.com.miletix.autenticador.framework.core.datasource.DataBaseType;
import br.com.miletix.autenticador.frontoffice.domain.cliente.ClienteBs;
import br.com.miletix.autenticador.frontoffice.domain.filial.FilialBs;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/** The autenticador's ERP queries (client, database id, default branch) on the ERP's tables. */
class ConsultasErpTest {

    @Test
    void clienteEIdDoBancoVemDoErpEFilialPadraoEADoCnpjLicenciado() throws Exception {
        System.setProperty("erp.pasta", new File("erp-consultas-" + System.nanoTime()).getAbsolutePath());
        DriverErp.registrar();
        DataSource erp = new DriverManagerDataSource("jdbc:oracle:thin:@" + DriverErp.endereco() + "/ERP", "ERP", "erp");
        String dbid;
        try (Connection c = erp.getConnection(); Statement st = c.createStatement()) {
            // the stand-in holds the client code row an installed ERP holds
            st.execute("UPDATE PCCONSUM SET CODCLIPC = 4321");
            st.execute("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, CGC) VALUES ('1', 'Matriz', '11.111.111/0001-11')");
            st.execute("INSERT INTO PCFILIAL (CODIGO, RAZAOSOCIAL, CGC) VALUES ('2', 'Loja', '22.222.222/0001-22')");
            st.execute("INSERT INTO PCAUTCNPJ (CODCLI, CNPJ) VALUES (4321, '22222222000122')");
            try (ResultSet rs = st.executeQuery("SELECT DBID FROM V$DATABASE")) {
                rs.next();
                dbid = rs.getString(1);
            }
        }
        try (AnnotationConfigApplicationContext contexto = new AnnotationConfigApplicationContext()) {
            contexto.registerBean(DataBaseType.prod.name(), DataSource.class, () -> erp);
            contexto.register(DaoImpl.class, ClienteBs.class, FilialBs.class);
            contexto.refresh();

            Cliente cliente = contexto.getBean(ClienteBs.class).consultarDadosCliente(DataBaseType.prod);
            assertEquals("4321", String.valueOf(cliente.getCodigoCliente()));
            assertEquals(dbid, cliente.getIdDbOracle());

            FilialBs filiais = contexto.getBean(FilialBs.class);
            assertEquals("2", filiais.buscarFilialDefault().getCodigo());
            try (Connection c = erp.getConnection(); Statement st = c.createStatement()) {
                st.execute("DELETE FROM PCAUTCNPJ");
            }
            assertEquals("1", filiais.buscarFilialDefault().getCodigo());
        }
    }
}
