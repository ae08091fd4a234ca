#!/usr/bin/env bash
# Makes R for the app and its libraries with Debian's aapt, and the resource APK Robolectric reads.
# Unpacks each AAR (target/aar, from maven-dependency-plugin) and puts its classes in one class-path folder.
set -euo pipefail
target=$1
out=$target/aar-classes
mkdir -p "$out/com/android/tools" "$target/generated-sources/r"
res=() packages=()
for file in "$target"/aar/*.aar; do
  aar=${file%.aar}/
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$aar"res ]; then
    # aapt 1 rejects <id name="x"/> in values
    find "$aar"res -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$aar"res)
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar"AndroidManifest.xml | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
packages+=(com.github.glomadrian.grav)  # GravView (stubs/) reads the app's strings through its own R
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$out/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_custom_package=drink.water.reminder.aquarium
PROPS
