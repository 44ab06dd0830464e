#!/usr/bin/env bash
# Starts the app as its user would: the API stand-in, then the device stand-in running the app
# from its launcher activity under Robolectric. Options: --country NAME (default Bangladesh), --tv.
set -euo pipefail
cd "$(dirname "$0")/.."
country=Bangladesh; tv=false
while [ $# -gt 0 ]; do
    case $1 in
        --country) country=$2; shift ;;
        --tv) tv=true ;;
        *) echo "usage: stubs/start.sh [--country NAME] [--tv]" >&2; exit 2 ;;
    esac
    shift
done
java stubs/server/ApiServer.java &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 100); do (exec 3<>/dev/tcp/localhost/8089) 2>/dev/null && break; sleep 0.2; done
mvn -q -B test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false -Dcountry="$country" -Dtv=$tv
