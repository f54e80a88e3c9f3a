-- Plainest schema for the tables the code's SQL names; kd.bos.db.DB runs this on its in-memory H2 database at first use.

-- script plugins of forms, read by kd.bos.form.FormConfig by class name
CREATE TABLE IF NOT EXISTS t_meta_pluginscript (
    fid VARCHAR(64) PRIMARY KEY,
    fclassname VARCHAR(255),
    fscriptnumber VARCHAR(255),
    fscriptcontext_tag CLOB,
    fscripttype VARCHAR(10)
);
