-- Sample device data for the tests and the start: the stand-in providers of DeviceData serve these
-- tables (accounts go to the host's AccountManager). Dates are minutes before "now" (see DeviceData).
CREATE TABLE accounts (name TEXT, type TEXT);
CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_thumb_uri TEXT, lookup TEXT, data15 BLOB);
CREATE TABLE data (contact_id INTEGER, mimetype TEXT, data2 TEXT, data3 TEXT);
CREATE TABLE emails (contact_id INTEGER, data1 TEXT);
CREATE TABLE phones (contact_id INTEGER, data1 TEXT);
CREATE TABLE raw_contacts (contact_id INTEGER, account_name TEXT, account_type TEXT);
CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, date INTEGER, duration INTEGER, type INTEGER);
CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, date INTEGER, type INTEGER, body TEXT);

INSERT INTO accounts VALUES ('alice.owner@gmail.com', 'com.google'), ('bob.work@gmail.com', 'com.google');

INSERT INTO contacts (_id, display_name, photo_thumb_uri, lookup) VALUES (1, 'Carol Smith', NULL, 'lk1'), (2, 'Dave Jones', NULL, 'lk2'),
  (3, 'Erin Brown', NULL, 'lk3'), (4, 'Frank Miller', NULL, 'lk4');
INSERT INTO data VALUES (1, 'vnd.android.cursor.item/name', 'Carol', 'Smith'),
  (2, 'vnd.android.cursor.item/name', 'Dave', 'Jones'),
  (3, 'vnd.android.cursor.item/name', 'Erin', 'Brown'),
  (4, 'vnd.android.cursor.item/name', 'Frank', 'Miller');
INSERT INTO emails VALUES (1, 'Carol@Example.com'), (3, 'erin@example.com');
INSERT INTO phones VALUES (1, '+1 555 123 4567'), (2, '555-987-6543'), (4, '555-222-3333');
INSERT INTO raw_contacts VALUES (1, 'alice.owner@gmail.com', 'com.google'), (2, 'alice.owner@gmail.com', 'com.google'),
  (3, 'bob.work@gmail.com', 'com.google'), (4, NULL, NULL);

-- type 1 incoming, 2 outgoing, 3 missed (CallLog.Calls); sms type 1 inbox, 2 sent
INSERT INTO calls VALUES (1, '5551234567', 3000, 120, 1), (2, '5559876543', 200, 60, 2);
INSERT INTO sms VALUES (1, '555-987-6543', 100, 1, 'See you tomorrow?'), (2, '5552223333', 20000, 2, 'Thanks!');
