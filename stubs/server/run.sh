#!/bin/sh
# Starts the stand-in server: bash stubs/server/run.sh [PORT] [DATA_DIR]
set -e
cd "$(dirname "$0")/../.."
mkdir -p target/server
javac -d target/server stubs/server/standin/*.java
exec java -cp target/server standin.StandInServer "$@"
