#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res into
# target/aar-res), links the app's and the libraries' resources with aapt into
# target/resources.apk, writes their R classes, and tells Robolectric where all of it is.
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
classes=$target/classes
work=$target/aar-x
res=$target/aar-res
gen=$target/generated-sources/r
mkdir -p "$classes" "$work" "$res" "$gen" "$target/test-classes/com/android/tools"

packages=()
res_args=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*'
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      rm -rf "$res/$name" && cp -r "$dir/res" "$res/$name"
      # aapt here is API 29: it knows neither <id name=".."/> in values nor android:lStar.
      find "$res/$name" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"[^>]*\/>/d' -e 's#\s*android:lStar="[^"]*"##g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$res/$name" ]; then
    res_args+=(-S "$res/$name")
    pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --auto-add-overlay -I "$framework" -J "$gen" -F "$target/resources.apk" \
  --extra-packages "$extra" --non-constant-id
# The app's own R stands in src/main/java with the same ids (values/public.xml keeps them).
rm -f "$gen/com/taldavio/tv/R.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.apk
android_custom_package=com.taldavio.tv
PROPS
