DELETE FROM banco WHERE dbtype = :dbtype
