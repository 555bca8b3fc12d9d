/*
 * Part of the stand-in for the tax authority's web services (SEFAZ): the state it keeps (receipts, protocols,
 * authorised documents, their events, voided ranges, documents addressed to a CNPJ, taxpayers seen in authorised
 * notes) and the rules of the NF-e 4.00, CT-e 3.00 and MDF-e 3.00 layouts that decide each status code.
 */
package br.com.miletix.stubs.sefaz;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Element;

public class Autorizador {

    static final String VER_APLIC = "SEFAZ-STANDIN-1.0";

    /** What differs between the three documents: names, namespace, version. */
    public enum Modelo {
        NFE("nfe", "4.00", "NF-e", "55", "NFe", "infNFe", "chNFe", "nNF", "cNF", "nfeProc", "procEventoNFe"),
        CTE("cte", "3.00", "CT-e", "57", "CTe", "infCte", "chCTe", "nCT", "cCT", "cteProc", "procEventoCTe"),
        MDFE("mdfe", "3.00", "MDF-e", "58", "MDFe", "infMDFe", "chMDFe", "nMDF", "cMDF", "mdfeProc", "procEventoMDFe");

        final String sigla, versao, nome, mod, doc, inf, ch, numero, codigo, proc, procEvento;

        Modelo(String sigla, String versao, String nome, String mod, String doc, String inf, String ch, String numero,
                String codigo, String proc, String procEvento) {
            this.sigla = sigla;
            this.versao = versao;
            this.nome = nome;
            this.mod = mod;
            this.doc = doc;
            this.inf = inf;
            this.ch = ch;
            this.numero = numero;
            this.codigo = codigo;
            this.proc = proc;
            this.procEvento = procEvento;
        }

        String ns() {
            return "http://www.portalfiscal.inf.br/" + sigla;
        }

        /** "do"/"da" before the document's name, as the layouts' messages say it. */
        String artigo() {
            return this == NFE ? "da" : "do";
        }
    }

    public static final class Documento {
        public Modelo modelo;
        public String chave, xml, protocolo, nProt, cnpjEmitente, serie, cUF, cnpjDestinatario;
        public long numero;
        public int situacao = 100;
        public final List<String> eventos = new ArrayList<>();
        final List<String> sequencias = new ArrayList<>();
    }

    private static final class Faixa {
        public Modelo modelo;
        String cUF, cnpj, serie;
        long inicio, fim;
    }

    private long sequencia = 1;
    private final Map<String, String> lotes = new HashMap<>();
    private final Map<String, Documento> documentos = new LinkedHashMap<>();
    private final List<Faixa> inutilizadas = new ArrayList<>();
    /** CNPJ -> documents addressed to it, in NSU order (NSU = position + 1). */
    private final Map<String, List<String[]>> distribuicao = new HashMap<>();
    /** UF + CNPJ -> infCad. */
    private final Map<String, String> cadastro = new LinkedHashMap<>();

    public synchronized Documento documento(String chave) {
        return documentos.get(chave);
    }

    /** Answers one message (the element inside the *DadosMsg); the header's cUF stands in when the body has none. */
    public synchronized String processar(Element msg, String cUFCabecalho) {
        String nome = msg.getLocalName();
        switch (nome) {
            case "consStatServ": return status(Modelo.NFE, msg, cUFCabecalho, "retConsStatServ");
            case "consStatServCte": return status(Modelo.CTE, msg, cUFCabecalho, "retConsStatServCte");
            case "consStatServMDFe": return status(Modelo.MDFE, msg, cUFCabecalho, "retConsStatServMDFe");
            case "enviNFe": return lote(Modelo.NFE, msg, cUFCabecalho, "retEnviNFe");
            case "enviCTe": return lote(Modelo.CTE, msg, cUFCabecalho, "retEnviCte");
            case "enviMDFe": return lote(Modelo.MDFE, msg, cUFCabecalho, "retEnviMDFe");
            case "consReciNFe": return recibo(Modelo.NFE, msg, "retConsReciNFe");
            case "consReciCTe": return recibo(Modelo.CTE, msg, "retConsReciCTe");
            case "consReciMDFe": return recibo(Modelo.MDFE, msg, "retConsReciMDFe");
            case "consSitNFe": return situacao(Modelo.NFE, msg, cUFCabecalho, "retConsSitNFe");
            case "consSitCTe": return situacao(Modelo.CTE, msg, cUFCabecalho, "retConsSitCTe");
            case "consSitMDFe": return situacao(Modelo.MDFE, msg, cUFCabecalho, "retConsSitMDFe");
            case "envEvento": return loteEventos(msg);
            case "eventoCTe": return eventoUnico(Modelo.CTE, msg, "retEventoCTe");
            case "eventoMDFe": return eventoUnico(Modelo.MDFE, msg, "retEventoMDFe");
            case "inutNFe": return inutilizar(Modelo.NFE, msg, "retInutNFe");
            case "inutCTe": return inutilizar(Modelo.CTE, msg, "retInutCTe");
            case "ConsCad": return consultarCadastro(msg);
            case "distDFeInt": return distribuir(msg);
            default: throw new IllegalArgumentException("Mensagem não atendida por este serviço: " + nome);
        }
    }

