# Sourced by test.sh and start.sh: installs what the build and the workbench need when missing
# (Xvfb, GTK, Maven 3.9) and sets JAVA_HOME to the Temurin JDK and MVN to Maven 3.9.
if ! command -v xvfb-run >/dev/null || ! ls /usr/lib/*-linux-gnu/libgtk-3.so.0 >/dev/null 2>&1; then
  apt-get update -qq && apt-get install -y -qq xvfb xauth libgtk-3-0 >/dev/null
fi
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
MVN_HOME=${MVN_HOME:-$HOME/.m2/apache-maven-3.9.16}
if [ ! -x "$MVN_HOME/bin/mvn" ]; then
  (cd / && mvn -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:unpack \
    -Dartifact=org.apache.maven:apache-maven:3.9.16:tar.gz:bin -DoutputDirectory="$(dirname "$MVN_HOME")")
fi
MVN=$MVN_HOME/bin/mvn
