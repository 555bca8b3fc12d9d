package br.com.miletix.docfiscal.domain.nf;

import static br.com.miletix.docfiscal.domain.nf.XmlTeste.NFE;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.acertarNamespaces;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.assinaturaValida;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.assinar;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.dom;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.el;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.filhos;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.gravar;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.ler;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.lista;
import static br.com.miletix.docfiscal.domain.nf.XmlTeste.trecho;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.evento.canc.TEnvEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TProcEvento;
import br.com.miletix.docfiscal.domain.evento.canc.TRetEnvEvento;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Eventos da NF-e (cancelamento, EPEC, CC-e): o lote sai na ordem do leiaute 1.00, o
 * retorno preenche o que o servico le, e o evento assinado, lido de volta do disco, vai para o
 * procEventoNFe com a assinatura ainda valida.
 */
class EventosXmlTest {

    private static final String CHAVE = "35240512345678000199550010000001231000000011";

    private static String retorno(String tpEvento) {
        return "<retEnvEvento xmlns=\"" + NFE + "\" versao=\"1.00\"><idLote>7</idLote><tpAmb>2</tpAmb>"
                + "<verAplic>SP_EVENTOS</verAplic><cOrgao>35</cOrgao><cStat>128</cStat><xMotivo>Lote de evento processado</xMotivo>"
                + "<retEvento versao=\"1.00\"><infEvento><tpAmb>2</tpAmb><verAplic>SP_EVENTOS</verAplic><cOrgao>35</cOrgao>"
                + "<cStat>135</cStat><xMotivo>Evento registrado e vinculado a NF-e</xMotivo><chNFe>" + CHAVE + "</chNFe>"
                + "<tpEvento>" + tpEvento + "</tpEvento><nSeqEvento>1</nSeqEvento><dhRegEvento>2024-05-11T10:00:00-03:00</dhRegEvento>"
                + "<nProt>135240000000009</nProt></infEvento></retEvento></retEnvEvento>";
    }

    private static void confereProc(String procXml) throws Exception {
        assertEquals(lista("evento", "retEvento"), filhos(dom(procXml).getDocumentElement()));
        assertEquals(lista("infEvento", "Signature"), filhos(el(dom(procXml), "evento")));
        assertTrue(assinaturaValida(procXml, "infEvento"), procXml);
    }

    @Test
    void cancelamento() throws Exception {
        br.com.miletix.docfiscal.domain.evento.canc.ObjectFactory f = new br.com.miletix.docfiscal.domain.evento.canc.ObjectFactory();
        TEvento.InfEvento.DetEvento det = new TEvento.InfEvento.DetEvento();
        det.setXJust("Cancelamento por erro de digitacao");
        det.setNProt("135240000000001");
        det.setDescEvento("Cancelamento");
        det.setVersao("1.00");
        TEvento.InfEvento inf = new TEvento.InfEvento();
        inf.setDetEvento(det);
        inf.setCNPJ("12345678000199");
        inf.setVerEvento("1.00");
        inf.setNSeqEvento("1");
        inf.setTpEvento("110111");
        inf.setDhEvento("2024-05-11T09:59:00-03:00");
        inf.setChNFe(CHAVE);
        inf.setTpAmb("2");
        inf.setCOrgao("35");
        inf.setId("ID110111" + CHAVE + "01");
        TEvento ev = new TEvento();
        ev.setInfEvento(inf);
        ev.setVersao("1.00");
        TEnvEvento env = f.createTEnvEvento();
        env.setIdLote("7");
        env.setVersao("1.00");
        env.getEvento().add(ev);
        String xml = acertarNamespaces(gravar(f.getClass(), new JAXBElement<TEnvEvento>(new QName(NFE, "envEvento"), TEnvEvento.class, env)));
        Document d = dom(xml);
        assertEquals(lista("idLote", "evento"), filhos(d.getDocumentElement()));
        assertEquals(lista("cOrgao", "tpAmb", "CNPJ", "chNFe", "dhEvento", "tpEvento", "nSeqEvento", "verEvento", "detEvento"), filhos(el(d, "infEvento")));
        assertEquals(lista("descEvento", "nProt", "xJust"), filhos(el(d, "detEvento")));

        TEvento lido = (TEvento) ler(f.getClass(), trecho(assinar(xml, "infEvento"), "evento"));
        TRetEnvEvento ret = (TRetEnvEvento) ler(f.getClass(), retorno("110111"));
        assertEquals("128", ret.getCStat());
        assertEquals("2", ret.getTpAmb());
        assertEquals("135", ret.getRetEvento().get(0).getInfEvento().getCStat());
        assertEquals("2024-05-11T10:00:00-03:00", ret.getRetEvento().get(0).getInfEvento().getDhRegEvento());

        // Como em NfeCancelamentoService.atualizarStatusCancelamento.
        TProcEvento proc = new TProcEvento();
        proc.setEvento(lido);
        proc.setRetEvento(ret.getRetEvento().get(0));
        proc.setVersao(lido.getVersao());
        confereProc(acertarNamespaces(gravar(f.getClass(), new JAXBElement<TProcEvento>(new QName("procEventoNFe"), TProcEvento.class, proc))));
    }

