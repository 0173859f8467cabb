#!/bin/sh
# The app's start (README): builds the app, then runs it on Robolectric through the manifest's
# Application and launcher activity, or the activity named in $1 (e.g. .presentation.home.HomeActivity);
# prints what the screen shows and writes target/start/screen.png.
cd "$(dirname "$0")/.." || exit 1
exec mvn -B -ntp -q test-compile exec:exec@start -Dstart.activity="${1:-}"
