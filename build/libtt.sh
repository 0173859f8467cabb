#!/bin/sh
# Builds the stand-in for the dnstt client (stubs/native/libtt.c) for this machine, as
# <build dir>/native/libtt.so: a test points the app's nativeLibraryDir there.
set -e
mkdir -p "$1/native"
gcc -O2 -Wall -o "$1/native/libtt.so" stubs/native/libtt.c
