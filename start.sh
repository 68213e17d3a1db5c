#!/usr/bin/env bash
# Starts the app the way its users meet it, under its host here, Robolectric: the stand-in servers
# of stubs/ as a process on 127.0.0.1, then the example StartExample against them.
# Usage: ./start.sh [SECONDS [USER PASSWORD]]   e.g. ./start.sh 30 8801700000001 secret1
set -euo pipefail
cd "$(dirname "$0")"
seconds=${1:-30}
sip_port=${SIP_PORT:-5070}
http_port=${HTTP_PORT:-8088}
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=runtime
java -cp "target/classes:$(cat target/classpath.txt)" operator.OperatorServer stubs/data "$sip_port" "$http_port" &
server=$!
trap 'kill $server' EXIT
sleep 2
args=(-Dstart.seconds="$seconds"
      -Dsweettel.geoip.url="http://127.0.0.1:$http_port/json/"
      -Dsweettel.provisioning.url="http://127.0.0.1:$http_port/ad_p/ad_pEx.php?ap=71202")
if [ $# -ge 3 ]; then args+=(-Dstart.user="$2" -Dstart.password="$3"); fi
mvn -B -q test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}"
