#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars into target/classes, runs aapt over the app's
# and the AARs' resources, compiles the AARs' R classes, and tells Robolectric where they are.
set -euo pipefail
base=$1 target=$1/target
cd "$target"
rm -rf aar-res r && mkdir -p classes aar-res r
resdirs=() packages=()
for aar in aars/*.aar; do
  name=$(basename "$aar" .aar)
  rm -rf "aar-res/$name" && mkdir -p "aar-res/$name"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "aar-res/$name" 2>/dev/null || true
  if [ -f "aar-res/$name/classes.jar" ]; then
    unzip -qo "aar-res/$name/classes.jar" -d classes || [ $? = 11 ]
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar-res/$name/AndroidManifest.xml" | head -1)")
  if [ -d "aar-res/$name/res" ]; then
    # aapt 1 knows neither <id name=".."/> nor the API 31 attribute lStar.
    find "aar-res/$name/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' -e '/<attr name="android:lStar"\/>/d' {} +
    resdirs+=(-S "aar-res/$name/res")
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
  -J r -F resources.ap_
# The app's own R.java is the one in src/main/java, whose numbers public.xml pins.
rm r/me/river/nightbell/R.java
javac -nowarn -d classes $(find r -name R.java)
mkdir -p test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=me.river.nightbell\n' \
  "$target/resources.ap_" "$base/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