    // ----------------------------------------------------------------------------------------- status

    private String status(Modelo m, Element msg, String cUFCabecalho, String ret) {
        String cUF = primeiro(Xml.texto(msg, "cUF"), cUFCabecalho);
        String[] rej = verificarRaiz(m, msg, m.versao);
        if (rej == null && !"STATUS".equals(Xml.texto(msg, "xServ"))) {
            rej = new String[] {"225", "Rejeição: Falha no Schema XML: xServ deve ser STATUS"};
        }
        String[] st = rej != null ? rej : new String[] {"107", "Serviço em Operação"};
        return abrir(ret, m, m.versao) + Xml.el("tpAmb", Xml.texto(msg, "tpAmb")) + Xml.el("verAplic", VER_APLIC)
                + Xml.el("cStat", st[0]) + Xml.el("xMotivo", st[1]) + Xml.el("cUF", cUF) + Xml.el("dhRecbto", agora())
                + (rej == null ? Xml.el("tMed", "1") : "") + "</" + ret + ">";
    }

    // ----------------------------------------------------------------------------------------- batch and receipt

    private String lote(Modelo m, Element msg, String cUFCabecalho, String ret) {
        List<Element> docs = Xml.filhos(msg, m.doc);
        String cUF = cUFCabecalho;
        if (cUF == null && !docs.isEmpty()) {
            cUF = Xml.texto(Xml.filho(docs.get(0), m.inf), "ide", "cUF");
        }
        String tpAmb = docs.isEmpty() ? null : Xml.texto(Xml.filho(docs.get(0), m.inf), "ide", "tpAmb");
        String[] rej = verificarRaiz(m, msg, m.versao);
        if (rej == null && (docs.isEmpty() || docs.size() > 50)) {
            rej = new String[] {"225", "Rejeição: Falha no Schema XML do lote de " + m.nome};
        }
        String inicio = abrir(ret, m, m.versao) + Xml.el("tpAmb", tpAmb);
        if (m != Modelo.NFE) {
            inicio += Xml.el("cUF", cUF);
        }
        inicio += Xml.el("verAplic", VER_APLIC);
        if (rej != null) {
            return inicio + Xml.el("cStat", rej[0]) + Xml.el("xMotivo", rej[1]) + (m == Modelo.NFE ? Xml.el("cUF", cUF) : "")
                    + "</" + ret + ">";
        }
        StringBuilder protocolos = new StringBuilder();
        for (Element doc : docs) {
            protocolos.append(autorizar(m, doc, tpAmb));
        }
        String dh = agora();
        if (m == Modelo.NFE && "1".equals(Xml.texto(msg, "indSinc"))) {
            // Synchronous batch: one note, answered at once with its protocol.
            return inicio + Xml.el("cStat", "104") + Xml.el("xMotivo", "Lote processado") + Xml.el("cUF", cUF)
                    + Xml.el("dhRecbto", dh) + protocolos + "</" + ret + ">";
        }
        String nRec = numero(cUF);
        lotes.put(nRec, m.name() + "|" + tpAmb + "|" + cUF + "|" + protocolos);
        String infRec = "<infRec>" + Xml.el("nRec", nRec) + (m == Modelo.NFE ? "" : Xml.el("dhRecbto", dh)) + Xml.el("tMed", "1")
                + "</infRec>";
        return inicio + Xml.el("cStat", "103") + Xml.el("xMotivo", "Lote recebido com sucesso")
                + (m == Modelo.NFE ? Xml.el("cUF", cUF) + Xml.el("dhRecbto", dh) : "") + infRec + "</" + ret + ">";
    }

    private String recibo(Modelo m, Element msg, String ret) {
        String nRec = Xml.texto(msg, "nRec");
        String lote = nRec == null ? null : lotes.get(nRec);
        String tpAmb = Xml.texto(msg, "tpAmb");
        String cUF = nRec != null && nRec.length() >= 2 ? nRec.substring(0, 2) : null;
        String[] st;
        String protocolos = "";
        if (lote == null || !lote.startsWith(m.name() + "|")) {
            st = new String[] {"106", "Rejeição: Lote não localizado"};
        } else {
            String[] partes = lote.split("\\|", 4);
            st = new String[] {"104", "Lote processado"};
            protocolos = partes[3];
            cUF = partes[2];
        }
        return abrir(ret, m, m.versao) + Xml.el("tpAmb", tpAmb) + Xml.el("verAplic", VER_APLIC) + Xml.el("nRec", nRec)
                + Xml.el("cStat", st[0]) + Xml.el("xMotivo", st[1]) + Xml.el("cUF", cUF)
                + (m == Modelo.NFE ? Xml.el("dhRecbto", agora()) : "") + protocolos + "</" + ret + ">";
    }

