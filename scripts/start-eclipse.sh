#!/usr/bin/env bash
# Starts a real Eclipse workbench (the pinned platform release from Maven Central) with the
# ro.evvono.dvt bundle installed, on a fresh workspace; under Xvfb when no display is set.
#   scripts/start-eclipse.sh [--no-build] [eclipse arguments...]
set -e
cd "$(dirname "$0")/.."
if [ -z "$DISPLAY" ] && [ -z "$DVT_UNDER_XVFB" ]; then
  DVT_UNDER_XVFB=1 exec xvfb-run -a -s "-screen 0 1600x1000x24" "$0" "$@"
fi
if [ "$1" = "--no-build" ]; then shift; else mvn -q -B package -DskipTests; fi
eclipse=$(python3 scripts/eclipse-layout.py)
workspace=$(mktemp -d -t dvt-workspace.XXXXXX)
exec java -jar "$eclipse"/plugins/org.eclipse.equinox.launcher_*.jar \
  -configuration "$eclipse/configuration" -data "$workspace" \
  -application org.eclipse.ui.ide.workbench -nosplash -consoleLog "$@"
