#!/bin/sh
# Unpacks the AAR dependencies (copied by maven-dependency-plugin into target/aar/<scope>) and runs
# aapt once to make R.java for the app and the tab strip library, which carries resources, and the resource APK.
# Argument: the framework-res.apk to link against.
set -e
cd "$(dirname "$0")"
t=target
for scope in compile test; do
  [ -d $t/aar/$scope ] || continue
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  mkdir -p $out
  for a in $t/aar/$scope/*.aar; do
    d=$t/aar-unpacked/$(basename "$a" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$a" -d "$d"; fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $out
  done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -I "$1" -M src/main/AndroidManifest.xml -S src/main/res \
  -S $t/aar-unpacked/pagerslidingtabstrip-1.0.1/res --extra-packages com.astuetz.pagerslidingtabstrip \
  -J $t/generated-sources/r -F $t/resources.ap_
