#!/usr/bin/env bash
# Fetches the AndroidX AARs into the local Maven repository ($2), unpacks their classes, runs aapt
# over all resources, compiles the AARs' R classes, and tells Robolectric where they are.
set -euo pipefail
base=$1 target=$1/target repo=$2
aars=(androidx.activity:activity{,-compose}:1.9.3 androidx.annotation:annotation-experimental:1.4.1
  androidx.arch.core:core-runtime:2.2.0 androidx.autofill:autofill:1.0.0
  androidx.compose.animation:animation{,-core}-android:1.7.6 androidx.compose.foundation:foundation{,-layout}-android:1.7.6
  androidx.compose.material:material-{icons-core,ripple}-android:1.7.6 androidx.compose.material3:material3-android:1.3.1
  androidx.compose.runtime:runtime{,-saveable}-android:1.7.6 androidx.compose.ui:ui{,-geometry,-graphics,-text,-unit,-util}-android:1.7.6
  androidx.core:core:1.13.1 androidx.core:core-ktx:1.13.0 androidx.customview:customview-poolingcontainer:1.0.0
  androidx.emoji2:emoji2:1.3.0 androidx.graphics:graphics-path:1.0.1 androidx.interpolator:interpolator:1.0.0
  androidx.lifecycle:lifecycle-{livedata-core,process,runtime{,-compose}-android,viewmodel{,-compose}-android,viewmodel-savedstate}:2.8.7
  androidx.navigation:navigation-{common,compose,runtime}:2.8.5 androidx.profileinstaller:profileinstaller:1.3.1
  androidx.savedstate:savedstate{,-ktx}:1.2.1 androidx.startup:startup-runtime:1.1.1 androidx.tracing:tracing:1.0.0
  androidx.versionedparcelable:versionedparcelable:1.1.1 androidx.test:monitor:1.7.2)
mkdir -p "$target" && cd "$target"
rm -rf aar-res r && mkdir -p classes aar-res r
resdirs=() packages=()
for coordinate in "${aars[@]}"; do
  IFS=: read -r group name version <<< "$coordinate"
  aar=$repo/${group//.//}/$name/$version/$name-$version.aar
  [ -f "$aar" ] || curl -fsSL --create-dirs -o "$aar" "https://repo.maven.apache.org/maven2/${aar#"$repo"/}"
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
