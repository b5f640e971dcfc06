#!/usr/bin/env bash
# Starts the stand-in shop server, then the launcher activity on Robolectric, and prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start.sh
trap 'bash stubs/stop.sh' EXIT
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
