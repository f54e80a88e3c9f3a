-- Plainest schema for the tables the code's SQL names; kd.bos.db.DB runs this on its in-memory H2 database at first use.

-- script plugins of forms, read by kd.bos.form.FormConfig by class name
CREATE TABLE IF NOT EXISTS t_meta_pluginscript (
    fid VARCHAR(64) PRIMARY KEY,
    fclassname VARCHAR(255),
    fscriptnumber VARCHAR(255),
    fscriptcontext_tag CLOB,
    fscripttype VARCHAR(10)
);

-- form design records, read by kd.bos.form.mcontrol.MTabBar (number by id)
CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN (
    FId VARCHAR(64) PRIMARY KEY,
    FNumber VARCHAR(255)
);

-- the gray copy MTabBar reads when the current app group (kd.bos.entity.gray.AppGroupUtils) is "gray"
CREATE TABLE IF NOT EXISTS T_META_FORMDESIGN_gray (
    FId VARCHAR(64) PRIMARY KEY,
    FNumber VARCHAR(255)
);

-- addresses searched by keyword in kd.bos.form.field.AddressEdit
CREATE TABLE IF NOT EXISTS t_cts_address (
    fid VARCHAR(64) PRIMARY KEY,
    fname VARCHAR(255),
    fenable CHAR(1)
);

-- address format configs and the countries they apply to (AddressEdit's default format)
CREATE TABLE IF NOT EXISTS t_cts_addressconfig (
    fid BIGINT PRIMARY KEY,
    fisdefault CHAR(1)
);

CREATE TABLE IF NOT EXISTS t_cts_addrconfigcountry (
    fid BIGINT,
    fbasedataid BIGINT
);
