-- FUNDWINBROKER: the broker's SQL Server database, as far as the app uses it.
-- T-SQL (SQL Server). Only the columns the app reads or writes are here.
-- Keys marked IDENTITY are the ones the app inserts rows without.
-- The app's joins name many columns unqualified (C_NO, YEARCODE, BILLRATE, REMARK1, ...), so a
-- column name of CONTRACTDETAIL must not be reused in CompanyInfo, ItemMaster or AccountMaster.

CREATE TABLE UserMaster (
    USERID       INT PRIMARY KEY,
    USERPASSWORD VARCHAR(50)
);

CREATE TABLE CompanyInfo (
    C_CODE        INT PRIMARY KEY,
    USERID        INT,
    C_NAME        VARCHAR(100),
    C_ADDRESS1    VARCHAR(100),
    C_ADDRESS2    VARCHAR(100),
    C_ADDRESS3    VARCHAR(100),
    C_CITY        VARCHAR(100),
    CSTATENAME    VARCHAR(50),
    C_PHONEOFFICE VARCHAR(50),
    C_EMAIL       VARCHAR(100),
    C_HEADER1     VARCHAR(200),
    FOOT1         VARCHAR(500),
    FOOT2         VARCHAR(500),
    BankName      VARCHAR(100),
    ACNAME        VARCHAR(100),
    ACNO          VARCHAR(50),
    IFSC          VARCHAR(20),
    PAN           VARCHAR(20),
    Auth_Sign     VARCHAR(MAX)          -- signature image, Base64 JPEG
);

CREATE TABLE AcYearMaster (
    YearCode VARCHAR(20) PRIMARY KEY    -- e.g. '2024-2025'
);

CREATE TABLE AcGroup (
    AcGroupCode INT PRIMARY KEY,
    AcGroupName VARCHAR(100)
);

CREATE TABLE AcCatagoryMaster (
    AcCat_Code INT PRIMARY KEY,
    AcCat_Name VARCHAR(100)
);

CREATE TABLE STATEMASTER (
    STATECODE INT PRIMARY KEY,
    STATENAME VARCHAR(50)
);

CREATE TABLE AccountMaster (
    P_code         INT IDENTITY(1,1) PRIMARY KEY,
    P_NAME         VARCHAR(100),
    P_ADDHINDI     VARCHAR(200),
    P_CITY         VARCHAR(100),
    P_PHONEMOBILE  VARCHAR(50),
    AcGroupCode    INT,
    AcCat_Code     INT,
    GROUPNAMEPRINT VARCHAR(100),
    CATNAMEPRINT   VARCHAR(100),
    P_STATENAME    VARCHAR(50),
    P_STATECODE    INT,
    P_GSTIN        VARCHAR(20),
    P_LICNO        VARCHAR(50),
    P_OPNG         FLOAT,
    P_DRCRO        VARCHAR(1),          -- 'D' or 'C'
    USERID         INT
);

CREATE TABLE TrnMaster (
    TRNID        INT IDENTITY(1,1) PRIMARY KEY,
    C_CODE       INT,
    YEARCODE     VARCHAR(20),
    TRNTYPE      VARCHAR(20),           -- 'RECEIPT'
    SALETYPE     VARCHAR(10),           -- 'RC'
    REFNO        INT,                   -- numbered by the app per type, company and year
    REFDATE      DATE,
    P_CODE       INT,
    RECDRCODE    INT,
    DEBITCODE    INT,
    CREDITCODE   INT,
    DRNAME       VARCHAR(100),
    CRNAME       VARCHAR(100),
    BILLAMOUNT   FLOAT,
    DRAMT        FLOAT,
    CRAMT        FLOAT,
    TOTALQTY     FLOAT,
    MASTERREMARK VARCHAR(200)
);

CREATE TABLE ItemMaster (
    PD_CODE INT IDENTITY(1,1) PRIMARY KEY,
    PD_NAME VARCHAR(100),
    USERID  INT
);

CREATE TABLE CONTRACTDETAIL (
    CONTRACTNO        INT IDENTITY(1,1) PRIMARY KEY,
    C_NO              INT,              -- numbered by the app per company and year
    C_CODE            INT,
    YEARCODE          VARCHAR(20),
    CONTRACTDATE      DATE,
    PD_CODE           INT,
    PD_QUALITY        VARCHAR(100),
    CONTRACTQNTY      FLOAT,
    CONTRACTBHARTI    FLOAT,
    RATEOFKG          FLOAT,
    BILLNO            VARCHAR(50),
    BILLRATE          FLOAT,
    REMARK1           VARCHAR(200),
    BUYERCODE         INT,
    BUYERNAME         VARCHAR(100),     -- contact person typed on the contract
    BUYERCOMM         FLOAT,
    BUYERCOMMTYPE     VARCHAR(10),
    BUYERBROKERAGERS  FLOAT,
    SELLERCODE        INT,
    SELLERNAME        VARCHAR(100),
    SELLERCOMM        FLOAT,
    SELLERCOMMTYPE    VARCHAR(10),
    SELLERBROKERAGERS FLOAT
);
