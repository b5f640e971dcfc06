#!/usr/bin/env bash
# Stand-in for the shop's server: stops the server that start.sh started.
cd "$(dirname "$0")"
[ -f build/server.pid ] && kill "$(cat build/server.pid)" 2>/dev/null; rm -f build/server.pid
