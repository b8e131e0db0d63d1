-- Demo data for the SQL Server stand-in (PostgreSQL), loaded by stubs/db/start.sh after
-- src/main/sql/schema.sql. Plain SQL, one statement per ';'-terminated block, so it can also
-- be run statement by statement through JDBC. Log in with user id 1, password demo.
-- Identity tables (accounts, items, contracts, transactions) start empty.

INSERT INTO UserMaster (USERID, USERPASSWORD) VALUES (1, 'demo');

INSERT INTO CompanyInfo (C_CODE, USERID, C_NAME, C_ADDRESS1, C_ADDRESS2, C_ADDRESS3, C_CITY,
    CSTATENAME, C_PHONEOFFICE, C_EMAIL, C_HEADER1, FOOT1, FOOT2,
    BankName, ACNAME, ACNO, IFSC, PAN, Auth_Sign)
VALUES (1, 1, 'DEMO TRADERS', '12 Sample Road', 'Demo Nagar', 'Market Area', 'Sampletown - 000000',
    'Madhya Pradesh', '0123456789', 'demo@example.com',
    'Canvassing Agents for : Pulses, Wheat & Wheat Products',
    'Today according to your order by Phone, we have done bargain on your account in our brokerage.',
    'Subject to Sampletown jurisdiction. Payment within 15 days.',
    'Demo Bank', 'DEMO TRADERS', '000111222333', 'DEMO0000001', 'AAAAA0000A', NULL);

INSERT INTO AcYearMaster (YearCode) VALUES ('2024-2025');

INSERT INTO STATEMASTER (STATECODE, STATENAME) VALUES
    (7, 'Delhi'),
    (8, 'Rajasthan'),
    (9, 'Uttar Pradesh'),
    (23, 'Madhya Pradesh'),
    (24, 'Gujarat'),
    (27, 'Maharashtra');

INSERT INTO AcGroup (AcGroupCode, AcGroupName) VALUES
    (1, 'CAPITAL ACCOUNT'),
    (2, 'BANK ACCOUNTS'),
    (3, 'CASH-IN-HAND'),
    (4, 'LOANS AND ADVANCES'),
    (5, 'INDIRECT INCOME'),
    (6, 'INDIRECT EXPENSES'),
    (7, 'SUNDRY CREDITORS'),
    (8, 'SUNDRY DEBTORS');

INSERT INTO AcCatagoryMaster (AcCat_Code, AcCat_Name) VALUES
    (1, 'CAPITAL'),
    (2, 'BANK'),
    (3, 'CASH'),
    (4, 'PARTY'),
    (5, 'INCOME'),
    (6, 'EXPENSES');
