#!/usr/bin/env python3
# Stand-in for the robot board (a device): not the real board or its firmware.
# It owns a pseudo-terminal, links it as /dev/ttyUSB0 (and the Prolific /dev/serial/by-id link that
# PortManager looks for) and answers as ../shared/board-protocol.md says: the STK500v1 bootloader
# (avrdude uploads, Main.getBoardType's signature probe) and the board programs' protocol
# (RobotConnector). It streams the sensor values written in the values file, and logs one line per
# decoded command and per upload, and each open and close of the port, to the log file.
#
# usage: board.py [--sig 328p|168] [--log FILE] [--values FILE]
#   values file: one record a line, "PORT VALUE" (port 0..7, value 0..15) or "i2c AXIS VALUE"
#   (axis 0..2, value 0..15); it is read again for every batch.
import argparse, ctypes, os, select, signal, struct, sys, time, tty

SIGNATURES = {"328p": b"\x1e\x95\x0f", "168": b"\x1e\x94\x06"}
LINK = "/dev/ttyUSB0"
BYID = "/dev/serial/by-id/usb-Prolific_Technology_Inc._USB-Serial_Controller-if00-port0"
MOVES = ["forward", "backward", "forward-right", "backward-right", "forward-left", "backward-left", "cw", "ccw"]
SERVOS = ["D9", "D10", "D11", "D12", "D2", "D4", "D7", "D8"]


