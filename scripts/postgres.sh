#!/bin/sh
# Starts the local PostgreSQL server from Debian's packages, creates the application's role and
# database when they are missing, and loads the schema and the seed rows (both can be loaded
# again). The server refuses to run as root, so the server commands run as the postgres user.
set -e
cd "$(dirname "$0")/.."

DB=lanvinix
as_postgres() {
    if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else sudo -u postgres "$@"; fi
}

if [ -z "$(pg_lsclusters -h)" ]; then
    pg_createcluster "$(ls /usr/lib/postgresql | sort -n | tail -1)" main
fi
set -- $(pg_lsclusters -h | head -1)
if [ "$4" != online ]; then
    pg_ctlcluster "$1" "$2" start
fi

if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_roles WHERE rolname='$DB'")" ]; then
    as_postgres psql -q -c "CREATE ROLE $DB LOGIN PASSWORD '$DB'"
fi
if [ -z "$(as_postgres psql -tAc "SELECT 1 FROM pg_database WHERE datname='$DB'")" ]; then
    as_postgres createdb -O "$DB" "$DB"
fi
PGPASSWORD=$DB PGOPTIONS="-c client_min_messages=warning" psql -h localhost -U "$DB" -d "$DB" -q -v ON_ERROR_STOP=1 \
    -f src/main/resources/sql/schema.sql -f src/main/resources/sql/seed.sql
echo "PostgreSQL is up: database $DB on localhost."
