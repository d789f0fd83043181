#!/usr/bin/env bash
# Compiles the app's res and assets with every unpacked AAR's res into one resources apk, and writes R.java
# for the app package, for the app's own other R packages and for every AAR package (same ids everywhere).
# usage: aapt-package.sh <basedir> <builddir> <app-package>
set -euo pipefail
BASE=$1; OUT=$2; APP_PKG=$3
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

RES_ARGS=(-S "$BASE/src/main/res")
# the app's own modules that read their R under their own package
PKGS=(cn.jalrimex.comm com.welronia.capatcha cn.jalrimex.kskd.faceppidcard)
# deterministic order; app res first = highest priority, libraries are overlays
for d in $(ls -d "$OUT"/aars/main/*/ 2>/dev/null | sort); do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
ASSET_ARGS=()
for a in "$BASE/src/main/assets" "$BASE/stubs/assets"; do [ -d "$a" ] && ASSET_ARGS+=(-A "$a"); done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
mkdir -p "$OUT/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$OUT/generated-sources/r" \
  --extra-packages "$EXTRA" \
  --output-text-symbols "$OUT" \
  -F "$OUT/resources.ap_"
