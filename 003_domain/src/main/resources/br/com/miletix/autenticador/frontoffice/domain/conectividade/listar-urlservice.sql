SELECT url, prioridade FROM urlservice ORDER BY prioridade
