#!/usr/bin/env bash
# Builds the app and runs its tests on Robolectric against the stand-in shop server (started and stopped here).
set -euo pipefail
cd "$(dirname "$0")/.."
bash stubs/start.sh
trap 'bash stubs/stop.sh' EXIT
mvn -B test "$@"
