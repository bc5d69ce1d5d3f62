-- The catalog and crawler tables, loaded into a new database (see README.md).

CREATE TABLE urls (
	feedId INT UNSIGNED NOT NULL AUTO_INCREMENT PRIMARY KEY,
	urlId CHAR(32) NOT NULL UNIQUE,
	url VARCHAR(1000) NOT NULL,
	keywords TEXT NULL,
	lastItemId VARCHAR(32) NULL,
	lastPackNum BIGINT UNSIGNED NOT NULL DEFAULT 0,
	lastPubDate DATETIME NULL,
	nextPubDate DATETIME NULL,
	avgPubDate BIGINT UNSIGNED NOT NULL DEFAULT 0,
	minAvgPubDate INT UNSIGNED NULL,
	maxAvgPubDate BIGINT UNSIGNED NULL,
	typeAvg INT UNSIGNED NOT NULL DEFAULT 0,
	version VARCHAR(20) NULL,
	callCount INT UNSIGNED NOT NULL DEFAULT 0,
	errorCount INT UNSIGNED NOT NULL DEFAULT 0,
	lastError INT UNSIGNED NOT NULL DEFAULT 0,
	itemCount INT UNSIGNED NOT NULL DEFAULT 0,
	priority INT NOT NULL DEFAULT 0,
	crawlIt TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE tracks (feedId INT UNSIGNED NOT NULL PRIMARY KEY, trackDate DATETIME);

CREATE TABLE constantes (systemSource INT NOT NULL DEFAULT 0);
INSERT INTO constantes VALUES (0);

CREATE TABLE source (
	iduser VARCHAR(50) NOT NULL,
	name VARCHAR(100) NOT NULL,
	idurl CHAR(32) NOT NULL,
	PRIMARY KEY (iduser, name)
);

CREATE TABLE publication (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	name VARCHAR(100) NOT NULL UNIQUE,
	query TEXT,
	creationDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE user (userid INT NOT NULL PRIMARY KEY, name VARCHAR(100));

CREATE TABLE keywords (
	urlId CHAR(32),
	url VARCHAR(1000),
	keyword VARCHAR(255),
	frequency INT,
	selectivity FLOAT
);

CREATE TABLE feed (
	FeedId INT NOT NULL PRIMARY KEY,
	lastUpdate DATETIME,
	URL TEXT, Link TEXT, Title TEXT, GUID TEXT, Description TEXT, Language VARCHAR(50), Author TEXT,
	TTL INT, skipHours INT, skipDays INT,
	LastPubDate TINYINT(1), Contributor TINYINT(1), Generator TINYINT(1), Logo TINYINT(1), Icon TINYINT(1),
	Copyright TINYINT(1), Rating TINYINT(1), Cloud TINYINT(1), Docs TINYINT(1), WebMaster TINYINT(1),
	textInput TINYINT(1),
	Version INT
);

CREATE TABLE category (Category INT NOT NULL PRIMARY KEY, Name VARCHAR(255));

CREATE TABLE syndicationversion (VERSIONID INT NOT NULL PRIMARY KEY, VERSION VARCHAR(20));
INSERT INTO syndicationversion VALUES (1, 'rss2.0'), (2, 'rss0.91'), (3, 'rss0.92'), (4, 'rss0.93'), (5, 'rss0.94'),
	(6, 'rss0.90'), (7, 'rss'), (8, 'rdf1.0'), (9, 'rdf0.9'), (10, 'rdf'), (11, 'atom1.0'), (12, 'atom0.3'), (13, 'atom');

CREATE TABLE feedcategory (FeedId INT UNSIGNED, Category INT);

CREATE TABLE feedextension (
	FeedId INT UNSIGNED, ExtNum INT, Name VARCHAR(255), Attributes TEXT, Namespace VARCHAR(255), Value TEXT, XPath TEXT
);

CREATE TABLE pack (FeedId INT, PackNum INT, TimeStamp BIGINT, NbItems INT, NbNewItems INT);

CREATE TABLE item (
	FeedId INT UNSIGNED, PackNum BIGINT UNSIGNED, ItemNum INT, GUID TEXT, PubDate DATETIME, Link TEXT, Title TEXT,
	Description MEDIUMTEXT, Content MEDIUMTEXT, Author TEXT, Source TEXT, Enclosure TEXT
);

CREATE TABLE itemcategory (FeedId INT UNSIGNED, PackNum BIGINT UNSIGNED, ItemNum INT, Category INT);

CREATE TABLE itemextension (
	FeedId INT UNSIGNED, PackNum BIGINT UNSIGNED, ItemNum INT, ExtNum INT, Name VARCHAR(255), Attributes TEXT,
	Namespace VARCHAR(255), Value TEXT
);

CREATE TABLE StatsWords (Word VARCHAR(255) NOT NULL PRIMARY KEY, Count INT);
