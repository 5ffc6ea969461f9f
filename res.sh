#!/bin/bash
# Build step (not a stand-in): unpacks the AAR dependencies, puts their classes beside ours, makes R with
# Debian's aapt and makes the stub servers' key and the truststore that the test JVM uses.
set -e
t=target
rm -rf $t/aar && mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(); pkgs=()
for a in $t/aars/*.aar; do
  d=$t/aar/$(basename $a .aar); mkdir -p $d; unzip -q -o $a -d $d
  [ -f $d/classes.jar ] && unzip -q -o $d/classes.jar -d $t/classes -x 'META-INF/*'
  if [ -d $d/res ] && [ -n "$(ls $d/res)" ]; then res+=(-S $d/res); pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_ ${extra:+--extra-packages $extra}
if [ ! -f $t/trust.p12 ]; then
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -dname CN=service.example \
    -ext SAN=dns:service.example,dns:chat-api.example -validity 3650 \
    -keystore $t/stub.p12 -storetype PKCS12 -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -alias stub -keystore $t/stub.p12 -storepass changeit -file $t/stub.cer 2>/dev/null
  keytool -importcert -noprompt -alias stub -file $t/stub.cer -keystore $t/trust.p12 -storetype PKCS12 -storepass changeit 2>/dev/null
fi
