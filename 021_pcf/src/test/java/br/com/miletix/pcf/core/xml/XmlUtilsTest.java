package br.com.miletix.pcf.core.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.basic.models.ModelError;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class XmlUtilsTest {

    @Test
    void filhosDaRaizViramChaves() {
        Model partilha = XmlUtils.toMap("<?xml version=\"1.0\"?><partilha><vlfcppart>1,50</vlfcppart>"
                + "<aliq><interna>18</interna></aliq><item><n>1</n></item><item><n>2</n></item><vazio/>"
                + "<cst>00</cst><cst>10</cst><cst>20</cst></partilha>");
        assertEquals("1,50", partilha.getStr("vlfcppart"));
        assertEquals(Integer.valueOf(18), partilha.getModel("aliq").getInt("interna"));
        assertEquals("2", partilha.getListModel("item").get(1).getStr("n"));
        assertEquals("", partilha.getStr("vazio"));
        assertEquals(Arrays.asList("00", "10", "20"), partilha.get("cst"));
        PCFException e = assertThrows(PCFException.class, () -> XmlUtils.toMap("<partilha>"));
        assertEquals(ModelError.ILLEGAL_ARGUMENT, e.getModelError());
    }
}
