#!/usr/bin/env bash
# Run by exec-maven-plugin (initialize): copies src/main/java and stubs/ into target/src, less
# the left-out list (the pom's <leftOut> property: paths under src/main/java, one a line).
# target/src is the only source root of kotlinc and javac, so a left-out file can't be
# pulled back in through -sourcepath.
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target/src stubs
printf '%s\n' "$1" | sed -e 's/#.*//' -e 's/^[[:space:]]*//' -e 's/[[:space:]]*$//' \
  | grep -v '^$' | sed 's#^#/#' > target/left-out.txt || true
rsync -a --delete --delete-excluded --checksum --exclude-from=target/left-out.txt src/main/java/ stubs/ target/src/
