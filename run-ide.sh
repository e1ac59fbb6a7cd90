#!/bin/bash
# Starts the assembled Eclipse IDE (runtime/target/eclipse, built by `mvn -B verify`) with Equinox, both plug-ins installed.
# env: DISPLAY (required), WS (workspace folder, default ./ws), JAVA (java binary); extra args go to Eclipse.
ECL=$(cd "$(dirname "$0")" && pwd)/runtime/target/eclipse
WS=${WS:-$PWD/ws}
JAVA=${JAVA:-java}
exec "$JAVA" -Xmx1g -Dosgi.instance.area.default="$WS" \
  -jar "$ECL/org.eclipse.osgi.jar" \
  -configuration "$ECL/configuration" -data "$WS" -consoleLog "$@"
