#!/bin/sh
# Lays out Tomcat 7 (org.apache.tomcat:tomcat:7.0.109, zip, from the local Maven repository) in
# 005_com/target/tomcat with the files of this folder, then runs its catalina.sh: "run" (in the
# foreground, Ctrl-C stops it) or the arguments given (start, stop, ...).
#   005_com/tomcat/start.sh [catalina.sh arguments]
# Needs the common module built (mvn -B install -DskipTests -pl 003_com -am) and the zip fetched
# once, on line: mvn dependency:get -Dartifact=org.apache.tomcat:tomcat:7.0.109:zip
# conf/server.xml: the listener and the NTLM valve; conf/logging.properties: the formatter;
# lib/: the common module's jar and jcifs; formatter/: the formatter's classes (bin/setenv.sh).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
OUT="$ROOT/005_com/target/tomcat"
TC="$OUT/apache-tomcat-7.0.109"
cd "$ROOT"
if [ ! -d "$TC" ]; then
  mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy \
    -Dartifact=org.apache.tomcat:tomcat:7.0.109:zip -DoutputDirectory="$OUT"
  unzip -q "$OUT/tomcat-7.0.109.zip" -d "$OUT"
  chmod +x "$TC"/bin/*.sh
  # the listener's TEMP folder (its marker and pid files)
  mkdir -p "$TC/TEMP"
fi
mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy -Dartifact=jcifs:jcifs:1.3.17 -DoutputDirectory="$TC/lib"
cp 003_com/target/003_com-1.0.0-SNAPSHOT.jar "$TC/lib/"
mkdir -p "$TC/formatter/com/zenvonor/tomcat"
cp 003_com/target/classes/com/zenvonor/tomcat/*.class "$TC/formatter/com/zenvonor/tomcat/"
cp "$HERE/conf/server.xml" "$HERE/conf/logging.properties" "$TC/conf/"
cp "$HERE/bin/setenv.sh" "$TC/bin/"
[ $# -eq 0 ] && set -- run
exec "$TC/bin/catalina.sh" "$@"