    @Test
    void epec() throws Exception {
        br.com.miletix.docfiscal.domain.evento.epec.ObjectFactory f = new br.com.miletix.docfiscal.domain.evento.epec.ObjectFactory();
        br.com.miletix.docfiscal.domain.evento.epec.TEvento.InfEvento.DetEvento.Dest dest = new br.com.miletix.docfiscal.domain.evento.epec.TEvento.InfEvento.DetEvento.Dest();
        dest.setVST("0.00");
        dest.setVICMS("1.80");
        dest.setVNF("10.00");
        dest.setCPF("12345678909");
        dest.setUF(TUf.RJ);
        br.com.miletix.docfiscal.domain.evento.epec.TEvento.InfEvento.DetEvento det = new br.com.miletix.docfiscal.domain.evento.epec.TEvento.InfEvento.DetEvento();
        det.setDest(dest);
        det.setIE("123456789");
        det.setTpNF("1");
        det.setDhEmi("2024-05-11T09:50:00-03:00");
        det.setVerAplic("1.0");
        det.setTpAutor("1");
        det.setCOrgaoAutor("35");
        det.setDescEvento("EPEC");
        det.setVersao("1.00");
        br.com.miletix.docfiscal.domain.evento.epec.TEvento.InfEvento inf = new br.com.miletix.docfiscal.domain.evento.epec.TEvento.InfEvento();
        inf.setDetEvento(det);
        inf.setVerEvento("1.00");
        inf.setNSeqEvento("1");
        inf.setTpEvento("110140");
        inf.setDhEvento("2024-05-11T09:59:00-03:00");
        inf.setChNFe(CHAVE);
        inf.setCNPJ("12345678000199");
        inf.setTpAmb("2");
        inf.setCOrgao("91");
        inf.setId("ID110140" + CHAVE + "01");
        br.com.miletix.docfiscal.domain.evento.epec.TEvento ev = new br.com.miletix.docfiscal.domain.evento.epec.TEvento();
        ev.setInfEvento(inf);
        ev.setVersao("1.00");
        br.com.miletix.docfiscal.domain.evento.epec.TEnvEvento env = new br.com.miletix.docfiscal.domain.evento.epec.TEnvEvento();
        env.setIdLote("7");
        env.setVersao("1.00");
        env.getEvento().add(ev);
        String xml = acertarNamespaces(gravar(f.getClass(), f.createEnvEvento(env)));
        Document d = dom(xml);
        assertEquals(lista("descEvento", "cOrgaoAutor", "tpAutor", "verAplic", "dhEmi", "tpNF", "IE", "dest"), filhos(el(d, "detEvento")));
        assertEquals(lista("UF", "CPF", "vNF", "vICMS", "vST"), filhos(el(d, "dest")));
        assertEquals("RJ", el(d, "UF").getTextContent());

        br.com.miletix.docfiscal.domain.evento.epec.TEvento lido = (br.com.miletix.docfiscal.domain.evento.epec.TEvento) ler(f.getClass(), trecho(assinar(xml, "infEvento"), "evento"));
        br.com.miletix.docfiscal.domain.evento.epec.TRetEnvEvento ret = (br.com.miletix.docfiscal.domain.evento.epec.TRetEnvEvento) ler(f.getClass(), retorno("110140"));
        assertEquals("7", ret.getIdLote());
        assertEquals("135240000000009", ret.getRetEvento().get(0).getInfEvento().getNProt());
        assertEquals(TUf.RJ, lido.getInfEvento().getDetEvento().getDest().getUF());

        // Como em NfeEpecService, com o procEventoNFe da fabrica.
        br.com.miletix.docfiscal.domain.evento.epec.TProcEvento proc = new br.com.miletix.docfiscal.domain.evento.epec.TProcEvento();
        proc.setEvento(lido);
        proc.setRetEvento(ret.getRetEvento().get(0));
        proc.setVersao("1.00");
        confereProc(acertarNamespaces(gravar(f.getClass(), f.createProcEventoNFe(proc))));
    }

