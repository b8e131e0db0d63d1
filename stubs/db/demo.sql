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
    'Demo Bank', 'DEMO TRADERS', '000111222333', 'DEMO0000001', 'AAAAA0000A',
    -- Auth_Sign: a placeholder signature (the word SIGN on a pale box, a 64x64 JPEG) in Base64,
    -- as the Signature screen stores one; Signature replaces it.
    '/9j/4AAQSkZJRgABAQAAAQABAAD/2wBDAA0JCgsKCA0LCgsODg0PEyAVExISEyccHhcgLikxMC4p
LSwzOko+MzZGNywtQFdBRkxOUlNSMj5aYVpQYEpRUk//2wBDAQ4ODhMREyYVFSZPNS01T09PT09P
T09PT09PT09PT09PT09PT09PT09PT09PT09PT09PT09PT09PT09PT09PT0//wAARCABAAEADASIA
AhEBAxEB/8QAGQABAQADAQAAAAAAAAAAAAAAAAYDBAcF/8QAKRAAAQMDAwMEAgMAAAAAAAAAAQAC
AwQFEQYSISIxYRNBUXEUFYKRwf/EABgBAQEBAQEAAAAAAAAAAAAAAAACAQME/8QAIREAAgIBAwUB
AAAAAAAAAAAAAAECEQMSMUETFCFhocH/2gAMAwEAAhEDEQA/AOjIiLwHYIiIAiIgCIiAIi5u25TV
V1rWXm/1lrljlLY4ow4MAz4/3+11xYnkv0RKWk6Qik9QT1NJocSQXN88oc3FXE7aXgu+QfjjusF3
vtbQ6as0VI8mtroWD1X9RHS3J59yXDk+VUcDlVPmjHNLcs0UZUW+e27Py9ZTQVhbv2yvyw/xJ7LH
rmruDbhbIrXVzxunadoikLQ85GO3dbHBqkknuHOlbRbooK7X+euo7DU0tRLA+Wcx1DI3lvUC3IOP
bnP0VeqMmJwSb5/CoyUtgo+6Q6kq4ZqWostuqw4FrJ9zQWg9jgnOfpWCLMeTQ7oSjZGTacuEWhf1
UbWz1ZkEhY14AHVnAJwtm6abqLjpy2QscIK+hiYG7jxnaARkeQOfCqkV9xO792T00Qd3tmpL7Tx0
9ZaaKKZhGasSNyQM8cEkDnOF6V4s9fPebDNBCJIqMt9Z4eBtwW+xOT2VUi3uJeKS8X9HTRBXrStw
Oo46m2w+pRvmbO9u9rRG7PVwT4zwr1EUZMsppJ8FRio3QREXIoIiIAiIgCIiA//Z');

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
