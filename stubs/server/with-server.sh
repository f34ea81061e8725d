#!/bin/bash
# Runs a command with the clinic server stand-in (stubs/server/server.js) started around it:
#   bash stubs/server/with-server.sh <command...>
# Makes a fresh self-signed certificate for the stand-in's host names and a Java trust store for it in
# stubs/server/run/, starts the server (log: run/server.log), waits until it answers on port 80, runs the command,
# stops the server and exits with the command's code.
DIR="$(cd "$(dirname "$0")" && pwd)"
# STUB_IP and STUB_RUN (defaults 127.0.0.1 and stubs/server/run) let several runs work side by side; such a run
# points the JVM at its own $STUB_RUN (mvn -Dstub.run=$STUB_RUN).
IP="${STUB_IP:-127.0.0.1}"
RUN="${STUB_RUN:-$DIR/run}"
export STUB_IP="$IP" STUB_RUN="$RUN"
NAMES="app.example api.example app.clinic.example api.clinic.example"
mkdir -p "$RUN"
echo "$IP $NAMES" >"$RUN/hosts"
rm -f "$RUN/key.pem" "$RUN/cert.pem" "$RUN/truststore.jks"
SAN=$(for n in $NAMES; do printf 'DNS:%s,' "$n"; done)
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=app.example" -addext "subjectAltName=${SAN%,}" \
	-keyout "$RUN/key.pem" -out "$RUN/cert.pem" >"$RUN/openssl.log" 2>&1 || { echo "with-server: openssl failed (see $RUN/openssl.log)" >&2; exit 1; }
keytool -importcert -noprompt -alias clinic-stand-in -file "$RUN/cert.pem" -keystore "$RUN/truststore.jks" \
	-storepass changeit -storetype JKS >"$RUN/keytool.log" 2>&1 || { echo "with-server: keytool failed (see $RUN/keytool.log)" >&2; exit 1; }

node "$DIR/server.js" >"$RUN/server.log" 2>&1 &
SERVER=$!
stop() { kill "$SERVER" 2>/dev/null; wait "$SERVER" 2>/dev/null; }
trap stop EXIT
for i in $(seq 1 100); do
	if ! kill -0 "$SERVER" 2>/dev/null; then echo "with-server: the server stopped (see $RUN/server.log)" >&2; exit 1; fi
	curl -s -o /dev/null --max-time 1 http://$IP/ && break
	sleep 0.1
done
curl -s -o /dev/null --max-time 1 http://$IP/ || { echo "with-server: the server does not answer on port 80" >&2; stop; exit 1; }

"$@"
RC=$?
stop
exit $RC
