#!/bin/sh
# Stand-in for the corrections backend: serves the file <METHOD> of $1 or stubs/ on localhost:8080.
exec python3 -u -m http.server 8080 --bind localhost -d "${1:-$(dirname "$0")}"
