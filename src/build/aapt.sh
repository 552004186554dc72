#!/bin/bash
# Usage: aapt.sh <basedir> <framework-res.apk> <own extra packages, ':'-separated>
# Compiles the app's and every unpacked AAR's resources with aapt 1 into target/resources.ap_,
# writes R.java for the app and the library packages into target/generated-sources/r,
# and writes Robolectric's test_config.properties.
set -euo pipefail
BASE=$1; FRAMEWORK=$2; OWN_PKGS=${3:-}
T=$BASE/target
AARS=$T/aar
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"

res_args=(-S "$BASE/src/main/res")
pkgs=()
[ -n "$OWN_PKGS" ] && IFS=: read -ra pkgs <<< "$OWN_PKGS"
while IFS= read -r man; do
  d=$(dirname "$man")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$man" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  # a library needs its own R class when its classes.jar refers to <pkg>/R$...
  # (grep -c, not grep -q: with pipefail, grep -q's early exit makes unzip die of SIGPIPE)
  if [ -s "$d/R.txt" ] && [ -f "$d/classes.jar" ] && \
     [ "$(unzip -p "$d/classes.jar" | grep -caF "${pkg//.//}/R\$")" != 0 ]; then
    pkgs+=("$pkg")
  fi
done < <(find "$AARS" -name AndroidManifest.xml | sort)
extra=$(IFS=:; echo "${pkgs[*]}")

# aapt 1 refuses '$' in a provider authority, which the FileProvider's authority has: it compiles
# a copy with '_' in its place, and the compiled manifest gets the '$' back (same length).
AUTH='com.welrovik.instagrids.activity.MainActivity$GenericFileProvider'
sed "s/${AUTH//$/\\$}/${AUTH//$/_}/" "$BASE/src/main/AndroidManifest.xml" > "$T/AndroidManifest.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$T/AndroidManifest.xml" -I "$FRAMEWORK" "${res_args[@]}" \
  --extra-packages "$extra" -J "$GEN" -F "$T/resources.ap_"

python3 - "$T/resources.ap_" "$AUTH" <<'PY'
import sys, zipfile, shutil
ap, auth = sys.argv[1], sys.argv[2]
fake = auth.replace('$', '_')
with zipfile.ZipFile(ap) as z:
    items = [(i, z.read(i.filename)) for i in z.infolist()]
with zipfile.ZipFile(ap + '.tmp', 'w') as z:
    for i, data in items:
        if i.filename == 'AndroidManifest.xml':
            for enc in ('utf-16-le', 'utf-8'):
                data = data.replace(fake.encode(enc), auth.encode(enc))
        z.writestr(i, data)
shutil.move(ap + '.tmp', ap)
PY

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.welrovik.instagrids
PROPS
