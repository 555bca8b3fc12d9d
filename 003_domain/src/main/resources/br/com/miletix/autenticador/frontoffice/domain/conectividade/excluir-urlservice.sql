DELETE FROM urlservice WHERE url = :url
