#!/bin/sh
# Stand-in for the corrections backend: on localhost:8080, GET /<METHOD> answers file <METHOD> of $1 or stubs/.
exec python3 -u -m http.server 8080 --bind localhost -d "${1:-$(dirname "$0")}"
