#!/usr/bin/env python3
"""Stand-in for a GSM modem, for tests and the example: no modem is attached to these machines.

python3 stubs/modem.py LINK opens a pseudo-terminal, makes LINK a symlink to its slave side,
prints one line when it is ready and answers on the master side the AT commands that the
library sends. Each message it accepts is printed on stdout as: SMS <AT+CMGS argument> <body>.
"""
import os
import pty
import sys
import tty

CTRL_Z = b"\x1a"


def frame(*lines):
    return b"".join(b"\r\n" + line.encode("ascii") + b"\r\n" for line in lines)


class Modem:
    def __init__(self):
        self.echo = True
        self.cfun = 1
        self.pdu = True
        self.sent = 0
        self.cmgs = None  # the AT+CMGS argument while a body is awaited

    def command(self, line):
        if line == "ATE0":
            self.echo = False
            return frame("OK")
        if line == "AT+CFUN?":
            return frame("+CFUN: %d" % self.cfun, "OK")
        if line in ("AT+CFUN=0", "AT+CFUN=1"):
            self.cfun = int(line[-1])
            return frame("OK")
        if line in ("AT+CMGF=0", "AT+CMGF=1"):
            self.pdu = line[-1] == "0"
            return frame("OK")
        if line.startswith("AT+CMGS=") and len(line) > 8:
            self.cmgs = line[8:]
            return b"\r\n> "
        return frame("ERROR")

    def body(self, text):
        arg, self.cmgs = self.cmgs, None
        if self.pdu:
            try:
                octets = len(bytes.fromhex(text))
                length = octets - 1 - int(text[:2], 16)
            except ValueError:
                length = None
            if str(length) != arg:
                return frame("+CMS ERROR: 304")
        print("SMS %s %s" % (arg, text), flush=True)
        self.sent += 1
        return frame("+CMGS: %d" % self.sent, "OK")

    def feed(self, data):
        """Takes what arrived so far, returns the reply and what is left unread."""
        if self.cmgs is not None:
            if CTRL_Z not in data:
                return b"", data
            text, rest = data.split(CTRL_Z, 1)
            return self.body(text.decode("latin-1")), rest
        if b"\r" not in data:
            return b"", data
        line, rest = data.split(b"\r", 1)
        echo = line + b"\r" if self.echo else b""
        line = line.decode("latin-1").strip()
        return (echo + self.command(line) if line else echo), rest


def main(link):
    master, slave = pty.openpty()
    tty.setraw(slave)  # the slave stays open here, as the library opens and closes it per command
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    print("modem ready on %s" % link, flush=True)
    modem, pending = Modem(), b""
    while True:
        pending += os.read(master, 4096)
        while True:
            reply, rest = modem.feed(pending)
            if rest == pending:
                break
            pending = rest
            if reply:
                os.write(master, reply)


if __name__ == "__main__":
    if len(sys.argv) != 2:
        sys.exit("usage: modem.py LINK")
    main(sys.argv[1])