class Board:
    def __init__(self, sig, log, values):
        self.sig, self.values = SIGNATURES[sig], values
        self.log = open(log, "a", buffering=1)
        self.buf = bytearray()
        self.flash = bytearray(b"\xff" * 32768)
        self.address = 0
        self.written = 0
        self.next_len = 3          # payload length of the next frame (34 N 00 changes it once)
        self.mode = None           # "test", "sensor" or "ir" after F2 F2 / F3 F3 / F5
        self.streaming = False
        self.f4_quiet_until = 0

    def note(self, text):
        self.log.write(text + "\n")

    # ---- parsing: returns the length of the first whole command in buf, 0 if more is needed
    def length(self):
        b = self.buf
        fixed = {0x30: 2, 0x41: 3, 0x42: 22, 0x45: 7, 0x50: 2, 0x51: 2, 0x75: 2, 0x55: 4, 0x56: 6, 0x74: 5,
                 0xF0: 1, 0xF4: 1, 0xF5: 1, 0xF6: 1, 0xF2: 2, 0xF3: 2}
        c = b[0]
        if c == 0x64:
            return 4 + ((b[1] << 8) | b[2]) + 1 if len(b) >= 4 else 0
        if c == 0xED:
            n = 3 + self.next_len + 1
            return n if len(b) >= n else 0
        if c in fixed:
            return fixed[c] if len(b) >= fixed[c] else 0
        return 1  # stray byte

    def handle(self, cmd, out):
        c = cmd[0]
        ok = b"\x14\x10"
        if c in (0x30, 0x42, 0x45):
            out += ok
        elif c == 0x41:
            out += b"\x14\x04\x10"
        elif c == 0x50:
            self.written = 0
            out += ok
        elif c == 0x51:
            self.note("upload %d bytes" % self.written)
            out += ok
        elif c == 0x75:
            self.note("signature probe")
            out += b"\x14" + self.sig + b"\x10"
        elif c == 0x55:
            self.address = (cmd[1] | cmd[2] << 8) * 2
            out += ok
        elif c == 0x64:
            data = cmd[4:-1]
            self.flash[self.address:self.address + len(data)] = data
            self.written += len(data)
            out += ok
        elif c == 0x74:
            n = (cmd[1] << 8) | cmd[2]
            out += b"\x14" + bytes(self.flash[self.address:self.address + n]) + b"\x10"
        elif c == 0x56:
            out += b"\x14\x00\x10"
        elif c == 0xF0:
            self.note("connect")
            out += b"\x01"
        elif c in (0xF2, 0xF3):
            if cmd[1] != c:
                return
            self.mode = "test" if c == 0xF2 else "sensor"
            self.note("test mode" if c == 0xF2 else "sensor view")
            out += b"\x01"
        elif c == 0xF5:
            self.mode = "ir"
            self.note("ir record")
            out += b"\x01"
        elif c == 0xF4:
            if time.time() < self.f4_quiet_until:
                return
            self.streaming = False
            self.mode = None
            self.f4_quiet_until = time.time() + 0.2
            self.note("stop sensor view")
            out += b"\x01"
        elif c == 0xED and cmd[1] == 0xED:
            payload = cmd[3:-1]
            if self.next_len != 3:
                self.next_len = 3
                self.note("servo sync num=%d dt=%d ports=%s angles=%s" % (payload[0], payload[1],
                          ",".join(SERVOS[p] for p in payload[2:2 + payload[0]]),
                          ",".join(str(a) for a in payload[2 + payload[0]:])))
            else:
                self.frame(payload)
            out += b"\x01"

    def frame(self, p):
        a, b, c = p
        if self.mode == "sensor" and not self.streaming:
            names = {0x40: "setup start", 0x33: "pin count %d" % b, 0x35: "gyro offset %d %d" % (b, c),
                     0x80: "setup end", 0x00: "pin %d kind %d" % (b, c)}
            if a in names:
                self.note(names[a])
                return
        if a <= 7:
            self.note("move %s stop=%d speed=%d time=%d" % (MOVES[a], (b >> 5) & 3, b & 0x0F, c * 100))
        elif a == 0x10:
            self.note("dcmotor M%d dir=%d speed=%d stop=%d time=%d" % ((b >> 4 & 1) + 1, b >> 5 & 1, b & 0x0F, b >> 6 & 1, c * 100))
        elif a == 0x0A:
            self.note("led A%d %s" % (b, "on" if c else "off"))
        elif a == 0x09:
            self.note("buzzer A%d key=%d time=%d" % (b & 7, c, (b >> 3) * 100))
        elif a == 0x0C:
            self.note("melody A%d note=%d code=%d tempo=%d" % (b & 7, b >> 4, c & 0x3F, c >> 6))
        elif 0x20 <= a <= 0x27:
            self.note("servo %s angle=%d" % (SERVOS[a - 0x20], b))
        elif a == 0x34:
            self.next_len = b
        elif a == 0x11:
            sub = {0: "rotate", 4: "stop", 2: "M1 rate %d" % c, 3: "M2 rate %d" % c, 6: "M1 rate %d" % c, 7: "M2 rate %d" % c}
            self.note("dc calib " + sub.get(b, "%d %d" % (b, c)))
            if self.mode == "sensor" and b == 7:
                self.streaming = True
        else:
            self.note("frame %02x %02x %02x" % (a, b, c))

    def batch(self):
        out = bytearray()
        try:
            lines = open(self.values).read().split("\n")
        except OSError:
            return out
        for line in lines:
            f = line.split()
            if len(f) == 2:
                out.append((int(f[0]) & 7) << 4 | (int(f[1]) & 0x0F))
            elif len(f) == 3 and f[0] == "i2c":
                out += bytes([0x88, 0x90 | int(f[1]), 0xA0 | (int(f[2]) & 0x0F)])
        # whole record sets, at least 60 bytes a batch (SensorViewer reads 60 at a time): ~2 kB/s
        return out * (-(-60 // len(out))) if out else out


def watch_lock():
    # inotify on /var/lock: the serial library's lock file LCK..ttyUSB0 shows each open and close
    # of the port (a real board sees DTR instead)
    libc = ctypes.CDLL(None, use_errno=True)
    fd = libc.inotify_init()
    libc.inotify_add_watch(fd, b"/var/lock", 0x100 | 0x200)  # IN_CREATE | IN_DELETE
    return fd


def lock_events(fd):
    data, events = os.read(fd, 4096), []
    while data:
        _, mask, _, n = struct.unpack("iIII", data[:16])
        name = data[16:16 + n].rstrip(b"\0")
        if name == b"LCK.." + os.path.basename(LINK).encode():
            events.append("port opened" if mask & 0x100 else "port closed")
        data = data[16 + n:]
    return events


def link(target, path):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    if os.path.lexists(path):
        os.remove(path)
    os.symlink(target, path)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("--sig", default="328p", choices=sorted(SIGNATURES))
    ap.add_argument("--log", default="/tmp/studuino-board.log")
    ap.add_argument("--values", default="/tmp/studuino-sensors.txt")
    args = ap.parse_args()
    board = Board(args.sig, args.log, args.values)
    master, slave = os.openpty()
    tty.setraw(slave)
    link(os.ttyname(slave), LINK)
    link("../../ttyUSB0", BYID)
    os.makedirs("/var/lock", exist_ok=True)
    lock = watch_lock()
    signal.signal(signal.SIGTERM, lambda *a: sys.exit(0))
    print("board on %s (%s)" % (LINK, os.ttyname(slave)), flush=True)
    last = 0
    try:
        while True:
            r, _, _ = select.select([master, lock], [], [], 0.02)
            out = bytearray()
            if lock in r:
                for event in lock_events(lock):
                    board.note(event)
            if master in r:
                board.buf += os.read(master, 4096)
                while board.buf:
                    n = board.length()
                    if n == 0:
                        break
                    cmd = bytes(board.buf[:n])
                    del board.buf[:n]
                    board.handle(cmd, out)
            if board.streaming and time.time() - last >= 0.03:
                last = time.time()
                out += board.batch()
            if out:
                os.write(master, out)
    finally:
        # unplugged, unless another stand-in has taken the links meanwhile
        if os.path.islink(LINK) and os.readlink(LINK) == os.ttyname(slave):
            os.remove(LINK)
            os.remove(BYID)


if __name__ == "__main__":
    main()
