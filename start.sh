#!/usr/bin/env bash
# Builds the program and starts it: ./start.sh [<app-starter id>] [arguments...]
set -euo pipefail
cd "$(dirname "$0")"
if ! build=$(mvn -B -q package -DskipTests 2>&1); then echo "$build" >&2; exit 1; fi
exec java -cp "$(cat dist/target/classpath.txt)" com.intellij.idea.Main "$@"
