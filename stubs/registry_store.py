# Stand-in, not Windows: the registry that the stand-ins for Windows' reg and regedit share.
# It is kept as JSON in the file named by REGISTRY_FILE (default ~/.solvivio-registry.json):
# key path -> {value name: [type, data]}, the default value under the name "".
import json
import os
import sys

PATH = os.environ.get("REGISTRY_FILE") or os.path.join(os.path.expanduser("~"), ".solvivio-registry.json")


def load():
    if not os.path.exists(PATH):
        return {}
    with open(PATH, encoding="utf-8") as f:
        return json.load(f)


def save(store):
    with open(PATH, "w", encoding="utf-8") as f:
        json.dump(store, f, indent=1, sort_keys=True)


def add_key(store, key):
    """Creates the key and the keys above it, as reg add and regedit do."""
    parts = key.split("\\")
    for i in range(1, len(parts) + 1):
        store.setdefault("\\".join(parts[:i]), {})


def delete_key(store, key):
    for k in [k for k in store if k == key or k.startswith(key + "\\")]:
        del store[k]


def subkeys(store, key):
    return sorted(k for k in store if k.startswith(key + "\\") and "\\" not in k[len(key) + 1:])


def fail(msg):
    print("ERROR: " + msg, file=sys.stderr)
    return 1
