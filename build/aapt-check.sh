#!/usr/bin/env bash
# Links the resources alone (after one Maven build has unpacked the AARs): bash build/aapt-check.sh
exec bash "$(dirname "$0")/prepare.sh" res
