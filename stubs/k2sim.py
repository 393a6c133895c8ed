#!/usr/bin/env python3
"""Stand-in for the K2 transceiver, a device that is not rebuilt here.

Opens a pseudo-terminal, links it at PATH, prints every command it receives on a line of its own
and answers the commands the program sends from its own state:
    python3 stubs/k2sim.py PATH [--bg NN] [--res 10|100|1000] [--an BYTE] [--flash BYTE]
"""
import argparse, os, pty, signal, sys, tty

STEPS = {"": 10, "1": 10, "2": 20, "3": 50, "4": 1000}  # UPn;/DNn; in Hz
WIDTH = {"KS": 3, "PC": 3, "K2": 1}  # digits of the KS, PC and K2 replies


class K2:
    def __init__(self, args):
        self.args = args
        self.vfo_a = 14060000  # Hz
        self.rit = 0
        self.state = {"KS": 20, "PC": 50, "K2": 0}

    def lcd(self):
        """VFO A in 10 Hz units, right-aligned in characters 0-6, '@' for blanks; point left of 5."""
        hidden = {10: 0, 100: 1, 1000: 2}[self.args.res]
        digits = str(self.vfo_a // 10)
        if hidden:
            digits = digits[:-hidden] + "@" * hidden
        chars = bytearray(digits.rjust(7, "@").encode() + b"@")
        chars[5] |= 0x80
        return bytes(chars)

    def answer(self, cmd):
        name, arg = cmd[:2], cmd[2:-1]
        if cmd == "TQ;":
            return b"TQ0;"
        if cmd == "BG;":
            return b"BG%02d;" % self.args.bg
        if cmd == "DS;":
            return b"DS" + self.lcd() + bytes([self.args.an | 0x80, self.args.flash | 0x80]) + b";"
        if name in ("UP", "DN") and arg in STEPS:
            self.vfo_a += STEPS[arg] if name == "UP" else -STEPS[arg]
        elif cmd in ("RU;", "RD;"):
            self.rit = max(-9990, min(9990, self.rit + (10 if cmd == "RU;" else -10)))
        elif name == "FA":
            if not arg:
                return b"FA%011d;" % self.vfo_a
            self.vfo_a = int(arg)
        elif name in self.state:
            if not arg:
                return ("%s%0*d;" % (name, WIDTH[name], self.state[name])).encode()
            self.state[name] = int(arg)
        return b""


def main():
    parser = argparse.ArgumentParser(description="K2 transceiver stand-in on a pseudo-terminal")
    parser.add_argument("path", help="where the pseudo-terminal is linked")
    parser.add_argument("--bg", type=int, default=0, help="bar graph value, 00-22")
    parser.add_argument("--res", type=int, default=10, choices=(10, 100, 1000), help="LCD resolution in Hz")
    parser.add_argument("--an", type=lambda v: int(v, 0), default=0, help="annunciator byte")
    parser.add_argument("--flash", type=lambda v: int(v, 0), default=0, help="flash byte")
    args = parser.parse_args()

    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(args.path):
        os.remove(args.path)
    os.symlink(os.ttyname(slave), args.path)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    radio, pending = K2(args), b""
    try:
        while True:
            pending += os.read(master, 256)
            while b";" in pending:
                cmd, pending = pending.split(b";", 1)
                cmd = cmd.decode("ascii", "replace").strip() + ";"
                print(cmd, flush=True)
                reply = radio.answer(cmd)
                if reply:
                    os.write(master, reply)
    finally:
        os.remove(args.path)


if __name__ == "__main__":
    main()
