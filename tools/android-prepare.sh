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
# androidx.core's own code reads its resources (NotificationCompat.CallStyle's icons, labels and colours):
# they join the app's table, with R for androidx.core. Debian's framework-res lacks android:lStar (API 31).
rm -rf "$target/aapt/core-res"
unzip -qo "$(ls "$target"/aars/core-[0-9]*.aar)" 'res/*' -d "$target/aapt/core-res"
sed -i '/<attr name="android:lStar"\/>/d' "$target/aapt/core-res/res/values/values.xml"
# So do swiperefreshlayout's (its spinner's styleable).
rm -rf "$target/aapt/srl-res"
unzip -qo "$(ls "$target"/aars/swiperefreshlayout-[0-9]*.aar)" 'res/*' -d "$target/aapt/srl-res"
aapt package -f -m -J "$target/generated-sources/r" -M "$target/aapt/AndroidManifest.xml" \
  -S "$base/src/main/res" -S "$target/aapt/core-res/res" -S "$target/aapt/srl-res/res" \
  --extra-packages androidx.core:androidx.swiperefreshlayout \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/res/resources.ap_" --auto-add-overlay
