#!/usr/bin/env bash
# Resource step of the Maven build: unpacks the AARs that Maven copied, puts their classes on the class path,
# patches their resources for Debian's aapt (v10) and runs aapt, which writes R.java and target/resources.ap_.
# Arguments: the project base directory, the build directory, then the Java files (under src/main/java) that kotlinc
# must not see: the second copy of a class whose Kotlin copy is the one built.
set -euo pipefail
base=$1
out=$2
shift 2
pkg=com.beltarix.pro
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/generated-test-resources/robolectric/com/android/tools"

# (b) unpack; test AARs that are main AARs too are dropped
mkdir -p "$out/aars/main" "$out/aars/test"
for f in "$out"/aars/test/*.aar; do
  [ -e "$f" ] || continue
  [ -e "$out/aars/main/$(basename "$f")" ] && rm -f "$f"
done
for f in "$out"/aars/main/*.aar "$out"/aars/test/*.aar; do
  [ -e "$f" ] || continue
  d=${f%.aar}
  if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    # (c) old aapt cannot read some resources that AGP writes
    if [[ $f == */aars/main/* ]] && [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
      find "$d/res" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
    fi
    touch "$d"
  fi
  # (d) classes onto the class path
  dest="$out/classes"; [[ $f == */aars/test/* ]] && dest="$out/test-classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -e "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
done

# (e) aapt arguments
args=(-S "$base/src/main/res")
extra=()
for d in "$out"/aars/main/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$p" != "$pkg" ] && extra+=("$p")
  fi
done
extras=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

# (f) aapt
rm -rf "$out/generated-sources/r"; mkdir -p "$out/generated-sources/r"
# aapt v10 knows the foreground service types up to Android 10 only: its copy goes without them (Robolectric reads the original)
mkdir -p "$out/aapt"; sed 's# android:foregroundServiceType="[^"]*"##' "$base/src/main/AndroidManifest.xml" > "$out/aapt/AndroidManifest.xml"
cmd=(aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 --target-sdk-version 34
  -M "$out/aapt/AndroidManifest.xml" "${args[@]}" "${assets[@]}" -I "$fw"
  -J "$out/generated-sources/r" --custom-package "$pkg" --extra-packages "$extras" -F "$out/resources.ap_")
printf '%q ' "${cmd[@]}" > "$out/aapt-command.txt"
"${cmd[@]}"

# Java sources as kotlinc sees them: src/main/java less the files named on the command line
rm -rf "$out/kotlin-java"; cp -rs "$base/src/main/java" "$out/kotlin-java"
for f in "$@"; do rm -f "$out/kotlin-java/$f"; done

# (g) where Robolectric finds the manifest and resources
cat > "$out/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS
echo "resources: $(( ${#args[@]} / 2 )) folders, $(echo "$extras" | tr ':' '\n' | grep -c .) extra R packages"
