#!/usr/bin/env bash
# Installs MariaDB when missing, starts it when not running, and creates the databases and the user
# that central/src/main/resources/central.properties names (central_test is the tests'
# own, made anew each time so the tests start from the current schema).
set -e
if ! command -v mariadbd >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server mariadb-client >/dev/null
fi
if ! mariadb-admin ping >/dev/null 2>&1; then
	service mariadb start >/dev/null
fi
mariadb <<SQL
CREATE DATABASE IF NOT EXISTS central;
DROP DATABASE IF EXISTS central_test;
CREATE DATABASE central_test;
CREATE USER IF NOT EXISTS 'central'@'localhost' IDENTIFIED BY 'central';
GRANT ALL ON central.* TO 'central'@'localhost';
GRANT ALL ON central_test.* TO 'central'@'localhost';
SQL
echo "MariaDB is running with the databases central and central_test"
