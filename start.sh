#!/bin/bash
# Opens an Eclipse IDE workbench with the SCME plug-in and its XML library installed (the product
# the build makes), on the current display or under Xvfb where there is none. Run as root, it also
# starts the stand-in SCME server (stubs/scme-host.sh) and prints the settings to point a project at.
set -e
cd "$(dirname "$0")"
. ./tools.sh
arch=$(uname -m)
product=scme.product/target/products/scme.ide/linux/gtk/$arch
[ -d "$product" ] || "$MVN" -B -q -DskipTests verify
[ "$(id -u)" != 0 ] || bash stubs/scme-host.sh
launch=("$JAVA_HOME/bin/java" -jar "$(ls "$product"/plugins/org.eclipse.equinox.launcher_*.jar)" -consolelog
        -data "${SCME_WORKBENCH_DATA:-$HOME/scme-workbench}")
# As root, without root's power to write any file, so that read-only files stay read-only (as in test.sh).
[ "$(id -u)" != 0 ] || launch=(setpriv --bounding-set -dac_override "${launch[@]}")
if [ -n "$DISPLAY" ]; then "${launch[@]}"; else xvfb-run -a -s "-screen 0 1280x1024x24" "${launch[@]}"; fi
