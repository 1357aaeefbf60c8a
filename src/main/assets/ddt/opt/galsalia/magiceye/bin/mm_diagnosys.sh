#!/bin/sh
# Placeholder for /opt/galsalia/magiceye/bin/mm_diagnosys.sh, the LDW diagnosis script that the
# app pushes to the device on connect. The real script runs on the device, which is not rebuilt
# in this project; the app only copies this file.
exit 0
