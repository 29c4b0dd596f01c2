#!/bin/sh
# Stand-in for the Hijri corrections backend on localhost:8080: GET /<METHOD> answers the file <METHOD> of $1 or stubs/.
exec python3 -m http.server 8080 --bind localhost -d "${1:-$(dirname "$0")}"
