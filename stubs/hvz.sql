-- Stand-in for the Oracle HVZ database, run by H2 in Oracle mode: the tables the service reads.
-- Safe to run again; no data rows.
CREATE TABLE IF NOT EXISTS his_komponente (
  mr_id NUMBER(10), mk_mst NUMBER(10), mk_ro_2 NUMBER(10), sr_id NUMBER(10), mk_par NUMBER(10));
CREATE TABLE IF NOT EXISTS his_komponente_ungueltig (
  mr_id NUMBER(10), von DATE, bis DATE, hinweis VARCHAR2(4000), wer VARCHAR2(100), wann DATE);
-- Oracle provides user_users itself.
CREATE TABLE IF NOT EXISTS user_users (username VARCHAR2(128), expiry_date DATE);
