#!/usr/bin/env bash
# Starts MainActivity under Robolectric with a console that acts as the Dart side.
# Usage: bash start.sh [input file]   (without a file, lines are read from standard input)
set -e
cd "$(dirname "$0")"
input=""
[ $# -gt 0 ] && input=$(realpath "$1")
mvn -q -B test -DskipTests dependency:build-classpath -Dmdep.outputFile=target/start.cp
exec java -Drobolectric.usePreinstrumentedJars=false -Dstart.file="$input" \
  -cp "target/test-classes:target/classes:$(cat target/start.cp):target/aar-classes/monitor.jar" \
  com.example.fpf_flutter.Start
