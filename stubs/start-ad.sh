#!/usr/bin/env bash
# Starts the STAND-IN Active Directory domain controller (standin.ActiveDirectoryStandIn) in the
# foreground, after `mvn compile`; it writes target/ad-stand-in/truststore.jks for the client.
set -eu
cd "$(dirname "$0")/.."
bash stubs/ad-hosts.sh
exec java -cp "target/classes:$(cat target/classpath.txt)" standin.ActiveDirectoryStandIn
