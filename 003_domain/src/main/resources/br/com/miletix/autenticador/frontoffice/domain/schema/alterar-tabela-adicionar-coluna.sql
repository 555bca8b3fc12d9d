ALTER TABLE ${nomeTabela} ADD (${nomeColuna})
