#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpack the AARs that maven-dependency-plugin copied
# to target/aars, link the app's and the libraries' resources with aapt (R classes for every package),
# put the libraries' classes on the class path and tell Robolectric where the linked resources are.
set -euo pipefail
base=$1
target=$base/target
ex=$target/aar-exploded
gen=$target/generated-sources/r
mkdir -p "$ex" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

stamp=$ex/.done
if [ ! -f "$stamp" ] || [ -n "$(find "$target/aars" -newer "$stamp" -name '*.aar')" ]; then
  rm -rf "$ex" && mkdir -p "$ex"
  for aar in "$target"/aars/*/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$ex/$name"
    # Test-only libraries go to the test class path.
    out=$target/classes
    [ "$name" = monitor ] && out=$target/test-classes
    for jar in "$ex/$name"/classes.jar "$ex/$name"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
  done
  # aapt of Android 10 does not read some newer resource forms: rewrite them in the unpacked copies.
  python3 - "$ex" <<'EOF'
import os, re, sys, shutil
for root, dirs, files in os.walk(sys.argv[1]):
    if os.path.basename(root) == 'res':
        for d in list(dirs):
            m = re.search(r'-v(\d+)$', d)
            if m and int(m.group(1)) >= 31:
                shutil.rmtree(os.path.join(root, d))
    for f in files:
        if not f.endswith('.xml') or '/res/' not in root + '/':
            continue
        p = os.path.join(root, f)
        s = t = open(p, encoding='utf-8').read()
        t = re.sub(r'<id name=("[^"]*")\s*/>', r'<item type="id" name=\1/>', t)
        t = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', t)
        t = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r'\1', t)
        for name in re.findall(r'<dimen name="([^"]*)">[\d.]+%</dimen>', t):
            t = t.replace('@dimen/' + name + '<', '@fraction/' + name + '<')
        t = re.sub(r'<dimen name=("[^"]*")>([\d.]+%)</dimen>', r'<item name=\1 type="fraction">\2</item>', t)
        if os.path.basename(root).startswith('layout'):
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(p, 'w', encoding='utf-8').write(t)
EOF
  touch "$stamp"
fi

res_args=()
packages=()
for dir in "$ex"/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -vx 'prireza.hooked' | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=prireza.hooked
EOF
