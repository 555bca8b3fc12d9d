package br.com.miletix.pcf.basic.models;

public enum ModelError implements MessageError {

    DATABASE_DUPLICATE_KEY("Registro duplicado no banco de dados."),
    ERROR_NOT_EXPECTED("Erro não esperado."),
    GENERAL("Erro ao processar a requisição."),
    ILLEGAL_ARGUMENT("Argumento inválido."),
    MORE_RECORDS("A consulta retornou mais de um registro."),
    NULL_PARAM("Parâmetro obrigatório não informado."),
    PROCEDURE_ERROR("Erro ao executar a procedure."),
    SQL_GENERIC("Erro ao executar o SQL."),
    WRITE_FILE("Erro ao gravar o arquivo.");

    private final String message;

    ModelError(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
