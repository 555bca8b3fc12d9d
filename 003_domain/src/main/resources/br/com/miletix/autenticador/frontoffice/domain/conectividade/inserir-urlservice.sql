INSERT INTO urlservice (url, prioridade) VALUES (:url, :prioridade)
