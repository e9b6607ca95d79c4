#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin) after dependency:copy-dependencies put the AARs in
# target/aar/{main,test}/NAME.aar.   $1 = main | test
#  main: classes.jar (+ libs/*.jar) of every runtime-scope AAR -> target/classes;
#        res/ made digestible for aapt v1 (tools/AarRes.java);
#        aapt: the app's R.java, R.txt and the resource APK for Robolectric; then an R.java for
#        every AAR package from its R.txt (tools/LibR.java).
#  test: classes of test-only AARs (androidx.test:monitor, ...) -> target/test-classes.
set -euo pipefail
T=${TARGET:?}; BASE=$(cd "$(dirname "$0")/.." && pwd); FW=${FRAMEWORK_RES:?}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt or $FW missing: run tools/setup.sh" >&2; exit 1; }
FRESH=()

explode() { # explode AAR OUTCLASSES : unzip the AAR next to itself, its jars into OUTCLASSES
  local d=${1%.aar}
  if [ ! -d "$d" ] || [ "$1" -nt "$d" ]; then
    rm -rf "$d"; unzip -qo "$1" -d "$d"; [ -d "$d/res" ] && FRESH+=("$d/res")
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qqo "$j" -d "$2"
  done; rm -f "$2/module-info.class"
}

if [ "$1" = test ]; then
  mkdir -p "$T/test-classes"
  for a in "$T"/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$a")" ] || explode "$a" "$T/test-classes"
  done
  exit 0
fi

rm -rf "$T/generated-sources/r"; mkdir -p "$T/classes" "$T/generated-sources/r"
S=(-S "$BASE/src/main/res"); LIBS=()
for a in "$T"/aar/main/*.aar; do
  explode "$a" "$T/classes"; d=${a%.aar}
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  # the AAR's R class: only the names its R.txt lists (tools/LibR.java); an R.java checked in wins
  [ -s "$d/R.txt" ] && [ ! -f "$BASE/src/main/java/${p//.//}/R.java" ] && LIBS+=("$p=$d/R.txt")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && S+=(-S "$d/res")
done
if [ ${#FRESH[@]} -gt 0 ]; then
  aapt dump resources "$FW" | grep -oP 'spec resource 0x\w+ android:attr/\K\w+' | sort -u > "$T/android-attrs.txt"
  java "$BASE/tools/AarRes.java" "$T/android-attrs.txt" "${FRESH[@]}"
fi
rm -f "$T/resources.ap_"
A=(); [ -d "$BASE/src/main/assets" ] && A=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FW" "${S[@]}" "${A[@]}" \
  --output-text-symbols "$T" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the sources to compile: src/main/java and stubs/ (hard links)
rm -rf "$T/src-main"; cp -al "$BASE/src/main/java" "$T/src-main"
[ -d "$BASE/stubs" ] && cp -al "$BASE/stubs/." "$T/src-main/"
java "$BASE/tools/LibR.java" "$T/R.txt" "$T/generated-sources/r" "${LIBS[@]}"
