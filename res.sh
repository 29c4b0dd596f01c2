#!/bin/sh
set -e
t=target; S="-S src/main/res"; P=core
mkdir -p $t/aars $t/r
for a in $t/dependency/*.aar; do
  d=$t/aars/$(basename $a); unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d $t/libs
  [ -d $d/res ] || continue
  S="$S -S $d/res"; P="$P:$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2)"
  grep -rl '<id name' $d/res | xargs -r sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g'
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  $S --extra-packages $P -J $t/r -F $t/res.apk
javac -nowarn --release 8 -d $t/libs $(find $t/r -name R.java)
cp -r $t/libs/. $t/classes
