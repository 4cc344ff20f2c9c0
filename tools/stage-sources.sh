#!/usr/bin/env bash
# The staged build: links every source under src/main/java into target/staged-src, except the
# first-commit files that tools/not-in-build.txt names (they don't compile yet). kotlinc and javac
# compile target/staged-src. Prints how many first-commit sources are in the build.
# Usage: stage-sources.sh BASEDIR
set -euo pipefail
base=$(cd "$1" && pwd)
src=$base/src/main/java
out=$base/target/staged-src
list=$base/tools/not-in-build.txt
rm -rf "$out"; mkdir -p "$out"
(cd "$src" && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | sort) > "$base/target/all-sources.txt"
grep -vE '^(#|$)' "$list" | sort > "$base/target/left-out.txt"
comm -23 "$base/target/all-sources.txt" "$base/target/left-out.txt" | while read -r f; do
  mkdir -p "$out/$(dirname "$f")"
  ln -s "$src/$f" "$out/$f"
done
total=$(git -C "$base" ls-tree -r --name-only "$(git -C "$base" rev-list --max-parents=0 HEAD)" -- src/main/java 2>/dev/null | wc -l)
left=$(git -C "$base" ls-tree -r --name-only "$(git -C "$base" rev-list --max-parents=0 HEAD)" -- src/main/java 2>/dev/null |
  sed 's#^src/main/java/##' | sort | comm -12 - "$base/target/left-out.txt" | wc -l)
echo "first-commit sources in the build: $((total - left)) of $total" | tee "$base/target/build-count.txt"
