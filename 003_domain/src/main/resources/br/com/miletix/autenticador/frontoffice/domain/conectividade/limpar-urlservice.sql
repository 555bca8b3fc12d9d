DELETE FROM urlservice
