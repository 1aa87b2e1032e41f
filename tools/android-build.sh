#!/usr/bin/env bash
# Run by Maven (generate-sources): fetches the androidx closure of tools/android-deps.txt, puts
# the classes of its AARs and jars on the class path (test-only ones on the test class path),
# builds the resource apk and the R classes with Debian's aapt, and writes Robolectric's config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target/android
LIST=tools/android-deps.txt
mkdir -p "$T" target/classes target/test-classes target/generated-sources/r

if [ ! -f "$T/deps.stamp" ] || [ "$LIST" -nt "$T/deps.stamp" ]; then
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>tmp</artifactId><version>1</version><dependencies>'
    while read -r coord scope; do
      IFS=: read -r g a v t <<< "$coord"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < "$LIST"
    echo '</dependencies></project>'
  } > "$T/pom.xml"
  mvn -q -B -f "$T/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory="$T/deps"
  touch "$T/deps.stamp"
fi

unjar() { unzip -qo "$1" -d "$2"; }

RES=() PACKAGES=()
while read -r coord scope; do
  IFS=: read -r g a v t <<< "$coord"
  out=target/classes; [ "$scope" = test ] && out=target/test-classes
  if [ "$t" = jar ]; then unjar "$T/deps/$a-$v.jar" "$out"; continue; fi
  d=$T/aar/$a
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$T/deps/$a-$v.aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unjar "$j" "$out"; done
  [ "$scope" = test ] && continue
  if [ -d "$d/res" ]; then
    # Debian's framework is API 29: drop folders of API 30 and later whose names exist unqualified.
    find "$d/res" -maxdepth 1 -type d -regex '.*/\(values\|drawable\|color\).*-v[3-9][0-9]' -exec rm -rf {} +
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:lStar" */>#<attr name="android_lStar" format="float"/>#g' {} +
    RES+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done < "$LIST"
# A module descriptor would make the class folders a named module.
rm -rf target/{,test-}classes/{module-info.class,META-INF/versions}

aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${PACKAGES[*]}")"
# The committed R classes stay; public.xml pins their ids.
rm -f target/generated-sources/r/com/quaderia/factorywidget/R.java target/generated-sources/r/androidx/lifecycle/runtime/R.java

mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.quaderia.factorywidget\n' \
  "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
