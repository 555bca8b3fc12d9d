package br.com.miletix.autenticador.frontoffice.domain.usuario;

import br.com.miletix.autenticador.framework.core.datasource.Mapper;
import br.com.miletix.autenticador.frontoffice.shared.model.Usuario;

import java.sql.ResultSet;

public class UsuarioMapper implements Mapper<Usuario> {

    private static final String MATRICULA = "matricula";
    private static final String NOME = "nome";
    private static final String EMAIL = "email";
    private static final String RG = "rg";
    private static final String CODFILIAL = "codfilial";

    public static final UsuarioMapper criar() {
        return new UsuarioMapper();
    }

    /**
     * A read error is rethrown as an unchecked exception with the original cause.
     */
    @Override
    public Usuario map(ResultSet rs) {
        try {
            Usuario usuario = new Usuario();
            usuario.setMatricula(rs.getInt(MATRICULA));
            usuario.setNome(rs.getString(NOME));
            usuario.setEmail(rs.getString(EMAIL));
            usuario.setRg(rs.getString(RG));
            usuario.setCodfilial(rs.getString(CODFILIAL));
            return usuario;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No user when the query fails, so TelemetriaBs leaves the user out of the log.
     */
    @Override
    public Usuario newInstance() {
        return null;
    }
}
