#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <build>/aars and makes R and the resource table with aapt.
set -euo pipefail
build="$1"
root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$build/aar" "$build/classes" "$build/test-classes" "$build/generated-sources/r"
res_args=() packages=()
for aar in "$build"/aars/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$build/aar/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Robolectric's own AARs (androidx.test) belong to the tests only.
    case "$name" in androidx.*) out="$build/test-classes" ;; *) out="$build/classes" ;; esac
    if [ -f "$dir/classes.jar" ]; then unzip -qq -o "$dir/classes.jar" -d "$out" -x "META-INF/*" >/dev/null 2>&1 || true; fi
  fi
  case "$name" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$build/generated-sources/r" -F "$build/resources.ap_" --extra-packages "$extra"
