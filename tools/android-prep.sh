#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after
# maven-dependency-plugin copied every AAR dependency to target/aar-files/<scope>/.
#   1. unpacks each AAR to target/aar/<name>/
#   2. puts each AAR's classes.jar (and libs/*.jar) into target/classes
#      (test-scope AARs into target/test-classes), because Maven puts no AAR
#      on a class path and target/classes is on every class path Maven builds
#      (kotlinc must therefore write elsewhere: see pom.xml)
#   3. runs aapt (v1) over the app's res plus every library res folder:
#      R.java -> target/generated-sources/r, resource APK -> target/resources.ap_
# usage: android-prep.sh <project basedir> <app package> [more packages to give the app's R]
set -euo pipefail
base=$1
app_pkg=$2
t=$base/target
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

res_args=(-S "$base/src/main/res")      # first -S wins: the app overrides libraries
extra_pkgs=("${@:3}")
for scope_dir in "$t"/aar-files/*/; do
  scope=$(basename "$scope_dir")
  if [ "$scope" = test ]; then dest=$t/test-classes; else dest=$t/classes; fi
  for aar in "$scope_dir"*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    d=$t/aar/$name
    mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$scope" = test ] && continue
    # androidx AARs (brought for utilcode's classes) repeat the support library's resources
    # with other attribute formats: their R classes come from the support library's resources
    if [[ $name != androidx.* ]] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
    fi
    # an R class is needed for every library package whose code refers to it
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    # (grep -c reads all input: grep -q would SIGPIPE unzip and fail under pipefail)
    refs=0
    [ -f "$d/classes.jar" ] && refs=$(unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\$" || true)
    if [ "$refs" -gt 0 ]; then
      extra_pkgs+=("$pkg")
    fi
  done
done

# keep META-INF/*.kotlin_module and services, drop the libraries' manifests
rm -f "$t/classes/META-INF/MANIFEST.MF" "$t/test-classes/META-INF/MANIFEST.MF"

assets_args=()
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")

extra=$(IFS=:; echo "${extra_pkgs[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$t/generated-sources/r" \
  --custom-package "$app_pkg" \
  ${extra:+--extra-packages "$extra"} \
  -F "$t/resources.ap_"
