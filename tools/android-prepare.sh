#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the classes of every AAR dependency into
# target/classes (Maven puts no AAR on a class path) and makes R and the resource table with aapt.
set -euo pipefail
target="$1"; base="$2"
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/res"
for aar in "$target"/aars/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > "$target/aar-classes.jar"
  unzip -qo "$target/aar-classes.jar" -d "$target/classes" -x 'META-INF/*'
done
rm -f "$target/aar-classes.jar"
# Debian's framework-res.apk predates some foreground service types (microphone, shortService): aapt gets the
# manifest without them; Robolectric reads the manifest itself, with them.
mkdir -p "$target/aapt"
sed 's/ android:foregroundServiceType="[^"]*"//' "$base/src/main/AndroidManifest.xml" > "$target/aapt/AndroidManifest.xml"
aapt package -f -m -J "$target/generated-sources/r" -M "$target/aapt/AndroidManifest.xml" \
  -S "$base/src/main/res" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/res/resources.ap_" --auto-add-overlay
