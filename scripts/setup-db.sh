#!/usr/bin/env bash
# Installs PostgreSQL when it is missing, starts it, creates the role and the database that
# config/DBConfig.properties names, and loads the schema and the stand-in domain's users
# (both loads only add what is missing).
set -eu
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" config/DBConfig.properties | tr -d '\r'; }

if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
fi
read -r version cluster _ < <(pg_lsclusters -h | head -n 1)
pg_ctlcluster "$version" "$cluster" status >/dev/null || pg_ctlcluster "$version" "$cluster" start

user=$(setting database.username) password=$(setting database.password) db=$(setting database.name)
as_postgres() { runuser -u postgres -- psql -v ON_ERROR_STOP=1 -qtA "$@"; }
[ "$(as_postgres -c "SELECT 1 FROM pg_roles WHERE rolname = '$user'")" = 1 ] ||
	as_postgres -c "CREATE ROLE \"$user\" LOGIN PASSWORD '$password'"
[ "$(as_postgres -c "SELECT 1 FROM pg_database WHERE datname = '$db'")" = 1 ] ||
	as_postgres -c "CREATE DATABASE \"$db\" OWNER \"$user\""

for file in src/main/resources/db/schema.sql stubs/domain-users.sql; do
	PGPASSWORD="$password" PGOPTIONS="--client-min-messages=warning" psql -h "$(setting database.hostname)" -p "$(setting database.port)" -U "$user" -d "$db" \
		-v ON_ERROR_STOP=1 -q -f "$file"
done
