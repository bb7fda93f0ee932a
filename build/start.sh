#!/usr/bin/env bash
# Starts the app: the stub server (unless one answers already), then LoadingActivity under
# Robolectric (AppStart), on to Home.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! curl -sf http://127.0.0.1:8765/posted >/dev/null; then
    python3 stubs/server.py 8765 target/stub-server &
    server=$!
    trap 'kill $server 2>/dev/null || true' EXIT
    sleep 1
fi
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
