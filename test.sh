#!/bin/bash
# Builds both bundles and runs all the tests in a real workbench under Xvfb, against the stand-in
# SCME server (stubs/scme-host.sh). Brings what it needs: Maven 3.9, the Temurin JDK, Xvfb, GTK, SSH.
set -e
cd "$(dirname "$0")"
if ! command -v xvfb-run >/dev/null || ! ls /usr/lib/*-linux-gnu/libgtk-3.so.0 >/dev/null 2>&1 ; then
  apt-get update -qq && apt-get install -y -qq xvfb libgtk-3-0 >/dev/null
fi
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
MVN_HOME=${MVN_HOME:-$HOME/.m2/apache-maven-3.9.16}
if [ ! -x "$MVN_HOME/bin/mvn" ]; then
  (cd / && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
    -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory="$(dirname "$MVN_HOME")")
fi
bash stubs/scme-host.sh
# Without root's power to write any file, so that read-only files stay read-only as for a user.
setpriv --bounding-set -dac_override xvfb-run -a -s "-screen 0 1280x1024x24" "$MVN_HOME/bin/mvn" -B verify "$@"
