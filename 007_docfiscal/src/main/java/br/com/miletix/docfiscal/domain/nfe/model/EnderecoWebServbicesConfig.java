/*
 * A JAXB-bound tree of web service endpoints: the root holds service entries, each service holds
 * per-state UF entries, and each UF holds a homologation and a production environment wrapping one
 * TipoURL record of endpoint strings. The Adiciona methods build the tree top-down.
 * AdicionaTipoServico creates one service with one UF, whose two maps of key-to-endpoint strings
 * are copied into the two environments. The annotations fix element names and child order for
 * marshalling. Lists are created on the first add, so getTipoSer and getListaUF return null until
 * something is added or set.
 */
package br.com.miletix.docfiscal.domain.nfe.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "tipoSer" })
@XmlRootElement(name = "EnderecoWebServbicesConfig")
public class EnderecoWebServbicesConfig {

    // Entries are appended without checking names, so two services with the same nomeServico can
    // coexist.
    @XmlElement(name = "tipoSer")
    protected List<EnderecoWebServbicesConfig.TipoServicoWebService> tipoSer;

    public List<EnderecoWebServbicesConfig.TipoServicoWebService> getTipoSer() {
        return tipoSer;
    }

    public void setTipoSer(List<EnderecoWebServbicesConfig.TipoServicoWebService> tipoSer) {
        this.tipoSer = tipoSer;
    }

    // Builds a service that holds exactly one UF and appends it. Calling this again with the same
    // name adds a second service entry, while adicionaUF on an existing entry adds a state to that
    // entry. The production map is the third argument, but adicionaUF takes it second and fills
    // homologation first.
    public void AdicionaTipoServico(String tiposervico, String ufLocal, Map<String, String> listaWEbserviceProducao, Map<String, String> listaWEbserviceHomologacao){
        EnderecoWebServbicesConfig.TipoServicoWebService tipoServicoLocal = new EnderecoWebServbicesConfig.TipoServicoWebService();
        tipoServicoLocal.setNomeServico(tiposervico);
        tipoServicoLocal.adicionaUF(ufLocal,listaWEbserviceProducao,listaWEbserviceHomologacao);

        if(tipoSer == null){
            tipoSer = new ArrayList<EnderecoWebServbicesConfig.TipoServicoWebService>();
        }

        tipoSer.add(tipoServicoLocal);
    }

    // One named service and its states. The fields are public and also exposed through getters;
    // FIELD access binds them directly.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "tiposervico", propOrder = {"nomeServico", "listaUF" })
    public static class TipoServicoWebService {

        @XmlElement(name = "nomeServico")
		public String nomeServico;

        @XmlElement(name = "listaUF")
        public List<EnderecoWebServbicesConfig.UF> listaUF;

		// Appends a new UF built from the two maps. Repeated calls with the same state name give
		// duplicate UF entries, and nomeUF is stored exactly as passed.
		public void adicionaUF(String ufLocal, Map<String, String> listaWEbserviceProducao, Map<String, String> listaWEbserviceHomologacao){
			EnderecoWebServbicesConfig.UF uflocal = new EnderecoWebServbicesConfig.UF();
			uflocal.setNomeUF(ufLocal);
			uflocal.AdicionaUrlHomologacao(listaWEbserviceHomologacao);
			uflocal.AdicionaUrlProducao(listaWEbserviceProducao);


            if(listaUF == null){
                listaUF = new ArrayList<EnderecoWebServbicesConfig.UF>();
            }
            listaUF.add(uflocal);

		}
        public String getNomeServico() {
            return nomeServico;
        }

        public void setNomeServico(String nomeServico) {
            this.nomeServico = nomeServico;
        }

        public List<EnderecoWebServbicesConfig.UF> getListaUF() {
            return listaUF;
        }

