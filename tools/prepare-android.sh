#!/usr/bin/env bash
# Runs at generate-sources (exec-maven-plugin), after the AARs are copied to target/aar/{main,all}:
# puts the AARs' classes on the class paths, makes R and resources.ap_ with Debian's aapt,
# writes Robolectric's test_config.properties, and the demo server's certificate and hosts file.
set -euo pipefail
cd "$(dirname "$0")/.."
password="$1"
target=target
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/aar/res"
res_args=()
packages=()
for aar in "$target"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  out="$target/test-classes"
  [ -f "$target/aar/main/$name.aar" ] && out="$target/classes"
  dir="$target/aar/x/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither the <id name="x"/> shorthand nor the API 31 attribute android:lStar.
    find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
  fi
done

extra=$(printf '%s\n' "${packages[@]}" | grep -v '^$' | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -I "$framework" \
  --min-sdk-version 24 --target-sdk-version 35 --extra-packages "$extra" \
  -F "$target/resources.ap_" -J "$target/generated-sources/r"

root=$(pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_resource_apk=$root/$target/resources.ap_
android_custom_package=app.ralnotor.demo
EOF

# The demo payment server (stubs/server) answers as paydemo.example on 127.0.0.1, with a
# self-signed certificate for that name; the JVM is pointed at both through surefire's argLine.
server="$target/demo-server"
mkdir -p "$server"
printf "127.0.0.1 paydemo.example\n127.0.0.1 localhost\n" > "$server/hosts"
if [ ! -f "$server/paydemo.p12" ]; then
  keytool -genkeypair -alias paydemo -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=paydemo.example -ext SAN=dns:paydemo.example \
    -storetype PKCS12 -keystore "$server/paydemo.p12" -storepass "$password" -keypass "$password" >/dev/null 2>&1
fi