    /** Checks one document and, when it passes, keeps it authorised; returns its prot element. */
    private String autorizar(Modelo m, Element doc, String tpAmb) {
        Element inf = Xml.filho(doc, m.inf);
        String id = inf == null ? "" : inf.getAttribute("Id");
        String chave = id.startsWith(m.doc) ? id.substring(m.doc.length()) : id;
        String[] rej = null;
        if (inf == null) {
            rej = new String[] {"225", "Rejeição: Falha no Schema XML: " + m.inf + " ausente"};
        } else if (!chave.matches("\\d{44}") || !id.startsWith(m.doc)) {
            rej = new String[] {"502", "Rejeição: Erro na Chave de Acesso - Campo Id não corresponde à concatenação dos campos correspondentes"};
        } else if (!digitoValido(chave)) {
            rej = new String[] {"236", "Rejeição: Chave de Acesso com dígito verificador inválido"};
        } else if (!chave.equals(montarChave(m, inf))) {
            rej = new String[] {"502", "Rejeição: Erro na Chave de Acesso - Campo Id não corresponde à concatenação dos campos correspondentes"};
        }
        if (rej == null) {
            rej = Assinaturas.verificar(doc, inf);
        }
        if (rej == null && documentos.containsKey(chave)) {
            rej = new String[] {"204", "Rejeição: Duplicidade de " + m.nome + " [nProt:" + documentos.get(chave).nProt + "]"};
        }
        String cnpj = rej == null ? chave.substring(6, 20) : null;
        String serie = rej == null ? chave.substring(22, 25) : null;
        long numero = rej == null ? Long.parseLong(chave.substring(25, 34)) : 0;
        if (rej == null && inutilizado(m, chave.substring(0, 2), cnpj, serie, numero)) {
            rej = new String[] {"206", "Rejeição: " + m.nome + " já está inutilizada na Base de dados da SEFAZ"};
        }
        String dh = agora();
        if (rej != null) {
            return "<prot" + m.doc + " versao=\"" + m.versao + "\"><infProt>" + Xml.el("tpAmb", tpAmb) + Xml.el("verAplic", VER_APLIC)
                    + Xml.el(m.ch, chave.isEmpty() ? null : chave) + Xml.el("dhRecbto", dh) + Xml.el("cStat", rej[0])
                    + Xml.el("xMotivo", rej[1]) + "</infProt></prot" + m.doc + ">";
        }
        Documento d = new Documento();
        d.modelo = m;
        d.chave = chave;
        d.cUF = chave.substring(0, 2);
        d.cnpjEmitente = cnpj;
        d.serie = serie;
        d.numero = numero;
        d.nProt = protocolo(d.cUF);
        d.xml = Xml.serializar(doc);
        d.protocolo = "<prot" + m.doc + " versao=\"" + m.versao + "\"><infProt Id=\"ID" + d.nProt + "\">" + Xml.el("tpAmb", tpAmb)
                + Xml.el("verAplic", VER_APLIC) + Xml.el(m.ch, chave) + Xml.el("dhRecbto", dh) + Xml.el("nProt", d.nProt)
                + Xml.el("digVal", Assinaturas.digestValue(doc)) + Xml.el("cStat", "100")
                + Xml.el("xMotivo", "Autorizado o uso " + m.artigo() + " " + m.nome) + "</infProt></prot" + m.doc + ">";
        documentos.put(chave, d);
        if (m == Modelo.NFE) {
            guardarParaDestinatario(inf, d);
        }
        return d.protocolo;
    }

