#!/usr/bin/env bash
set -euo pipefail
mvn -q dependency:copy -Dartifact=org.apache.ivy:ivy:2.5.2 -DoutputDirectory=target
cd target && rm -rf aar gen classes && mkdir aar gen classes
java -jar ivy-2.5.2.jar -ivy ../ivy.xml -retrieve "libs/[artifact]-[revision](-[classifier]).[ext]"
for a in libs/*.aar; do unzip -qo $a -d aar/$(basename $a .aar); done
for j in libs/*[0-9].jar aar/*/classes.jar; do unzip -qo $j -d classes; done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf ' -S %s' aar/*/res) \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J gen \
    --extra-packages $(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | paste -sd:)
javac -d classes $(find gen -name R.java)
cd .. && mvn test
