-- The application's tables, created anew in the in-memory HSQLDB each time the Spring context starts.

-- pet categories: the code table of the code service and the "category" dictionary
DROP TABLE PET_CATEGORY IF EXISTS;
CREATE TABLE PET_CATEGORY (CODE VARCHAR(10) PRIMARY KEY, NAME VARCHAR(40) NOT NULL, SORT INT);
INSERT INTO PET_CATEGORY VALUES ('DOG', '狗', 1);
INSERT INTO PET_CATEGORY VALUES ('CAT', '猫', 2);
INSERT INTO PET_CATEGORY VALUES ('BIRD', '鸟', 3);

-- the hi value that TableGenerator hands out with the default table configuration
DROP TABLE PUB_ID_TABLE IF EXISTS;
CREATE TABLE PUB_ID_TABLE (ID INT NOT NULL);
INSERT INTO PUB_ID_TABLE VALUES (1);
