#!/usr/bin/env bash
# Setup for the stand-ins (not part of the product): installs Debian's AVR toolchain, makes Main's
# fixed /usr/share/arduino/hardware/tools paths, the ../common/tools layout (Debian's Arduino core
# as core.a, the board library stand-in, the library objects BuildConst.LinkFiles names) and the
# board's own programs in <module>/etc as small valid Intel HEX files. Safe to run again.
# usage: bash stubs/setup.sh [atmega328p|atmega168]   (the MCU core.a and the objects are built for)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
mcu=${1:-atmega328p}
flags="-c -Os -w -ffunction-sections -fdata-sections -mmcu=$mcu -DF_CPU=8000000L -DARDUINO=10603 -DARDUINO_ARCH_AVR"

pkgs="gcc-avr avr-libc binutils-avr avrdude arduino-core-avr file python3"
if ! dpkg -s $pkgs >/dev/null 2>&1; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q && apt-get install -y -q $pkgs
fi

# Main's fixed Linux tool paths
bin=/usr/share/arduino/hardware/tools/avr/bin
mkdir -p $bin
for t in avr-g++ avr-gcc avr-objdump avr-objcopy; do ln -sfn /usr/bin/$t $bin/$t; done
ln -sfn /usr/bin/avrdude /usr/share/arduino/hardware/tools/avrdude
ln -sfn /etc/avrdude.conf /usr/share/arduino/hardware/tools/avrdude.conf

# ../common/tools
avr=/usr/share/arduino/hardware/arduino/avr
tools=$root/common/tools
build=$tools/build
mkdir -p $tools/hardware/arduino $tools/libraries $build
ln -sfn $avr $tools/hardware/arduino/avr
ln -sfn $root/stubs/libraries/Studuino $tools/libraries/Studuino
inc="-I$avr/cores/arduino -I$avr/variants/standard"
cc() { # source object
	mkdir -p "$(dirname "$2")"
	case "$1" in
	*.cpp) avr-g++ $flags -std=gnu++11 -fno-exceptions -fno-threadsafe-statics $inc -I$avr/libraries/Wire/src "$1" -o "$2" ;;
	*.S) avr-gcc $flags -x assembler-with-cpp $inc "$1" -o "$2" ;;
	*) avr-gcc $flags $inc "$1" -o "$2" ;;
	esac
}

# core.a from Debian's core (WString.cpp does not build with this avr-gcc: left out)
rm -f $build/core.a
for src in $avr/cores/arduino/*.c $avr/cores/arduino/*.cpp $avr/cores/arduino/*.S; do
	name=$(basename "$src")
	[ "$name" = WString.cpp ] && continue
	cc "$src" $build/core/$name.o
	avr-ar rcs $build/core.a $build/core/$name.o
done

# the objects BuildConst.LinkFiles names: Debian's Wire, the board library stand-in, empty sources
# for the libraries Debian does not serve (nothing the sketch generator emits calls them)
cc $avr/libraries/Wire/src/Wire.cpp $build/Wire/Wire.cpp.o
cc $avr/libraries/Wire/src/utility/twi.c $build/Wire/utility/twi.c.o
cc $root/stubs/libraries/Studuino/Studuino.cpp $build/Studuino/Studuino.cpp.o
empty=$build/empty.cpp
: > $empty
for o in Servo/avr/Servo Servo/sam/Servo MMA8653/MMA8653 MPU6050/I2Cdev MPU6050/MPU6050 \
		IRremoteForStuduino/IRremoteForStuduino ColorSensor/ColorSensor; do
	cc $empty $build/$o.cpp.o
done

# the board's own programs: each a few lines of C that sets port B to its own number and waits
n=1
hex() { # file
	mkdir -p "$(dirname "$1")"
	printf '#include <avr/io.h>\nint main(void) { DDRB = 0xff; PORTB = %d; for (;;); }\n' $n > $build/prog.c
	avr-gcc -Os -mmcu=$mcu $build/prog.c -o $build/prog.elf
	avr-objcopy -O ihex -R .eeprom $build/prog.elf "$1"
	n=$((n + 1))
}
for f in calibration.cpp.hex ar.cpp.hex ar.cpp.hex_ACC ar.cpp.hex_GYRO ar.cpp.hex_COLOR ar.cpp.hex_IRREMOTE; do
	hex $root/001_studuino/etc/$f
done
for f in TestMode.cpp.hex SensorViewer.cpp.hex IRRecordMode.cpp.hex; do
	hex $root/002_icon/etc/$f
done
mkdir -p $root/001_studuino/user $root/002_icon/user
echo "setup done for $mcu"
