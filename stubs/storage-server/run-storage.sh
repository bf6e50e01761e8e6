#!/usr/bin/env bash
# Starts the Google Cloud Storage / ADLS2 stand-in (StorageServer) on 127.0.0.1, serving DATA:
# each first-level subfolder is a bucket / filesystem. WORK receives the key and trust stores, the
# hosts file, the service-account key and settings.properties. Needs `mvn install` of this module first.
# Usage: run-storage.sh DATA WORK [ACCOUNT] [PORT]   (ACCOUNT defaults to standin, PORT to 443)
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
exec java -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" \
  almero.connector.stubs.storage.StorageServer "$@"
