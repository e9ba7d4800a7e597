#!/bin/sh
# Starts the web-service replacement alone: sh stubs/webservice/run.sh [PORT]  (prints its base URL, serves until killed)
dir=$(cd "$(dirname "$0")" && pwd)
mkdir -p /tmp/webservice-classes && javac -nowarn -d /tmp/webservice-classes "$dir"/*.java &&
	exec java -cp /tmp/webservice-classes -Dnature64.ws.data="$dir/data" webservice.WebServiceReplacement "${1:-0}"
