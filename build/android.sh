#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root, after copy-dependencies put every
# AAR in target/aars: unpacks each AAR, puts its classes in target/classes, then packages the app's
# and the libraries' resources with Debian's aapt into target/app.ap_ and the libraries' R classes.
set -euo pipefail
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

res=() packages=()
for aar in "$T"/aars/*.aar; do
  dir=$T/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$T/classes" && jar xf "$jar")
  done
  if [ -d "$dir/res" ]; then
    # aapt1 reads neither <id name=".."/> nor the API 31 attr android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
      -e 's/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' {} +
    res+=(-S "$dir/res")
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.recyclerview.R is checked in.
  [ -n "$package" ] && [ "$package" != androidx.recyclerview ] && packages+=("$package")
done

aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_"
# com.calvezo.tv.R is checked in; the one for the manifest's package is not wanted.
rm -rf "$T/generated-sources/r/com/calvezo/app"

# Robolectric finds the app's manifest and resources through this file.
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.calvezo.tv
EOF
