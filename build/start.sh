#!/usr/bin/env bash
# Starts the app: the stub server, then LoadingActivity under Robolectric (AppStart), on to Home.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server.py 8765 target/stub-server &
server=$!
trap 'kill $server' EXIT
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