        public void setListaUF(List<EnderecoWebServbicesConfig.UF> listaUF) {
            this.listaUF = listaUF;
        }
    }

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "uf", propOrder = {"nomeUF", "ambienteHomologacao", "ambienteProducao" })
	public static class UF {
		@XmlElement(name = "nomeUF")
		public String nomeUF;
        @XmlElement(name = "ambienteHomologacao")
        public EnderecoWebServbicesConfig.AmbienteHomologacao ambienteHomologacao;
        @XmlElement(name = "ambienteProducao")
        public EnderecoWebServbicesConfig.AmbienteProducao ambienteProducao;

		public String getNomeUF(){
			return nomeUF;
		}

		public void setNomeUF(String nomeUF) {
			this.nomeUF = nomeUF;
		}

		// Replaces rather than merges: any production environment set earlier is discarded.
		public void AdicionaUrlProducao(Map<String, String> listaWEbserviceProducao){
            EnderecoWebServbicesConfig.AmbienteProducao ambienteProducaoLocal = new EnderecoWebServbicesConfig.AmbienteProducao();
			ambienteProducaoLocal.AdicionaTipoURL(listaWEbserviceProducao);
			ambienteProducao = ambienteProducaoLocal;
		}

		// Replaces rather than merges: any homologation environment set earlier is discarded. Its
		// order relative to AdicionaUrlProducao has no effect.
		public void AdicionaUrlHomologacao(Map<String, String> listaWEbserviceHomologacao){
            EnderecoWebServbicesConfig.AmbienteHomologacao ambienteHomologacaoLocal = new EnderecoWebServbicesConfig.AmbienteHomologacao();
			ambienteHomologacaoLocal.AdicionaTipoURL(listaWEbserviceHomologacao);
			ambienteHomologacao = ambienteHomologacaoLocal;
		}

        public EnderecoWebServbicesConfig.AmbienteHomologacao getAmbienteHomologacao(){
            return ambienteHomologacao;
        }

        public void setAmbienteHomologacao(EnderecoWebServbicesConfig.AmbienteHomologacao ambienteHomologacao) {
            this.ambienteHomologacao = ambienteHomologacao;
        }

		public EnderecoWebServbicesConfig.AmbienteProducao getAmbienteProducao(){
			return ambienteProducao;
		}

		public void setAmbienteProducao(EnderecoWebServbicesConfig.AmbienteProducao ambienteProducao) {
			this.ambienteProducao = ambienteProducao;
		}
	}

    // Wraps a single TipoURL for homologation. It is structurally identical to AmbienteProducao
    // but bound under its own XML type name, so the two environments stay distinct types.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ambientehomologacao", propOrder = { "tipoURL" })
    public static class AmbienteHomologacao {

        // The field is package-private, yet it is still marshalled because FIELD access binds
        // fields regardless of visibility.
        @XmlElement(name = "tipoURL")
        EnderecoWebServbicesConfig.TipoURL tipoURL;

        // Copies eleven fixed keys from the map into a new TipoURL and replaces the previous one.
        // A key missing from the map leaves that endpoint null, extra keys are ignored, and a null
        // map throws NullPointerException on the first get.
        public void AdicionaTipoURL(Map<String, String> listaWebService){
            EnderecoWebServbicesConfig.TipoURL tipoURL = new EnderecoWebServbicesConfig.TipoURL();
            tipoURL.setAutorizacao(listaWebService.get("autorizacao"));
            tipoURL.setDownload(listaWebService.get("download"));
            tipoURL.setConsDestinatario(listaWebService.get("consDestinatario"));
            tipoURL.setConsCadastro(listaWebService.get("consCadastro"));
            tipoURL.setStatusServico(listaWebService.get("statusServico"));
            tipoURL.setInutilizacao(listaWebService.get("inutilizacao"));
            tipoURL.setRecepcao(listaWebService.get("recepcao"));
            tipoURL.setRecepcaoEvento(listaWebService.get("recepcaoEvento"));
            tipoURL.setConsProtocolo(listaWebService.get("consProtocolo"));
            tipoURL.setRetAutorizacao(listaWebService.get("retAutorizacao"));
			tipoURL.setRetRecepcao(listaWebService.get("retRecepcao"));
            this.tipoURL = tipoURL;
        }

		public EnderecoWebServbicesConfig.TipoURL getTipoURL() {
            return tipoURL;
        }

        public void setTipoURL(EnderecoWebServbicesConfig.TipoURL tipoURL) {
            this.tipoURL = tipoURL;
        }

    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "ambienteproducao", propOrder = { "tipoURL" })
    public static class AmbienteProducao {

        @XmlElement(name = "tipoURL")
        EnderecoWebServbicesConfig.TipoURL tipoURL;

        // Uses the same key-to-setter mapping as the homologation version. A new endpoint key has
        // to be added in both methods and in TipoURL's fields and propOrder.
        public void AdicionaTipoURL(Map<String, String> listaWebService){
            EnderecoWebServbicesConfig.TipoURL tipoURL = new EnderecoWebServbicesConfig.TipoURL();
            tipoURL.setAutorizacao(listaWebService.get("autorizacao"));
            tipoURL.setDownload(listaWebService.get("download"));
            tipoURL.setConsDestinatario(listaWebService.get("consDestinatario"));
            tipoURL.setConsCadastro(listaWebService.get("consCadastro"));
            tipoURL.setStatusServico(listaWebService.get("statusServico"));
            tipoURL.setInutilizacao(listaWebService.get("inutilizacao"));
            tipoURL.setRecepcao(listaWebService.get("recepcao"));
            tipoURL.setRecepcaoEvento(listaWebService.get("recepcaoEvento"));
            tipoURL.setConsProtocolo(listaWebService.get("consProtocolo"));
            tipoURL.setRetAutorizacao(listaWebService.get("retAutorizacao"));
            tipoURL.setRetRecepcao(listaWebService.get("retRecepcao"));
            this.tipoURL = tipoURL;
        }

        public EnderecoWebServbicesConfig.TipoURL getTipoURL() {
            return tipoURL;
        }

        public void setTipoURL(EnderecoWebServbicesConfig.TipoURL tipoURL) {
            this.tipoURL = tipoURL;
        }

    }

    // propOrder puts retAutorizacao before consProtocolo, unlike the field declaration order.
    // Marshalled XML follows propOrder, and every name listed there has to match a field.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "tipourl", propOrder = {"autorizacao", "download", "consDestinatario", "consCadastro", "statusServico", "inutilizacao", "recepcao", "recepcaoEvento", "retAutorizacao", "consProtocolo", "retRecepcao" })
    public static class TipoURL {

		// Each field holds the string mapped under its own key, and stays null when the key was
		// absent.
		@XmlElement(name = "autorizacao")
		protected String autorizacao;
		@XmlElement(name = "download")
		protected String download;
		@XmlElement(name = "consDestinatario")
		protected String consDestinatario;
		@XmlElement(name = "consCadastro")
		protected String consCadastro;
		@XmlElement(name = "statusServico")
		protected String statusServico;
		@XmlElement(name = "inutilizacao")
		protected String inutilizacao;
		@XmlElement(name = "recepcao")
		protected String recepcao;
		@XmlElement (name = "recepcaoEvento")
		protected String recepcaoEvento;
		@XmlElement (name = "consProtocolo")
		protected String consProtocolo;
		@XmlElement (name = "retAutorizacao")
		protected String retAutorizacao;
		@XmlElement (name = "retRecepcao")
		protected String  retRecepcao;

        public String getAutorizacao() {
            return autorizacao;
        }

        public void setAutorizacao(String autorizacao) {
            this.autorizacao = autorizacao;
        }

        public String getDownload() {
            return download;
        }

        public void setDownload(String download) {
            this.download = download;
        }

        public String getConsDestinatario() {
            return consDestinatario;
        }

        public void setConsDestinatario(String consDestinatario) {
            this.consDestinatario = consDestinatario;
        }

        public String getConsCadastro() {
            return consCadastro;
        }

        public void setConsCadastro(String consCadastro) {
            this.consCadastro = consCadastro;
        }

        public String getStatusServico() {
            return statusServico;
        }

        public void setStatusServico(String statusServico) {
            this.statusServico = statusServico;
        }

        public String getInutilizacao() {
            return inutilizacao;
        }

        public void setInutilizacao(String inutilizacao) {
            this.inutilizacao = inutilizacao;
        }

        public String getRecepcao() {
            return recepcao;
        }

        public void setRecepcao(String recepcao) {
            this.recepcao = recepcao;
        }

        public String getRecepcaoEvento() {
            return recepcaoEvento;
        }

        public void setRecepcaoEvento(String recepcaoEvento) {
            this.recepcaoEvento = recepcaoEvento;
        }

        public String getRetAutorizacao() {
            return retAutorizacao;
        }

        public void setRetAutorizacao(String retAutorizacao) {
            this.retAutorizacao = retAutorizacao;
        }

        public String getConsProtocolo() {
            return consProtocolo;
        }

        public void setConsProtocolo(String consProtocolo) {
            this.consProtocolo = consProtocolo;
        }

        // retRecepcao is last in propOrder, so it is the final child written inside tipoURL.
        public String getRetRecepcao() {
            return retRecepcao;
        }

        public void setRetRecepcao(String retRecepcao) {
            this.retRecepcao = retRecepcao;
        }
    }

}
