ALTER TABLE ${nomeTabela} MODIFY (${nomeColuna})
