#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources): android-res.sh BASEDIR BUILDDIR
# Reads BUILDDIR/aars-main.txt and aars-all.txt (.aar paths joined by ":", pom order; written by
# maven-dependency-plugin:build-classpath), then
#  1. unpacks each AAR into BUILDDIR/aar/NAME/ and its classes.jar (+ libs/*.jar) into
#     BUILDDIR/classes (main AARs) or BUILDDIR/test-classes (test-only AARs: androidx.test:monitor);
#  2. compiles src/main/res + every AAR's res with Debian's aapt (v1) against API-29 framework-res:
#     R.java for the app and for each library package (final ids) -> BUILDDIR/generated-sources/r,
#     resource apk -> BUILDDIR/app-res.apk;
#  3. writes BUILDDIR/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
base=$1 out=$2
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || {
  echo "need Debian packages: apt-get install -y aapt android-framework-res" >&2; exit 1; }

# aapt v1 rejects three newer forms that aapt2-era resources use; rewrite them in a copy:
#  <id name="x"/> -> <item type="id" name="x"/>;  <attr format=".." name="android:x"/> (a format on
#  a framework attr) -> <attr name="android:x"/>;  a forward "@id/x" in a layout -> "@+id/x".
fixup() {
  find "$1" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
  find "$1" -path '*/layout*/*.xml' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
}

rm -rf "$out/aar" "$out/res-app"
mkdir -p "$out/aar" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
cp -r "$base/src/main/res" "$out/res-app" && fixup "$out/res-app"
res=(-S "$out/res-app") pkgs=()
while IFS= read -r aar; do
  [ -n "$aar" ] || continue
  dir="$out/aar/$(basename "$aar" .aar)"
  dest="$out/test-classes"; tr : '\n' < "$out/aars-main.txt" | grep -qxF "$aar" && dest="$out/classes"
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qo "$jar" -x 'META-INF/*' -d "$dest" 2>/dev/null || { echo "unzip $jar failed" >&2; exit 1; }
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    fixup "$dir/res"
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done < <(tr : '\n' < "$out/aars-all.txt")

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
# -S order: app first, then libraries in pom order; on a clash the first one wins
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  "${res[@]}" "${assets[@]}" --extra-packages "$extra" \
  -J "$out/generated-sources/r" -F "$out/app-res.apk"

pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n1)
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/app-res.apk
android_custom_package=$pkg
EOT
echo "android-res: R for $pkg and ${#pkgs[@]} library packages; resources in $out/app-res.apk"
