#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that the dependency plugin copied to
# target/aars, puts their classes on the class path, links their resources and the app's with
# Debian's aapt2 into target/resources.ap_ (read by Robolectric) and stages the libraries' R
# classes in target/generated-sources/r. The committed com/solrotro/app/R.java and
# androidx/fragment/R.java stay the compiled ones.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/target"
rm -rf aar flat r-staging generated-sources/r
mkdir -p aar flat r-staging generated-sources/r classes test-classes

inputs=()
packages=()
for archive in aars/*.aar; do
  name=$(basename "$archive" .aar)
  unzip -qo "$archive" -d "aar/$name"
  [ -f "aar/$name/classes.jar" ] && unzip -qo "aar/$name/classes.jar" -d classes
  for lib in "aar/$name"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d classes; done
  if [ -d "aar/$name/res" ] && [ -n "$(ls -A "aar/$name/res")" ]; then
    aapt2 compile --dir "aar/$name/res" -o "flat/$name.zip"
    inputs+=(-R "flat/$name.zip")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$name/AndroidManifest.xml" | head -1)
    [ "$package" != androidx.fragment ] && packages+=("$package")
  fi
done
for archive in aars-test/*.aar; do
  [ -f "$archive" ] || continue
  name=$(basename "$archive" .aar)
  unzip -qo "$archive" -d "aar/$name"
  unzip -qo "aar/$name/classes.jar" -d test-classes
done

aapt2 compile --dir ../src/main/res -o flat/app.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o resources.ap_ -I "$framework" --manifest ../src/main/AndroidManifest.xml \
  --auto-add-overlay --java r-staging --extra-packages "$extra" "${inputs[@]}" -R flat/app.zip

cp -r r-staging/. generated-sources/r/
rm -f generated-sources/r/com/solrotro/app/R.java generated-sources/r/androidx/fragment/R.java
