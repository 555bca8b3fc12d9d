SELECT url, prioridade FROM urlservice WHERE url = :url
