#!/bin/bash
# Builds both bundles and runs all the tests in a real workbench under Xvfb, against the stand-in
# SCME server (stubs/scme-host.sh). Brings what it needs: Maven 3.9, Xvfb, GTK, the SSH host.
set -e
cd "$(dirname "$0")"
. ./tools.sh
bash stubs/scme-host.sh
# Without root's power to write any file, so that read-only files stay read-only as for a user.
setpriv --bounding-set -dac_override xvfb-run -a -s "-screen 0 1280x1024x24" "$MVN" -B verify "$@"
