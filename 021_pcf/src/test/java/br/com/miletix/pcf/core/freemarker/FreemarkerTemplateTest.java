package br.com.miletix.pcf.core.freemarker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;
import br.com.miletix.pcf.basic.models.Models;

import java.sql.Timestamp;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.JdbcUtils;

/** O job dos BusinessService: o mesmo Model renderiza o SQL e liga os :parametros; a linha volta como Model. */
class FreemarkerTemplateTest {

    @Test
    void templateAoLadoDaClasseRenderizaELigaParametrosDoMesmoModel() {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL("jdbc:h2:mem:pcf;MODE=Oracle;DB_CLOSE_DELAY=-1");
        NamedParameterJdbcTemplate jdbc = new NamedParameterJdbcTemplate(dataSource);
        jdbc.getJdbcTemplate().execute("CREATE TABLE NOTAS (NUMNOTA NUMBER(9), VLTOTAL NUMBER(12,2),"
                + " DTSAIDA TIMESTAMP, ENVIADA BOOLEAN, COD_FILIAL VARCHAR2(2))");
        jdbc.getJdbcTemplate().execute("INSERT INTO NOTAS VALUES (10, 150.25, TIMESTAMP '2024-03-05 10:20:30', TRUE, '1'),"
                + " (11, 99, NULL, FALSE, '1'), (12, 1, NULL, NULL, '2')");

        Model params = Models.newModel().add("codfilial", "1");
        String sql = FreemarkerTemplate.parseFile(FreemarkerTemplateTest.class, "listar-notas.sql", params);
        assertFalse(sql.contains("NUMNOTA = :numnota"));
        assertEquals(2, jdbc.queryForList(sql, params).size());

        params.add("numnota", 10L);
        sql = FreemarkerTemplate.parseFile(FreemarkerTemplateTest.class, "listar-notas.sql", params);
        assertTrue(sql.contains("NUMNOTA = :numnota"));
        ListModel rows = new ListModel();
        for (Map<String, Object> row : jdbc.queryForList(sql, params)) {
            Model model = Models.newModel();
            row.forEach((column, value) -> model.add(JdbcUtils.convertUnderscoreNameToPropertyName(column), value));
            rows.add(model);
        }
        Model nota = rows.get(0);
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(10), nota.getInt("numnota"));
        assertEquals("10", nota.getStr("numnota"));
        assertEquals(150.25, nota.getDou("vltotal"));
        assertEquals("150.25", nota.getStr("vltotal"));
        assertEquals(Timestamp.valueOf("2024-03-05 10:20:30"), nota.getDate("dtsaida"));
        assertTrue(nota.getBoo("enviada"));
        assertEquals(Long.valueOf(1), nota.getLong("codFilial"));
        assertNull(nota.getInt("numnotaInexistente"));
    }

    @Test
    void modelNuloETemplateAusente() {
        assertFalse(FreemarkerTemplate.parseFile(FreemarkerTemplateTest.class, "listar-notas.sql", null).contains(":numnota"));
        PCFException e = assertThrows(PCFException.class,
                () -> FreemarkerTemplate.parseFile(FreemarkerTemplateTest.class, "nao-existe.sql", null));
        assertEquals(ModelError.GENERAL, e.getModelError());
        assertTrue(e.getDetails().contains("br/com/miletix/pcf/core/freemarker/nao-existe.sql"));
    }
}
