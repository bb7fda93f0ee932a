#!/usr/bin/env bash
# Starts the app: LoadingActivity under Robolectric (AppStart), on to Home; Maven starts the stub
# server for it.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
