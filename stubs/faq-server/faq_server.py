#!/usr/bin/env python3
# Stand-in for the app's help (FAQ) server, which can't be had here: a plain HTTP server on
# 127.0.0.1:8723 that serves the files beside this script (faq.md). The app reads
# remote_help_base_url + remote_help_path_url (res/values/strings.xml) = http://127.0.0.1:8723/faq.md.
# Run: python3 stubs/faq-server/faq_server.py   (on a device or emulator: adb reverse tcp:8723 tcp:8723)
import functools
import http.server
import os

handler = functools.partial(http.server.SimpleHTTPRequestHandler,
                            directory=os.path.dirname(os.path.abspath(__file__)))
http.server.ThreadingHTTPServer(("127.0.0.1", 8723), handler).serve_forever()
