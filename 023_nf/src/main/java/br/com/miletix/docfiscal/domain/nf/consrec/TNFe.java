package br.com.miletix.docfiscal.domain.nf.consrec;

import br.com.miletix.docfiscal.basic.TUf;
import br.com.miletix.docfiscal.domain.nf.signature.SignatureType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * NF-e assinada, lida do arquivo gravado no envio e posta no nfeProc. O conteudo do infNFe fica
 * inteiro, na ordem em que foi assinado, para que o nfeProc saia com a assinatura valida; os
 * grupos que o processamento do retorno le sao vistos pelos getters, somente leitura.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TNFe", propOrder = {"infNFe", "signature"})
public class TNFe {

    @XmlElement(name = "infNFe", required = true)
    protected InfNFe infNFe;
    @XmlElement(name = "Signature", namespace = "http://www.w3.org/2000/09/xmldsig#", required = true)
    protected SignatureType signature;

    public InfNFe getInfNFe() {
        return infNFe;
    }

    public SignatureType getSignature() {
        return signature;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"content"})
    public static class InfNFe {

        @XmlAnyElement
        protected List<Element> content;
        @XmlAttribute(name = "versao", required = true)
        protected String versao;
        @XmlAttribute(name = "Id")
        protected String id;

        public Ide getIde() {
            Element e = Grupo.filho(content, "ide");
            return e == null ? null : new Ide(e);
        }

        public Emit getEmit() {
            Element e = Grupo.filho(content, "emit");
            return e == null ? null : new Emit(e);
        }

        public Dest getDest() {
            Element e = Grupo.filho(content, "dest");
            return e == null ? null : new Dest(e);
        }

        public List<Det> getDet() {
            List<Det> det = new ArrayList<Det>();
            for (Element e : Grupo.filhos(content, "det")) {
                det.add(new Det(e));
            }
            return det;
        }

        public Cobr getCobr() {
            Element e = Grupo.filho(content, "cobr");
            return e == null ? null : new Cobr(e);
        }

        public static class Ide extends Grupo {

            Ide(Element e) {
                super(e);
            }

            public String getNNF() {
                return texto("nNF");
            }

            public String getDhEmi() {
                return texto("dhEmi");
            }

            public String getTpNF() {
                return texto("tpNF");
            }

            public String getTpEmis() {
                return texto("tpEmis");
            }

            public String getIndFinal() {
                return texto("indFinal");
            }
        }

        public static class Emit extends Grupo {

            Emit(Element e) {
                super(e);
            }

            public EnderEmit getEnderEmit() {
                Element e = filho(filhos(), "enderEmit");
                return e == null ? null : new EnderEmit(e);
            }

            public static class EnderEmit extends Grupo {

                EnderEmit(Element e) {
                    super(e);
                }

                public TUf getUF() {
                    String uf = texto("UF");
                    return uf == null ? null : TUf.fromValue(uf);
                }
            }
        }

        public static class Dest extends Grupo {

            Dest(Element e) {
                super(e);
            }

            public String getCPF() {
                return texto("CPF");
            }

            public String getIndIEDest() {
                return texto("indIEDest");
            }

            public String getIE() {
                return texto("IE");
            }
        }

        public static class Det extends Grupo {

            Det(Element e) {
                super(e);
            }

            public String getNItem() {
                return elemento.getAttribute("nItem");
            }

            public Prod getProd() {
                Element e = filho(filhos(), "prod");
                return e == null ? null : new Prod(e);
            }

            public static class Prod extends Grupo {

                Prod(Element e) {
                    super(e);
                }

                public String getCProd() {
                    return texto("cProd");
                }
            }
        }

        public static class Cobr extends Grupo {

            Cobr(Element e) {
                super(e);
            }

            public List<Dup> getDup() {
                List<Dup> dup = new ArrayList<Dup>();
                for (Element e : filhos(filhos(), "dup")) {
                    dup.add(new Dup(e));
                }
                return dup;
            }

            public static class Dup extends Grupo {

                Dup(Element e) {
                    super(e);
                }

                public String getNDup() {
                    return texto("nDup");
                }

                public String getDVenc() {
                    return texto("dVenc");
                }

                public String getVDup() {
                    return texto("vDup");
                }
            }
        }
    }

    /**
     * Vista de um grupo do infNFe assinado: le os filhos pelo nome local, sem copiar nem mudar o
     * elemento. Um filho ausente da null, como um campo JAXB nao preenchido.
     */
    abstract static class Grupo {

        protected final Element elemento;

        Grupo(Element elemento) {
            this.elemento = elemento;
        }

        List<Element> filhos() {
            List<Element> filhos = new ArrayList<Element>();
            for (Node n = elemento.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element) {
                    filhos.add((Element) n);
                }
            }
            return filhos;
        }

        String texto(String nome) {
            Element e = filho(filhos(), nome);
            return e == null ? null : e.getTextContent();
        }

        static Element filho(List<Element> elementos, String nome) {
            List<Element> achados = filhos(elementos, nome);
            return achados.isEmpty() ? null : achados.get(0);
        }

        static List<Element> filhos(List<Element> elementos, String nome) {
            List<Element> achados = new ArrayList<Element>();
            if (elementos != null) {
                for (Element e : elementos) {
                    if (nome.equals(e.getLocalName())) {
                        achados.add(e);
                    }
                }
            }
            return achados;
        }
    }

}
