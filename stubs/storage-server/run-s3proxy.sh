#!/usr/bin/env bash
# Starts S3Proxy (filesystem blob store, no authorization) on 127.0.0.1, serving FOLDER:
# each first-level subfolder is a bucket. Needs `mvn install` of this module first (target/classpath.txt).
# Usage: run-s3proxy.sh FOLDER [PORT]   (PORT defaults to 8081)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
folder="$(cd "$1" && pwd)"
port="${2:-8081}"
props="$(mktemp --suffix=.properties)"
cat > "$props" <<PROPS
s3proxy.endpoint=http://127.0.0.1:$port
s3proxy.authorization=none
s3proxy.ignore-unknown-headers=true
jclouds.provider=filesystem
jclouds.filesystem.basedir=$folder
PROPS
exec java -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" org.gaul.s3proxy.Main --properties "$props"
