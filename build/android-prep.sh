#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts AAR classes on the class paths and runs aapt.
#   $1 = project basedir, $2 = project.build.directory, $3 = framework-res.apk
set -euo pipefail
BASE=$1; TARGET=$2; FWRES=$3
AAR=$TARGET/aar; AART=$TARGET/aar-test
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FWRES" ] || { echo "$FWRES not found: apt-get install android-framework-res" >&2; exit 1; }

# 1. unpack every AAR file (copied there by maven-dependency-plugin copy-dependencies, or jetified)
#    into a directory of the same name without .aar
for f in "$AAR"/*.aar "$AART"/*.aar; do
  [ -e "$f" ] || continue
  d=${f%.aar}; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f")
done

# 2. classes.jar (+ libs/*.jar) of every AAR -> target/classes (main) / target/test-classes (test)
extract() { # $1 = aar dir root, $2 = destination
  mkdir -p "$2"
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && (cd "$2" && jar xf "$j")
    done
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}
extract "$AAR" "$TARGET/classes"
[ -d "$AART" ] && extract "$AART" "$TARGET/test-classes"

# 3. AAR res/ dirs were compiled for aapt2; make them palatable to Debian's aapt (v1):
#    - <id name="x"/> shorthand              -> <item type="id" name="x"/>
#    - <attr format=".." name="android:x"/>  -> <attr name="android:x"/> (aapt1 rejects redefining a framework attr)
for d in "$AAR"/*/res; do
  [ -d "$d" ] || continue
  find "$d" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
    s{<attr\s+format="[^"]*"\s+name="(android:[^"]+)"}{<attr name="$1"}g;
    s{<attr\s+name="(android:[^"]+)"\s+format="[^"]*"}{<attr name="$1"}g;'
  #    - forward references "@id/x" to ids declared later in the same file -> "@+id/x"
  find "$d" -path '*/layout*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e 's{="\@id/}{="\@+id/}g'
done

# 4. aapt: app res first (wins), then every AAR res dir as overlay; R for app + every library package
#    but androidx.cardview, whose R.java is a source file of the project
RES_ARGS=(); PKGS=()
for d in "$AAR"/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "${d}res")
    PKGS+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | grep -vx androidx.cardview | sort -u | paste -sd: -)
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
mkdir -p "$TARGET/generated-sources/r"
set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FWRES" \
  --extra-packages "$EXTRA" \
  -J "$TARGET/generated-sources/r" \
  -F "$TARGET/resources.ap_"