    @Test
    void cartaCorrecao() throws Exception {
        br.com.miletix.docfiscal.domain.cc.envi.ObjectFactory f = new br.com.miletix.docfiscal.domain.cc.envi.ObjectFactory();
        br.com.miletix.docfiscal.domain.cc.envi.TEvento.InfEvento.DetEvento det = new br.com.miletix.docfiscal.domain.cc.envi.TEvento.InfEvento.DetEvento();
        det.setXCondUso("A Carta de Correcao e disciplinada pelo paragrafo 1o-A do art. 7o do Convenio S/N");
        det.setXCorrecao("Peso bruto correto: 12,5 kg");
        det.setDescEvento("Carta de Correcao");
        det.setVersao("1.00");
        br.com.miletix.docfiscal.domain.cc.envi.TEvento.InfEvento inf = new br.com.miletix.docfiscal.domain.cc.envi.TEvento.InfEvento();
        inf.setDetEvento(det);
        inf.setVerEvento("1.00");
        inf.setNSeqEvento("1");
        inf.setTpEvento("110110");
        inf.setDhEvento("2024-05-11T09:59:00-03:00");
        inf.setChNFe(CHAVE);
        inf.setCNPJ("12345678000199");
        inf.setTpAmb("2");
        inf.setCOrgao("35");
        inf.setId("ID110110" + CHAVE + "01");
        br.com.miletix.docfiscal.domain.cc.envi.TEvento ev = new br.com.miletix.docfiscal.domain.cc.envi.TEvento();
        ev.setInfEvento(inf);
        ev.setVersao("1.00");
        br.com.miletix.docfiscal.domain.cc.envi.TEnvEvento env = new br.com.miletix.docfiscal.domain.cc.envi.TEnvEvento();
        env.setIdLote("7");
        env.setVersao("1.00");
        env.getEvento().add(ev);
        String xml = acertarNamespaces(gravar(f.getClass(), f.createEnvEvento(env)));
        assertEquals(lista("descEvento", "xCorrecao", "xCondUso"), filhos(el(dom(xml), "detEvento")));

        br.com.miletix.docfiscal.domain.cc.envi.TEvento lido = (br.com.miletix.docfiscal.domain.cc.envi.TEvento) ler(f.getClass(), trecho(assinar(xml, "infEvento"), "evento"));
        br.com.miletix.docfiscal.domain.cc.envi.TRetEnvEvento ret = (br.com.miletix.docfiscal.domain.cc.envi.TRetEnvEvento) ler(f.getClass(), retorno("110110"));
        assertEquals("128", ret.getCStat());
        assertEquals(CHAVE, ret.getRetEvento().get(0).getInfEvento().getChNFe());
        assertEquals("1.00", ret.getRetEvento().get(0).getVersao());

        // Como em CartaCorrecaoNfeBs: versao do proc vem do retorno.
        br.com.miletix.docfiscal.domain.cc.envi.TProcEvento proc = new br.com.miletix.docfiscal.domain.cc.envi.TProcEvento();
        proc.setEvento(lido);
        proc.setRetEvento(ret.getRetEvento().get(0));
        proc.setVersao(ret.getRetEvento().get(0).getVersao());
        confereProc(acertarNamespaces(gravar(f.getClass(), f.createProcEventoNFe(proc))));
    }

}