    /** cUF + AAMM + CNPJ + mod + serie + number + tpEmis + code + DV, from the document's own fields. */
    static String montarChave(Modelo m, Element inf) {
        try {
            String dhEmi = Xml.texto(inf, "ide", "dhEmi");
            String emitente = primeiro(Xml.texto(inf, "emit", "CNPJ"), Xml.texto(inf, "emit", "CPF"));
            return Xml.texto(inf, "ide", "cUF") + dhEmi.substring(2, 4) + dhEmi.substring(5, 7)
                    + zeros(emitente, 14) + Xml.texto(inf, "ide", "mod") + zeros(Xml.texto(inf, "ide", "serie"), 3)
                    + zeros(Xml.texto(inf, "ide", m.numero), 9) + Xml.texto(inf, "ide", "tpEmis")
                    + zeros(Xml.texto(inf, "ide", m.codigo), 8) + Xml.texto(inf, "ide", "cDV");
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Modulo 11 over weights 2..9 from the right, as the layouts define the access key's check digit. */
    static boolean digitoValido(String chave) {
        int soma = 0;
        int peso = 2;
        for (int i = 42; i >= 0; i--) {
            soma += (chave.charAt(i) - '0') * peso;
            peso = peso == 9 ? 2 : peso + 1;
        }
        int resto = soma % 11;
        int dv = resto < 2 ? 0 : 11 - resto;
        return dv == chave.charAt(43) - '0';
    }

    // ----------------------------------------------------------------------------------------- query by key

    private String situacao(Modelo m, Element msg, String cUFCabecalho, String ret) {
        String chave = Xml.texto(msg, m.ch);
        Documento d = chave == null ? null : documentos.get(chave);
        String[] st;
        if (chave == null || !chave.matches("\\d{44}") || !digitoValido(chave)) {
            st = new String[] {"236", "Rejeição: Chave de Acesso com dígito verificador inválido"};
        } else if (d == null || d.modelo != m) {
            st = new String[] {"217", "Rejeição: " + m.nome + " não consta na base de dados da SEFAZ"};
            d = null;
        } else if (d.situacao == 101) {
            st = new String[] {"101", "Cancelamento de " + m.nome + " homologado"};
        } else if (d.situacao == 132) {
            st = new String[] {"132", "Encerramento de " + m.nome + " homologado"};
        } else {
            st = new String[] {"100", "Autorizado o uso " + m.artigo() + " " + m.nome};
        }
        StringBuilder sb = new StringBuilder(abrir(ret, m, m.versao)).append(Xml.el("tpAmb", Xml.texto(msg, "tpAmb")))
                .append(Xml.el("verAplic", VER_APLIC)).append(Xml.el("cStat", st[0])).append(Xml.el("xMotivo", st[1]))
                .append(Xml.el("cUF", chave != null && chave.length() >= 2 ? chave.substring(0, 2) : cUFCabecalho));
        if (m == Modelo.NFE) {
            sb.append(Xml.el("dhRecbto", agora())).append(Xml.el("chNFe", chave));
        }
        if (d != null) {
            sb.append(d.protocolo);
            d.eventos.forEach(sb::append);
        }
        return sb.append("</").append(ret).append(">").toString();
    }

    // ----------------------------------------------------------------------------------------- events

    private String loteEventos(Element msg) {
        Modelo m = Modelo.NFE;
        List<Element> eventos = Xml.filhos(msg, "evento");
        String[] rej = verificarRaiz(m, msg, null);
        if (rej == null && (eventos.isEmpty() || eventos.size() > 20)) {
            rej = new String[] {"225", "Rejeição: Falha no Schema XML do lote de eventos"};
        }
        for (Element evento : eventos) {
            // The layout of the recipient's "operation not done" requires its reason (xJust, 15 to 255 characters).
            String xJust = Xml.texto(evento, "infEvento", "detEvento", "xJust");
            if (rej == null && "210240".equals(Xml.texto(evento, "infEvento", "tpEvento"))
                    && (xJust == null || xJust.length() < 15 || xJust.length() > 255)) {
                rej = new String[] {"225", "Rejeição: Falha no Schema XML do lote de eventos: xJust obrigatório no evento 210240"};
            }
        }
        String tpAmb = eventos.isEmpty() ? null : Xml.texto(eventos.get(0), "infEvento", "tpAmb");
        String cOrgao = eventos.isEmpty() ? null : Xml.texto(eventos.get(0), "infEvento", "cOrgao");
        StringBuilder sb = new StringBuilder(abrir("retEnvEvento", m, msg.getAttribute("versao")))
                .append(Xml.el("idLote", Xml.texto(msg, "idLote"))).append(Xml.el("tpAmb", tpAmb))
                .append(Xml.el("verAplic", VER_APLIC)).append(Xml.el("cOrgao", cOrgao));
        if (rej != null) {
            return sb.append(Xml.el("cStat", rej[0])).append(Xml.el("xMotivo", rej[1])).append("</retEnvEvento>").toString();
        }
        sb.append(Xml.el("cStat", "128")).append(Xml.el("xMotivo", "Lote de Evento Processado"));
        for (Element evento : eventos) {
            sb.append("<retEvento versao=\"").append(evento.getAttribute("versao")).append("\">")
                    .append(registrarEvento(m, evento, "retEvento")).append("</retEvento>");
        }
        return sb.append("</retEnvEvento>").toString();
    }

    private String eventoUnico(Modelo m, Element msg, String ret) {
        String[] rej = verificarRaiz(m, msg, null);
        String infEvento = rej == null ? registrarEvento(m, msg, ret)
                : infEventoRetorno(m, Xml.filho(msg, "infEvento"), rej, null, null);
        return abrir(ret, m, msg.getAttribute("versao")) + infEvento + "</" + ret + ">";
    }

    /** Checks and keeps one event; returns the infEvento of its answer. */
    private String registrarEvento(Modelo m, Element evento, String ret) {
        Element inf = Xml.filho(evento, "infEvento");
        if (inf == null) {
            return infEventoRetorno(m, null, new String[] {"225", "Rejeição: Falha no Schema XML: infEvento ausente"}, null, null);
        }
        String chave = Xml.texto(inf, m.ch);
        String tpEvento = Xml.texto(inf, "tpEvento");
        String nSeq = Xml.texto(inf, "nSeqEvento");
        String id = inf.getAttribute("Id");
        Documento d = chave == null ? null : documentos.get(chave);
        String[] rej = null;
        if (chave == null || tpEvento == null || nSeq == null || !nSeq.matches("\\d{1,3}")
                || !(id.equals("ID" + tpEvento + chave + zeros(nSeq, 2)) || id.equals("ID" + tpEvento + chave + zeros(nSeq, 3)))) {
            rej = new String[] {"225", "Rejeição: Falha no Schema XML: Id do evento não corresponde a tpEvento, chave e nSeqEvento"};
        } else if (!chave.matches("\\d{44}") || !digitoValido(chave)) {
            rej = new String[] {"236", "Rejeição: Chave de Acesso com dígito verificador inválido"};
        }
        if (rej == null) {
            rej = Assinaturas.verificar(evento, inf);
        }
        boolean naoVinculado = false;
        if (rej == null) {
            boolean semDocumentoPermitido = tpEvento.equals("110140") || tpEvento.startsWith("2102");
            if (d == null || d.modelo != m) {
                d = null;
                if (semDocumentoPermitido) {
                    naoVinculado = true;
                } else {
                    rej = new String[] {"217", "Rejeição: " + m.nome + " não consta na base de dados da SEFAZ"};
                }
            } else if (d.sequencias.contains(tpEvento + "|" + Integer.parseInt(nSeq))) {
                rej = new String[] {"573", "Rejeição: Duplicidade de Evento"};
            } else if (d.situacao == 101) {
                rej = new String[] {"218", "Rejeição: " + m.nome + " já está cancelada na base de dados da SEFAZ"};
            } else if ((tpEvento.equals("110111") || tpEvento.equals("110112"))
                    && !d.nProt.equals(Xml.texto(inf, "detEvento", "nProt")) && !d.nProt.equals(textoProfundo(inf, "nProt"))) {
                rej = new String[] {"222", "Rejeição: Protocolo de Autorização de Uso difere do cadastrado"};
            } else if (tpEvento.equals("110112") && d.situacao == 132) {
                rej = new String[] {"631", "Rejeição: " + m.nome + " já encerrado"};
            }
        }
        if (rej != null) {
            return infEventoRetorno(m, inf, rej, null, null);
        }
        String nProt = protocolo(chave.substring(0, 2));
        String[] st = naoVinculado ? new String[] {"136", "Evento registrado, mas não vinculado a " + m.nome}
                : new String[] {"135", "Evento registrado e vinculado a " + m.nome};
        String infRet = infEventoRetorno(m, inf, st, nProt, textoProfundo(inf, "descEvento"));
        if (d != null) {
            d.sequencias.add(tpEvento + "|" + Integer.parseInt(nSeq));
            if (tpEvento.equals("110111")) {
                d.situacao = 101;
            } else if (tpEvento.equals("110112")) {
                d.situacao = 132;
            }
            String versao = evento.getAttribute("versao");
            String retEvento = "<" + ret + " versao=\"" + versao + "\"" + (m == Modelo.NFE ? "" : " xmlns=\"" + m.ns() + "\"")
                    + ">" + infRet + "</" + ret + ">";
            d.eventos.add("<" + m.procEvento + " versao=\"" + versao + "\" xmlns=\"" + m.ns() + "\">" + Xml.serializar(evento)
                    + retEvento + "</" + m.procEvento + ">");
            if (d.cnpjDestinatario != null) {
                distribuirEvento(d, inf, nProt, textoProfundo(inf, "descEvento"));
            }
        }
        return infRet;
    }

    private String infEventoRetorno(Modelo m, Element inf, String[] st, String nProt, String xEvento) {
        return "<infEvento>" + Xml.el("tpAmb", Xml.texto(inf, "tpAmb")) + Xml.el("verAplic", VER_APLIC)
                + Xml.el("cOrgao", Xml.texto(inf, "cOrgao")) + Xml.el("cStat", st[0]) + Xml.el("xMotivo", st[1])
                + Xml.el(m.ch, Xml.texto(inf, m.ch)) + Xml.el("tpEvento", Xml.texto(inf, "tpEvento"))
                + Xml.el("xEvento", xEvento) + Xml.el("nSeqEvento", Xml.texto(inf, "nSeqEvento"))
                + Xml.el("dhRegEvento", agora()) + Xml.el("nProt", nProt) + "</infEvento>";
    }

    // ----------------------------------------------------------------------------------------- voiding

    private String inutilizar(Modelo m, Element msg, String ret) {
        Element inf = Xml.filho(msg, "infInut");
        String ini = m == Modelo.NFE ? "nNFIni" : "nCTIni";
        String fin = m == Modelo.NFE ? "nNFFin" : "nCTFin";
        String[] rej = verificarRaiz(m, msg, m.versao);
        String cUF = Xml.texto(inf, "cUF");
        String cnpj = Xml.texto(inf, "CNPJ");
        String serie = Xml.texto(inf, "serie");
        long inicio = 0;
        long fim = 0;
        if (rej == null) {
            try {
                inicio = Long.parseLong(Xml.texto(inf, ini));
                fim = Long.parseLong(Xml.texto(inf, fin));
                // The CT-e layout's Id leaves the year out (ID + cUF + CNPJ + mod + serie + first + last number).
                String esperado = "ID" + cUF + (m == Modelo.CTE ? "" : zeros(Xml.texto(inf, "ano"), 2)) + zeros(cnpj, 14) + Xml.texto(inf, "mod")
                        + zeros(serie, 3) + zeros(String.valueOf(inicio), 9) + zeros(String.valueOf(fim), 9);
                if (!esperado.equals(inf.getAttribute("Id")) || !m.mod.equals(Xml.texto(inf, "mod")) || inicio < 1) {
                    rej = new String[] {"225", "Rejeição: Falha no Schema XML: Id da inutilização não corresponde aos campos"};
                } else if (fim < inicio) {
                    rej = new String[] {"225", "Rejeição: Falha no Schema XML: número final menor que o inicial"};
                }
            } catch (RuntimeException e) {
                rej = new String[] {"225", "Rejeição: Falha no Schema XML da inutilização"};
            }
        }
        if (rej == null) {
            rej = Assinaturas.verificar(msg, inf);
        }
        if (rej == null) {
            for (Faixa f : inutilizadas) {
                if (f.modelo == m && f.cUF.equals(cUF) && f.cnpj.equals(cnpj) && Integer.parseInt(f.serie) == Integer.parseInt(serie)
                        && f.inicio <= fim && inicio <= f.fim) {
                    rej = new String[] {"256", "Rejeição: Uma " + m.nome + " da faixa já está inutilizada na Base de dados da SEFAZ"};
                }
            }
        }
        if (rej == null) {
            for (Documento d : documentos.values()) {
                if (d.modelo == m && d.cUF.equals(cUF) && d.cnpjEmitente.equals(zeros(cnpj, 14))
                        && Integer.parseInt(d.serie) == Integer.parseInt(serie) && d.numero >= inicio && d.numero <= fim) {
                    rej = new String[] {"241", "Rejeição: Um número da faixa já foi utilizado"};
                }
            }
        }
        String tpAmb = Xml.texto(inf, "tpAmb");
        if (rej != null) {
            return abrir(ret, m, m.versao) + "<infInut>" + Xml.el("tpAmb", tpAmb) + Xml.el("verAplic", VER_APLIC)
                    + Xml.el("cStat", rej[0]) + Xml.el("xMotivo", rej[1]) + Xml.el("cUF", cUF) + "</infInut></" + ret + ">";
        }
        Faixa f = new Faixa();
        f.modelo = m;
        f.cUF = cUF;
        f.cnpj = cnpj;
        f.serie = serie;
        f.inicio = inicio;
        f.fim = fim;
        inutilizadas.add(f);
        String nProt = protocolo(cUF);
        return abrir(ret, m, m.versao) + "<infInut Id=\"ID" + nProt + "\">" + Xml.el("tpAmb", tpAmb) + Xml.el("verAplic", VER_APLIC)
                + Xml.el("cStat", "102") + Xml.el("xMotivo", "Inutilização de número homologado") + Xml.el("cUF", cUF)
                + Xml.el("ano", Xml.texto(inf, "ano")) + Xml.el("CNPJ", cnpj) + Xml.el("mod", Xml.texto(inf, "mod"))
                + Xml.el("serie", serie) + Xml.el(ini, Xml.texto(inf, ini)) + Xml.el(fin, Xml.texto(inf, fin))
                + Xml.el("dhRecbto", agora()) + Xml.el("nProt", nProt) + "</infInut></" + ret + ">";
    }

    /** Whether an NF-e number of the issuer's series (cUF code, 14-digit CNPJ) lies in a voided range. */
    public synchronized boolean numeroNfeInutilizado(String cUF, String cnpj, String serie, long numero) {
        return inutilizado(Modelo.NFE, cUF, cnpj, serie, numero);
    }

    private boolean inutilizado(Modelo m, String cUF, String cnpj, String serie, long numero) {
        for (Faixa f : inutilizadas) {
            if (f.modelo == m && f.cUF.equals(cUF) && zeros(f.cnpj, 14).equals(cnpj)
                    && Integer.parseInt(f.serie) == Integer.parseInt(serie) && numero >= f.inicio && numero <= f.fim) {
                return true;
            }
        }
        return false;
    }

    // ----------------------------------------------------------------------------------------- registry and distribution

    /**
     * A note addressed to a CNPJ is handed to it as a summary (resNFe); its full XML (procNFe) follows once the
     * recipient registers its awareness or confirmation of the operation.
     */
    private void guardarParaDestinatario(Element inf, Documento d) {
        String cnpjDest = Xml.texto(inf, "dest", "CNPJ");
        if (cnpjDest != null) {
            d.cnpjDestinatario = cnpjDest;
            String resumo = abrir("resNFe", Modelo.NFE, "1.01") + Xml.el("chNFe", d.chave) + Xml.el("CNPJ", d.cnpjEmitente)
                    + Xml.el("xNome", Xml.texto(inf, "emit", "xNome")) + Xml.el("IE", Xml.texto(inf, "emit", "IE"))
                    + Xml.el("dhEmi", Xml.texto(inf, "ide", "dhEmi")) + Xml.el("tpNF", Xml.texto(inf, "ide", "tpNF"))
                    + Xml.el("vNF", primeiro(Xml.texto(inf, "total", "ICMSTot", "vNF"), "0.00"))
                    + Xml.el("digVal", d.protocolo.replaceAll(".*<digVal>(.*)</digVal>.*", "$1")) + Xml.el("dhRecbto", agora())
                    + Xml.el("nProt", d.nProt) + Xml.el("cSitNFe", "1") + "</resNFe>";
            distribuicao.computeIfAbsent(cnpjDest, k -> new ArrayList<>()).add(new String[] {"resNFe_v1.01.xsd", resumo, d.chave});
        }
        for (String parte : new String[] {"emit", "dest"}) {
            Element p = Xml.filho(inf, parte);
            Element ender = Xml.filho(p, parte.equals("emit") ? "enderEmit" : "enderDest");
            String cnpj = Xml.texto(p, "CNPJ");
            String ie = Xml.texto(p, "IE");
            String uf = Xml.texto(ender, "UF");
            if (cnpj == null || ie == null || uf == null || ie.isEmpty()) {
                continue;
            }
            cadastro.put(uf + cnpj, "<infCad>" + Xml.el("IE", ie) + Xml.el("CNPJ", cnpj) + Xml.el("UF", uf) + Xml.el("cSit", "1")
                    + Xml.el("indCredNFe", "1") + Xml.el("indCredCTe", "4") + Xml.el("xNome", Xml.texto(p, "xNome"))
                    + "<ender>" + Xml.el("xLgr", Xml.texto(ender, "xLgr")) + Xml.el("nro", Xml.texto(ender, "nro"))
                    + Xml.el("xBairro", Xml.texto(ender, "xBairro")) + Xml.el("cMun", Xml.texto(ender, "cMun"))
                    + Xml.el("xMun", Xml.texto(ender, "xMun")) + Xml.el("CEP", Xml.texto(ender, "CEP")) + "</ender></infCad>");
        }
    }

    /**
     * An event on a note addressed to a CNPJ reaches it as a summary (resEvento); the recipient's own awareness or
     * confirmation also releases the note's full XML to it.
     */
    private void distribuirEvento(Documento d, Element inf, String nProt, String xEvento) {
        List<String[]> docs = distribuicao.computeIfAbsent(d.cnpjDestinatario, k -> new ArrayList<>());
        String tpEvento = Xml.texto(inf, "tpEvento");
        String autor = primeiro(Xml.texto(inf, "CNPJ"), Xml.texto(inf, "CPF"));
        docs.add(new String[] {"resEvento_v1.01.xsd", abrir("resEvento", Modelo.NFE, "1.01") + Xml.el("cOrgao", Xml.texto(inf, "cOrgao"))
                + Xml.el("CNPJ", autor) + Xml.el("chNFe", d.chave) + Xml.el("dhEvento", Xml.texto(inf, "dhEvento"))
                + Xml.el("tpEvento", tpEvento) + Xml.el("nSeqEvento", Xml.texto(inf, "nSeqEvento")) + Xml.el("xEvento", xEvento)
                + Xml.el("dhRecbto", agora()) + Xml.el("nProt", nProt) + "</resEvento>", d.chave});
        boolean liberado = docs.stream().anyMatch(doc -> doc[0].startsWith("procNFe") && doc[2].equals(d.chave));
        if (!liberado && d.cnpjDestinatario.equals(autor) && (tpEvento.equals("210200") || tpEvento.equals("210210"))) {
            docs.add(new String[] {"procNFe_v4.00.xsd", "<nfeProc versao=\"4.00\" xmlns=\"" + Modelo.NFE.ns() + "\">" + d.xml
                    + d.protocolo + "</nfeProc>", d.chave});
        }
    }

    private String consultarCadastro(Element msg) {
        Element inf = Xml.filho(msg, "infCons");
        String uf = Xml.texto(inf, "UF");
        String cnpj = Xml.texto(inf, "CNPJ");
        String ie = Xml.texto(inf, "IE");
        List<String> achados = new ArrayList<>();
        for (Map.Entry<String, String> e : cadastro.entrySet()) {
            if (e.getKey().startsWith(String.valueOf(uf))
                    && ((cnpj != null && e.getKey().equals(uf + cnpj)) || (ie != null && e.getValue().contains("<IE>" + ie + "</IE>")))) {
                achados.add(e.getValue());
            }
        }
        String[] st;
        if (!"CONS-CAD".equals(Xml.texto(inf, "xServ")) || uf == null || (cnpj == null && ie == null && Xml.texto(inf, "CPF") == null)) {
            st = new String[] {"225", "Rejeição: Falha no Schema XML da consulta cadastro"};
        } else if (achados.isEmpty()) {
            st = new String[] {"259", "Rejeição: CNPJ da consulta não cadastrado como contribuinte na UF"};
        } else {
            st = achados.size() == 1 ? new String[] {"111", "Consulta cadastro com uma ocorrência"}
                    : new String[] {"112", "Consulta cadastro com mais de uma ocorrência"};
        }
        return abrir("retConsCad", Modelo.NFE, msg.getAttribute("versao")) + "<infCons>" + Xml.el("verAplic", VER_APLIC)
                + Xml.el("cStat", st[0]) + Xml.el("xMotivo", st[1]) + Xml.el("UF", uf) + Xml.el("IE", ie) + Xml.el("CNPJ", cnpj)
                + Xml.el("dhCons", agora()) + Xml.el("cUF", codigoUf(uf)) + String.join("", achados) + "</infCons></retConsCad>";
    }

    private String distribuir(Element msg) {
        String cnpj = primeiro(Xml.texto(msg, "CNPJ"), Xml.texto(msg, "CPF"));
        List<String[]> docs = cnpj == null ? new ArrayList<>() : distribuicao.getOrDefault(cnpj, new ArrayList<>());
        long max = docs.size();
        List<Integer> escolhidos = new ArrayList<>();
        String ultNSU = null;
        if (Xml.filho(msg, "distNSU") != null) {
            long ult = Long.parseLong(Xml.texto(msg, "distNSU", "ultNSU"));
            for (long nsu = ult + 1; nsu <= max && escolhidos.size() < 50; nsu++) {
                escolhidos.add((int) nsu);
            }
            ultNSU = zeros(String.valueOf(escolhidos.isEmpty() ? Math.min(ult, max) : escolhidos.get(escolhidos.size() - 1)), 15);
        } else if (Xml.filho(msg, "consNSU") != null) {
            long nsu = Long.parseLong(Xml.texto(msg, "consNSU", "NSU"));
            if (nsu >= 1 && nsu <= max) {
                escolhidos.add((int) nsu);
            }
            ultNSU = zeros(String.valueOf(nsu), 15);
        } else if (Xml.filho(msg, "consChNFe") != null) {
            // The note's full XML once released to the recipient, else its summary.
            String chave = Xml.texto(msg, "consChNFe", "chNFe");
            int resumo = 0;
            int completa = 0;
            for (int i = 0; i < docs.size(); i++) {
                if (docs.get(i)[2].equals(chave)) {
                    if (docs.get(i)[0].startsWith("procNFe")) {
                        completa = i + 1;
                    } else if (docs.get(i)[0].startsWith("resNFe")) {
                        resumo = i + 1;
                    }
                }
            }
            if (completa > 0 || resumo > 0) {
                escolhidos.add(completa > 0 ? completa : resumo);
            }
            ultNSU = zeros(String.valueOf(max), 15);
        }
        String[] st = cnpj == null || ultNSU == null ? new String[] {"215", "Rejeição: Falha no schema XML"}
                : escolhidos.isEmpty() ? new String[] {"137", "Nenhum documento localizado"}
                : new String[] {"138", "Documento localizado"};
        StringBuilder sb = new StringBuilder(abrir("retDistDFeInt", Modelo.NFE, "1.01")).append(Xml.el("tpAmb", Xml.texto(msg, "tpAmb")))
                .append(Xml.el("verAplic", VER_APLIC)).append(Xml.el("cStat", st[0])).append(Xml.el("xMotivo", st[1]))
                .append(Xml.el("dhResp", agora())).append(Xml.el("ultNSU", ultNSU)).append(Xml.el("maxNSU", zeros(String.valueOf(max), 15)));
        if (!escolhidos.isEmpty()) {
            sb.append("<loteDistDFeInt>");
            for (int nsu : escolhidos) {
                String[] doc = docs.get(nsu - 1);
                sb.append("<docZip NSU=\"").append(zeros(String.valueOf(nsu), 15)).append("\" schema=\"").append(doc[0]).append("\">")
                        .append(gzipBase64(doc[1])).append("</docZip>");
            }
            sb.append("</loteDistDFeInt>");
        }
        return sb.append("</retDistDFeInt>").toString();
    }

    // ----------------------------------------------------------------------------------------- helpers

    /** The message must be in its document's namespace and, when given, of the layout's version. */
    private static String[] verificarRaiz(Modelo m, Element msg, String versao) {
        if (!m.ns().equals(msg.getNamespaceURI())) {
            return new String[] {"215", "Rejeição: Falha no schema XML: namespace deve ser " + m.ns()};
        }
        if (versao != null && !versao.equals(msg.getAttribute("versao"))) {
            return new String[] {"239", "Rejeição: Cabeçalho - Versão do arquivo XML não suportada"};
        }
        return null;
    }

    private static String abrir(String nome, Modelo m, String versao) {
        return "<" + nome + " versao=\"" + versao + "\" xmlns=\"" + m.ns() + "\">";
    }

    /** 15 digits: the state's code, a digit, and a sequence. */
    private String numero(String cUF) {
        return zeros(cUF == null ? "91" : cUF, 2) + "1" + zeros(String.valueOf(sequencia++), 12);
    }

    /** 15 digits: type of authority, state's code, year and a sequence. */
    private String protocolo(String cUF) {
        return "1" + zeros(cUF == null ? "91" : cUF, 2) + String.valueOf(OffsetDateTime.now().getYear()).substring(2)
                + zeros(String.valueOf(sequencia++), 10);
    }

    private static String agora() {
        return OffsetDateTime.now(ZoneOffset.ofHours(-3)).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    }

    static String zeros(String valor, int tamanho) {
        String v = valor == null ? "" : valor;
        StringBuilder sb = new StringBuilder();
        for (int i = v.length(); i < tamanho; i++) {
            sb.append('0');
        }
        return sb.append(v).toString();
    }

    private static String primeiro(String a, String b) {
        return a != null ? a : b;
    }

    private static String textoProfundo(Element pai, String nome) {
        org.w3c.dom.NodeList lista = pai.getElementsByTagNameNS("*", nome);
        return lista.getLength() == 0 ? null : lista.item(0).getTextContent().trim();
    }

    private static final String[] UFS = {"RO", "11", "AC", "12", "AM", "13", "RR", "14", "PA", "15", "AP", "16", "TO", "17",
        "MA", "21", "PI", "22", "CE", "23", "RN", "24", "PB", "25", "PE", "26", "AL", "27", "SE", "28", "BA", "29", "MG", "31",
        "ES", "32", "RJ", "33", "SP", "35", "PR", "41", "SC", "42", "RS", "43", "MS", "50", "MT", "51", "GO", "52", "DF", "53"};

    private static String codigoUf(String uf) {
        for (int i = 0; i < UFS.length; i += 2) {
            if (UFS[i].equals(uf)) {
                return UFS[i + 1];
            }
        }
        return null;
    }

    private static String gzipBase64(String xml) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
                gz.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
