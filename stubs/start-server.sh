#!/usr/bin/env bash
# Starts the stand-in dedicated server with the mod woven in (see README): builds the project, then
# runs the stand-in Fabric launcher in the current folder. The one argument is the world folder.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
export JAVA_HOME="$(ls -d /usr/lib/jvm/temurin-* | tail -n 1)"
mvn -B -ntp -q -f "$root/pom.xml" package -DskipTests < /dev/null >&2
exec "$JAVA_HOME/bin/java" -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" net.fabricmc.loader.launch.ServerLauncher "$@"
