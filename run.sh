#!/usr/bin/env bash
# Starts a lite tool: ./run.sh [variant] [program arguments]
# or the program of another face, named by its class: ./run.sh np.app.videoimprove.face.ash.AppViFaceash
# --splash first starts it behind the splash screen: ./run.sh --splash np.app.videoimprove.face.ash.AppViFaceash
# Without a variant it starts the tool that 002_ash's resources hold; a variant is a folder of
# 002_ash/variants holding that tool's app properties, put before the jars on the class path.
# Needs the build first: mvn -B package -DskipTests
set -euo pipefail
cd "$(dirname "$0")"
cp=002_ash/target/002_ash-1.0.jar:003_ash/target/003_ash-1.0.jar:001_org/target/001_org-1.0.jar
face=np.app.lqdlite.face.ash.AppTtFaceash
main=np.app.lqdlite.LqdLiteAppLaunch
if [ "${1:-}" = --splash ]; then
	main=np.app.fixflick.FxAppLaunchWithSplash
	shift
fi
if [ $# -gt 0 ] && [[ $1 == *.App*Face* ]]; then
	face=$1
	shift
elif [ $# -gt 0 ] && [ -d "002_ash/variants/$1" ]; then
	cp=002_ash/variants/$1:$cp
	shift
fi
mvn -B -q -f 001_org/pom.xml dependency:build-classpath -DincludeScope=runtime -Dmdep.outputFile=target/run-classpath.txt > /dev/null
libs=$(tr ':' '\n' < 001_org/target/run-classpath.txt)
# JavaFX goes on the module path, the other libraries on the class path
fx=$(grep '/org/openjfx/.*-linux' <<< "$libs" | paste -sd:)
others=$(grep -v '/org/openjfx/' <<< "$libs" | paste -sd:)
# JavaFX internals that the code (slider and scroll pane skins, animation, splash launcher), jfoenix and controlsfx use
access=()
for p in javafx.base/com.sun.javafx.binding javafx.base/com.sun.javafx.event \
	javafx.graphics/com.sun.javafx.scene javafx.graphics/com.sun.javafx.scene.traversal \
	javafx.graphics/com.sun.javafx.stage javafx.graphics/com.sun.javafx.util \
	javafx.graphics/com.sun.glass.ui javafx.graphics/com.sun.scenario.animation.shared \
	javafx.controls/com.sun.javafx.scene.control javafx.controls/com.sun.javafx.scene.control.behavior \
	javafx.controls/javafx.scene.control.skin javafx.graphics/com.sun.javafx.application; do
	access+=(--add-exports "$p=ALL-UNNAMED" --add-opens "$p=ALL-UNNAMED")
done
exec java --module-path "$fx" --add-modules javafx.controls,javafx.fxml,javafx.media,javafx.swing,javafx.web \
	"${access[@]}" -Djna.library.path=003_ash/target/native \
	-Dlqd.opt.face=$face \
	-cp "$cp:$others" $main "$@"
