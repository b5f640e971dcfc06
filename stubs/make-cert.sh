#!/usr/bin/env bash
# Stand-in for the shop's server: makes its certificate (build/server.pem) and the JVM's trust store (build/truststore.jks).
set -e
cd "$(dirname "$0")"
mkdir -p build
[ -s build/server.pem ] && [ -s build/truststore.jks ] && exit 0
rm -f build/server.pem build/cert.pem build/truststore.jks
san=DNS:localhost,IP:127.0.0.1$(grep -v '^#' hosts | tr ' ' '\n' | grep '\.example$' | sed 's/^/,DNS:/' | tr -d '\n')
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=os.shopbuilder.example -addext "subjectAltName=$san" \
  -keyout build/key.pem -out build/cert.pem 2>/dev/null
cat build/key.pem build/cert.pem > build/server.pem
keytool -importcert -noprompt -alias stand-in -file build/cert.pem -keystore build/truststore.jks -storepass changeit >/dev/null 2>&1
