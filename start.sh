#!/usr/bin/env bash
# Builds the program and starts it: ./start.sh [<app-starter id>] [arguments...]
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
exec java -cp "$(cat dist/target/classpath.txt)" com.intellij.idea.Main "$@"
