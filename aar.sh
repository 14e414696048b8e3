#!/bin/bash
# Build step run by Maven (generate-sources): javac can't read an AAR, so this unpacks the AARs that
# maven-dependency-plugin copied into target/aar (the app's) and target/aar-test (the tests' only), puts their
# classes into target/classes or target/test-classes, and runs aapt once over the app's and the AARs'
# resources: R classes into target/generated-sources/r, the resource table into target/resources.ap_.
set -e
cd "$(dirname "$0")"
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=(); pkgs=()
unpack() { # aar, classes dir
  local d=$t/aar-x/$(basename "$1" .aar)
  rm -rf "$d"; unzip -qo "$1" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qqo "$d/classes.jar" -d "$2"; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
}
for a in $t/aar/*.aar; do unpack "$a" $t/classes; done
for a in $t/aar-test/*.aar; do
  [ -f "$t/aar/$(basename "$a")" ] || unpack "$a" $t/test-classes
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
