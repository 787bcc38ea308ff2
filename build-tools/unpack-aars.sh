#!/bin/bash
# Unpacks each AAR that Maven copied to <target>/aar-files: its classes (and libs/*.jar) into
# <target>/classes for the android-libs jar; its res/ and manifest stay in <target>/aars/<name>
# for the app's aapt call, with <id name="x"/> rewritten to the form aapt 1 reads.
set -e
cd "$1"
rm -rf aars && mkdir -p aars classes
for aar in aar-files/*.aar; do
  d=aars/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
  done
  if [ -d "$d/res" ]; then
    grep -rlE '<id name="' "$d/res" | xargs -r sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  fi
done
