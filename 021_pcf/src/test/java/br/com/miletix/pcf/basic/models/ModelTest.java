package br.com.miletix.pcf.basic.models;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class ModelTest {

    @Test
    void gettersConvertemOsTiposDoBancoEDoJson() {
        Model model = Models.newModel().add("byte", (byte) 7).add("short", (short) 300).add("bigint", new BigInteger("123456789012"))
                .add("bigdec", new BigDecimal("1E+3")).add("double", 12.0).add("frac", 2.5).add("texto", " 42 ")
                .add("textoDec", "3,5").add("flagS", "S").add("flagN", "N").add("um", 1).add("bool", Boolean.TRUE);

        assertEquals(Integer.valueOf(7), model.getInt("byte"));
        assertEquals(Long.valueOf(300), model.getLong("short"));
        assertEquals(Long.valueOf(123456789012L), model.getLong("bigint"));
        assertEquals("1000", model.getStr("bigdec"));
        assertEquals("12", model.getStr("double"));
        assertEquals("2.5", model.getStr("frac"));
        assertEquals(2, model.getInt("frac").intValue());
        assertEquals(Double.valueOf(42), model.getDou("texto"));
        assertEquals("42", model.getStr("texto"));
        assertEquals(new BigDecimal("2.5"), model.getBig("frac"));
        assertEquals(Float.valueOf(2.5f), model.getFloat("frac"));
        assertNull(model.getDou("textoDec"));
        assertTrue(model.getBoo("flagS") && model.getBoo("um") && model.getBoo("bool"));
        assertFalse(model.getBoo("flagN"));

        // chave ausente: null, exceto getBoo
        assertNull(model.getStr("x"));
        assertNull(model.getDou("x"));
        assertNull(model.getDate("x"));
        assertNull(model.getModel("x"));
        assertNull(model.getListModel("x"));
        assertFalse(model.getBoo("x"));
    }

    @Test
    void getDateAceitaTimestampMilissegundosETexto() {
        Timestamp timestamp = Timestamp.valueOf("2024-03-05 10:20:30");
        Model model = Models.newModel().add("ts", timestamp).add("millis", timestamp.getTime()).add("iso", "2024-03-05T10:20:30")
                .add("isoZ", "2024-03-05T13:20:30.500-03:00").add("br", "05/03/2024").add("lixo", "ontem");

        assertSame(timestamp, model.getDate("ts"));
        assertEquals(timestamp, new Timestamp(model.getDate("millis").getTime()));
        assertEquals(timestamp.getTime(), model.getDate("iso").getTime());
        assertEquals(Date.from(java.time.Instant.parse("2024-03-05T16:20:30.500Z")), model.getDate("isoZ"));
        assertEquals(Timestamp.valueOf("2024-03-05 00:00:00").getTime(), model.getDate("br").getTime());
        assertNull(model.getDate("lixo"));
    }

    @Test
    void jsonIdaEVoltaComAninhados() throws Exception {
        String json = "{\"codigo\":5,\"valor\":10.75,\"ativo\":\"true\",\"emissao\":1709644830000,"
                + "\"filial\":{\"codigo\":\"1\"},\"itens\":[{\"seq\":1},{\"seq\":2}]}";
        Model model = new ObjectMapper().readValue(json, Model.class);

        assertEquals(Long.valueOf(5), model.getLong("codigo"));
        assertEquals(Double.valueOf(10.75), model.getDou("valor"));
        assertTrue(model.getBoo("ativo"));
        assertEquals(new Date(1709644830000L), model.getDate("emissao"));
        assertEquals("1", model.getModel("filial").getStr("codigo"));
        ListModel itens = model.getListModel("itens");
        assertEquals(2, itens.get(1).getInt("seq").intValue());
        assertSame(itens, model.get("itens"));

        Model lido = new ObjectMapper().readValue(new ObjectMapper().writeValueAsString(model), Model.class);
        assertEquals(2, lido.getListModel("itens").size());
        assertFalse(lido.hasErrors());

        // Jackson 1 (exportacao/importacao das configuracoes)
        ListModel lista = new org.codehaus.jackson.map.ObjectMapper().readValue("[{\"estado\":\"SP\"}]", ListModel.class);
        assertEquals("SP", lista.get(0).getStr("estado"));
    }

    @Test
    void copyReplaceKeyENovosFilhos() {
        Model origem = Models.newModel().add("a", 1).add("b", "x");
        Model destino = Models.newModel().copy(origem, "a", "c").copy(origem, "b").replaceKey("c", "d");
        assertEquals("{b=x, d=1}", new java.util.TreeMap<>(destino).toString());
        assertEquals(origem, Models.newModel().copy(origem));
        ModelFieldMap campos = new ModelFieldMap();
        campos.put("b", "nome");
        assertEquals("x", Models.newModel().copy(origem, "b", campos).getStr("nome"));
        destino.newList("itens").add(Models.newModel());
        destino.newModel("filho").add("k", 2);
        assertEquals(1, destino.getListModel("itens").size());
        assertEquals(2, destino.getModel("filho").getInt("k").intValue());
    }
}
