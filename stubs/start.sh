#!/usr/bin/env bash
# Stand-in for the shop's server: starts stubs/server.py in the background (pid and log in stubs/build/).
set -e
cd "$(dirname "$0")"
up() { curl -sk --max-time 2 "https://127.0.0.1:${STUB_PORT:-443}/" | grep -q ok; }
up && { echo "stand-in server already running"; exit 0; }
bash make-cert.sh
python3 server.py >build/server.log 2>&1 &
echo $! > build/server.pid
for _ in $(seq 50); do up && { echo "stand-in server up (pid $(cat build/server.pid))"; exit 0; }; sleep 0.2; done
echo "stand-in server did not start, see stubs/build/server.log" >&2; exit 1
