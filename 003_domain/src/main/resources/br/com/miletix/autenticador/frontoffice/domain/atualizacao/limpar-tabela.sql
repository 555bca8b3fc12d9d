DELETE FROM ${tabela}
