#!/bin/bash
# ReactDatabaseSupplier, the SQLite store of AsyncStorage (table catalystLocalStorage) that
# Storage/AsyncStorageHelper.kt reads: the npm package @react-native-async-storage/async-storage 1.x
# ships its Android code as source. exec-maven-plugin runs this in generate-sources.
# usage: async-storage.sh TARGET   -> TARGET/generated-sources/async-storage (a source root)
# needs: npm (the npm registry, or the package in npm's cache)
set -euo pipefail
T=$1
PKG=@react-native-async-storage/async-storage@1.24.0
DIR=com/reactnativecommunity/asyncstorage
OUT=$T/generated-sources/async-storage
[ -f "$OUT/$DIR/ReactDatabaseSupplier.java" ] && { echo "async-storage: up to date"; exit 0; }
rm -rf "$T/npm" && mkdir -p "$T/npm" "$OUT/$DIR"
tgz=$(cd "$T/npm" && npm pack --silent "$PKG" | tail -1)
tar xzf "$T/npm/$tgz" -C "$T/npm" "package/android/src/main/java/$DIR/ReactDatabaseSupplier.java"
cp "$T/npm/package/android/src/main/java/$DIR/ReactDatabaseSupplier.java" "$OUT/$DIR/"
# the field that the library's Gradle build puts in its BuildConfig, at its default (android/config.gradle: 6 MB)
printf 'package com.reactnativecommunity.asyncstorage;\n\npublic final class BuildConfig {\n  public static final Long AsyncStorage_db_size = 6L;\n}\n' \
  > "$OUT/$DIR/BuildConfig.java"
echo "async-storage: ReactDatabaseSupplier from $PKG"
