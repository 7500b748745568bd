#!/bin/sh
# Regenerates the key store and trust store of the project's stand-in servers (not the real
# services): one self-signed certificate whose SANs name every host in stubs/hosts and 127.0.0.1.
# Password: standin. Run from anywhere: sh stubs/tls/make.sh
set -e
cd "$(dirname "$0")"
SAN="ip:127.0.0.1"
for h in $(grep -v '^#' ../hosts | awk '{print $2}'); do SAN="$SAN,dns:$h"; done
rm -f server.p12 truststore.p12 standin.crt
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -startdate -1d \
  -dname "CN=streamhub stand-in, O=unitvplusnative tests" -ext "SAN=$SAN" \
  -ext "EKU=serverAuth" -ext "KU=digitalSignature,keyEncipherment" \
  -storetype PKCS12 -keystore server.p12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore server.p12 -storepass standin -rfc -file standin.crt
keytool -importcert -noprompt -alias standin -file standin.crt \
  -storetype PKCS12 -keystore truststore.p12 -storepass standin
rm -f standin.crt
