-- takes a sent key out of the e-mail queue, for that recipient (or for the note's own, when the row names none)
DELETE FROM PCEMAILNFE
 WHERE CHAVENFE = :chavenfe
   AND (EMAIL IS NULL OR LOWER(TRIM(EMAIL)) = LOWER(TRIM(:email)))
