#!/usr/bin/env bash
# Puts each .aar's classes.jar content on the class path, and writes the Java source of the R class
# that an Android build generates for each .aar with a non-empty R.txt (r-classes.awk).
# Usage: aar-classes.sh <aar dir> <classes dir> <R source dir> [<aar dir> <classes dir> <R source dir> ...]
# All the groups go through one run, so one type and name has one value across them all.
set -euo pipefail
listing=$(mktemp)
trap 'rm -f "$listing"' EXIT
while [ $# -ge 3 ]; do
  aars=$1 classes=$2 sources=$3
  shift 3
  rm -rf "$sources"
  mkdir -p "$classes" "$sources"
  for aar in "$aars"/*.aar; do
    unzip -p "$aar" classes.jar > "$aar.jar"
    unzip -qo "$aar.jar" -d "$classes"
    package=$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p' | head -n 1)
    if unzip -l "$aar" R.txt > /dev/null 2>&1; then
      unzip -p "$aar" R.txt | sed "s|^|$sources $package |" >> "$listing"
    fi
  done
done
awk -f "$(dirname "$0")/r-classes.awk" "$listing"
