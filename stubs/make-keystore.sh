#!/usr/bin/env bash
# Makes the stand-in server's key store (self-signed, for the three stand-in host names) and a trust store
# holding only its certificate, for tests and the start command. Usage: make-keystore.sh <outdir>
# Skips when both files already exist.
set -euo pipefail
out="${1:?usage: $0 <outdir>}"
key="$out/stub-keystore.p12"
trust="$out/stub-truststore.p12"
pass=changeit
if [[ -f "$key" && -f "$trust" ]]; then exit 0; fi
mkdir -p "$out"
rm -f "$key" "$trust"
cert="$(mktemp)"
trap 'rm -f "$cert"' EXIT
keytool -genkeypair -noprompt -alias stub -keyalg RSA -keysize 2048 -validity 3650 -startdate -1d \
    -dname "CN=stand-in server" \
    -ext "SAN=dns:m.shop.example,dns:download.example,dns:api.zalvitra.example" \
    -storetype PKCS12 -keystore "$key" -storepass "$pass" -keypass "$pass"
keytool -exportcert -noprompt -rfc -alias stub -keystore "$key" -storetype PKCS12 -storepass "$pass" -file "$cert"
keytool -importcert -noprompt -alias stub -file "$cert" -storetype PKCS12 -keystore "$trust" -storepass "$pass"
