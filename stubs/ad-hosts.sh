#!/usr/bin/env bash
# STAND-IN set-up: makes the stand-in domain controller's name, <LDAP_SERVER>.<USER_DNS_DOMAIN>
# of config/CGHAnalytics.properties, resolve to this machine, with one line in /etc/hosts.
set -eu
cd "$(dirname "$0")/.."
setting() { sed -n "s/^$1=//p" config/CGHAnalytics.properties | tr -d '\r'; }
host="$(setting LDAP_SERVER).$(setting USER_DNS_DOMAIN)"
grep -qE "[[:space:]]$host([[:space:]]|\$)" /etc/hosts || echo "127.0.0.1 $host" >> /etc/hosts
