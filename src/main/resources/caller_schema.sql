CREATE TABLE series (country_code INTEGER NOT NULL, prefix TEXT NOT NULL, operator TEXT NOT NULL, state TEXT NOT NULL)
