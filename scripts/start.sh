#!/usr/bin/env bash
# Starts the CGH program with what it needs: PostgreSQL with its schema and the stand-in users,
# and the stand-in Active Directory domain controller with its trust store (stopped again when
# the program ends). The arguments go to the program: "--workflow DOMAIN USER PASSWORD" logs the
# user in for a workflow run, without a window.
set -eu
cd "$(dirname "$0")/.."
bash scripts/setup-db.sh
bash stubs/ad-hosts.sh
mvn -B -q compile
classpath="target/classes:$(cat target/classpath.txt)"

java -cp "$classpath" standin.ActiveDirectoryStandIn > target/ad-stand-in.log 2>&1 &
directory=$!
trap 'kill $directory 2>/dev/null' EXIT
until grep -q listening target/ad-stand-in.log; do
	kill -0 $directory 2>/dev/null || { cat target/ad-stand-in.log; exit 1; }
	sleep 0.2
done

# Stands in for the machine's membership of a Windows domain, which sets USERDOMAIN there: the
# login screen's domain list offers that domain.
export USERDOMAIN="${USERDOMAIN:-$(sed -n 's/^USER_DOMAIN=//p' config/CGHAnalytics.properties)}"
java -Djavax.net.ssl.trustStore=target/ad-stand-in/truststore.jks -cp "$classpath" \
	com.telvizo.cgh.application.CGHApplication "$@"
