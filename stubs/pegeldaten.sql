-- Stand-in for the Oracle Pegeldaten database, run by H2 in Oracle mode: the tables the service
-- reads and writes. Safe to run again; no data rows.
CREATE TABLE IF NOT EXISTS station_imports (messtellen_nr NUMBER(10), hvzdb NUMBER(10));
-- The DASA view, named by StammdatenKonfiguration's default, over a table of its own.
CREATE TABLE IF NOT EXISTS dasa_logger (messtellen_nr NUMBER(10), haupt NUMBER(10),
  redundanz NUMBER(10));
CREATE VIEW IF NOT EXISTS dasa_stationen AS SELECT messtellen_nr, haupt, redundanz FROM dasa_logger;
CREATE TABLE IF NOT EXISTS status_haupt (id NUMBER(10) PRIMARY KEY, messtellen_nr NUMBER(10),
  von DATE, bis DATE, wer VARCHAR2(100), wann DATE, hinweis VARCHAR2(4000));
CREATE TABLE IF NOT EXISTS status_redundanz (id NUMBER(10) PRIMARY KEY, messtellen_nr NUMBER(10),
  von DATE, bis DATE, wer VARCHAR2(100), wann DATE, hinweis VARCHAR2(4000));
CREATE SEQUENCE IF NOT EXISTS status_haupt_seq;
CREATE SEQUENCE IF NOT EXISTS status_redundanz_seq;
