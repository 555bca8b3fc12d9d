package br.com.miletix.pcf.gwt.ui.datagrid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import br.com.miletix.pcf.basic.exception.PCFException;
import br.com.miletix.pcf.basic.models.ListModel;
import br.com.miletix.pcf.basic.models.Model;
import br.com.miletix.pcf.gwt.core.ui.communication.CommEvent;
import br.com.miletix.pcf.gwt.core.ui.communication.CommHandler;
import br.com.miletix.pcf.gwt.core.ui.communication.Service;
import br.com.miletix.pcf.gwt.core.ui.components.Button;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Widget;

/**
 * Tabela cujas linhas vem de um servico ({@code url} relativo a {@code services/}, como "configuracao/listarCertificado")
 * quando ela e exibida e a cada {@link #refresh()}. As colunas sao os filhos ColumnGrid e ButtonGrid.
 */
public class DataGrid extends Composite implements HasWidgets {

    private final FlexTable tabela = new FlexTable();
    private final List<Widget> colunas = new ArrayList<Widget>();
    private String url;
    private boolean carregado;

    public DataGrid() {
        initWidget(tabela);
        tabela.setStyleName("table table-striped table-condensed");
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void onLoad() {
        if (!carregado) {
            carregado = true;
            refresh();
        }
    }

    /** Busca as linhas de novo e redesenha a tabela. */
    public void refresh() {
        if (url == null || url.isEmpty()) {
            setModel(new ListModel());
            return;
        }
        new Servico(GWT.getHostPageBaseURL() + "services/" + url).post(null, new CommHandler() {
            @Override
            public void onSuccess(CommEvent event) {
                setModel(event.getListModel() == null ? new ListModel() : event.getListModel());
            }

            @Override
            public void onException(PCFException error) {
                setModel(new ListModel());
                tabela.setText(1, 0, "Erro ao carregar os dados" + (error.getMessage() == null ? "" : ": " + error.getMessage()));
                tabela.getFlexCellFormatter().setColSpan(1, 0, Math.max(1, colunas.size()));
                tabela.getRowFormatter().addStyleName(1, "danger");
            }
        });
    }

    public void setModel(ListModel linhas) {
        tabela.removeAllRows();
        for (int c = 0; c < colunas.size(); c++) {
            tabela.setText(0, c, ((ColumnGrid) colunas.get(c)).getHeader());
        }
        tabela.getRowFormatter().addStyleName(0, "active");
        int r = 1;
        for (final Model linha : linhas) {
            for (int c = 0; c < colunas.size(); c++) {
                ColumnGrid coluna = (ColumnGrid) colunas.get(c);
                if (coluna instanceof ButtonGrid) {
                    final ButtonGrid botaoColuna = (ButtonGrid) coluna;
                    Button botao = new Button();
                    botao.setText(botaoColuna.getText());
                    botao.setStyleName(botaoColuna.getStyle());
                    botao.addClickHandler(new ClickHandler() {
                        @Override
                        public void onClick(ClickEvent event) {
                            botaoColuna.clicar(linha);
                        }
                    });
                    tabela.setWidget(r, c, botao);
                } else {
                    String valor = linha.getStr(coluna.getField());
                    tabela.setText(r, c, valor == null ? "" : valor);
                }
            }
            r++;
        }
    }

    @Override
    public void add(Widget coluna) {
        if (!(coluna instanceof ColumnGrid)) {
            throw new IllegalArgumentException("DataGrid aceita apenas ColumnGrid e ButtonGrid");
        }
        colunas.add(coluna);
    }

    @Override
    public void clear() {
        colunas.clear();
    }

    @Override
    public Iterator<Widget> iterator() {
        return colunas.iterator();
    }

    @Override
    public boolean remove(Widget coluna) {
        return colunas.remove(coluna);
    }

    private static class Servico extends Service {

        Servico(String url) {
            super(url);
        }

        @Override
        protected void post(Model params, CommHandler handler) {
            super.post(params, handler);
        }
    }
}
