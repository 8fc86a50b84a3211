#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after maven-dependency-plugin
# wrote the paths of all AAR dependencies to target/aar/main.txt (compile/provided scope) and
# target/aar/test.txt (test-only). Maven puts no AAR on a class path, so this script
#   1. unpacks each main AAR's classes.jar (+ libs/*.jar) into target/classes and each test-only
#      AAR's into target/test-classes (only when the set of AARs changed; files of the previous
#      set are removed first);
#   2. links src/main/res with every main AAR's res/ (aapt, app res first, AARs as overlays) into
#      target/android/resources.ap_ and writes R.java for the app package, for $EXTRA_PACKAGES and
#      for every AAR's manifest package into target/generated-sources/r (touched only if changed);
#   3. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
set -euo pipefail

: "${PROJECT_DIR:?}" "${BUILD_DIR:?}"
EXTRA_PACKAGES="${EXTRA_PACKAGES:-}"
FRAMEWORK_RES="${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
MANIFEST="$PROJECT_DIR/src/main/AndroidManifest.xml"
RES="$PROJECT_DIR/src/main/res"
ASSETS="$PROJECT_DIR/src/main/assets"

command -v aapt >/dev/null || { echo "aapt missing: run scripts/install-tools.sh" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip missing: run scripts/install-tools.sh" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: run scripts/install-tools.sh" >&2; exit 1; }

AAR="$BUILD_DIR/aar"
EXPLODED="$AAR/exploded"
OUT="$BUILD_DIR/android"
GEN="$BUILD_DIR/generated-sources/r"
CLASSES="$BUILD_DIR/classes"
TEST_CLASSES="$BUILD_DIR/test-classes"
mkdir -p "$OUT" "$GEN" "$CLASSES" "$TEST_CLASSES"

aars() { [ -s "$AAR/$1.txt" ] && tr ':' '\n' < "$AAR/$1.txt" | grep . || true; }
mapfile -t main_aars < <(aars main)
mapfile -t test_aars < <(aars test)

# 1. unpack classes (skipped when the AAR set is the same as last time)
state="$(printf '%s\n' main "${main_aars[@]}" test "${test_aars[@]}")"
first=$(grep -m1 '\.class$' "$AAR/unpacked-main.lst" 2>/dev/null || true)   # target/classes wiped?
if [ ! -f "$AAR/state" ] || [ "$(cat "$AAR/state")" != "$state" ] || [ ! -d "$EXPLODED" ] \
   || { [ -n "$first" ] && [ ! -e "$CLASSES/$first" ]; }; then
  for kind in main test; do                      # remove what the previous AAR set unpacked
    dir=$CLASSES; [ $kind = test ] && dir=$TEST_CLASSES
    if [ -f "$AAR/unpacked-$kind.lst" ]; then
      (cd "$dir" && xargs -d '\n' rm -f < "$AAR/unpacked-$kind.lst")
    fi
    rm -f "$AAR/unpacked-$kind.lst"
  done
  rm -rf "$EXPLODED"; mkdir -p "$EXPLODED"
  i=0
  for kind in main test; do
    dir=$CLASSES; list=("${main_aars[@]}")
    [ $kind = test ] && { dir=$TEST_CLASSES; list=("${test_aars[@]}"); }
    for aar in "${list[@]}"; do
      i=$((i + 1))
      x="$EXPLODED/$kind-$(printf %03d $i)-$(basename "$aar" .aar)"
      mkdir -p "$x"
      unzip -q -o "$aar" -d "$x"
      for jar in "$x/classes.jar" "$x"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$dir"
        unzip -Z1 "$jar" | grep -v '/$' >> "$AAR/unpacked-$kind.lst" || true
      done
    done
  done
  rm -f "$CLASSES/META-INF/MANIFEST.MF" "$TEST_CLASSES/META-INF/MANIFEST.MF"
  printf '%s' "$state" > "$AAR/state"
fi

# 2. link resources
res_args=()
packages=()
for x in "$EXPLODED"/main-*; do
  [ -d "$x" ] || continue
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
done
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
IFS=: read -r -a extra <<< "$EXTRA_PACKAGES"
extra_pkgs=$(printf '%s\n' "${extra[@]}" "${packages[@]}" | grep . | grep -v -x -F "$app_pkg" | sort -u | paste -sd: -)
app_res=(); [ -d "$RES" ] && app_res=(-S "$RES")
assets=(); robo_assets="$OUT/assets"
if [ -d "$ASSETS" ]; then assets=(-A "$ASSETS"); robo_assets="$ASSETS"; else mkdir -p "$robo_assets"; fi

rm -rf "$OUT/r"; mkdir -p "$OUT/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${app_res[@]}" "${res_args[@]}" "${assets[@]}" \
  ${extra_pkgs:+--extra-packages "$extra_pkgs"} \
  -J "$OUT/r" -F "$OUT/resources.ap_"
# copy R.java files only when changed, so that maven-compiler-plugin can stay incremental
(cd "$OUT/r" && find . -name R.java) | while read -r f; do
  if ! cmp -s "$OUT/r/$f" "$GEN/$f"; then mkdir -p "$(dirname "$GEN/$f")"; cp "$OUT/r/$f" "$GEN/$f"; fi
done
(cd "$GEN" && find . -name R.java) | while read -r f; do [ -f "$OUT/r/$f" ] || rm -f "$GEN/$f"; done

# 3. tell Robolectric where the linked resources are (read from the test class path)
mkdir -p "$TEST_CLASSES/com/android/tools"
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$robo_assets
android_resource_apk=$OUT/resources.ap_
android_custom_package=$app_pkg
EOF
echo "android-res: ${#main_aars[@]} main + ${#test_aars[@]} test AARs; R for $app_pkg${extra_pkgs:+:$extra_pkgs}"
