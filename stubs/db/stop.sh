#!/usr/bin/env bash
# Stops the SQL Server stand-in (PostgreSQL) started by stubs/db/start.sh. Run as root.
set -euo pipefail
DATA="/tmp/fundwin-pg-${FUNDWIN_PG_PORT:-55432}/data"
if [ -s "$DATA/PG_VERSION" ] && runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$DATA" status >/dev/null 2>&1; then
    runuser -u postgres -- /usr/lib/postgresql/15/bin/pg_ctl -D "$DATA" -m fast -w stop >&2
fi
