"""Stand-in for the GPS-tracking server: answers every call that the app's NetworkingManager makes,
on localhost, from state kept in memory and seeded from server_data.json. Standard library only.
Run: python3 stubs/server.py 8080 (the app's server_url setting points at localhost:8080)."""
import datetime
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path
from urllib.parse import parse_qsl, urlsplit

state = json.loads((Path(__file__).parent / "server_data.json").read_text())
today = datetime.date.today().isoformat()
for device in state["devices"]:
    # The seed gives times of day; the positions lie on the day the server starts.
    device["positions"] = [dict(zip(("time", "lat", "lng", "speed"), p), time=f"{today} {p[0]}") for p in device["positions"]]
PAGE_SIZE = 5
OK = {"status": 1}


class Error(Exception):
    """An answer with an HTTP error code and a message."""


def find(items, item_id):
    for item in items:
        if item["id"] == int(item_id):
            return item
    raise Error(404, f"Unknown id {item_id}")


def next_id(items):
    return max((item["id"] for item in items), default=0) + 1


def need(fields, *names):
    if not all(fields.get(name, "").strip() for name in names):
        raise Error(422, " and ".join(names) + " must be set")
    return {name: fields[name] for name in names}


def positions(fields):
    """The device's positions from from_date from_time to to_date to_time, both included."""
    device = find(state["devices"], fields["device_id"])
    start, end = f"{fields['from_date']} {fields['from_time']}", f"{fields['to_date']} {fields['to_time']}"
    return [p for p in device["positions"] if start <= p["time"] <= end]


def history(fields):
    """Drives and stops: runs of positions that move or stand still."""
    items = []
    for p in positions(fields):
        status = "drive" if p["speed"] > 0 else "stop"
        if items and items[-1]["status"] == status:
            items[-1]["to"] = p["time"]
        else:
            items.append({"status": status, "from": p["time"], "to": p["time"]})
    return {"items": items}


def messages(fields):
    found, page = positions(fields), int(fields.get("page", 1))
    return {"messages": {"total": len(found), "lastPage": max(1, -(-len(found) // PAGE_SIZE)),
                         "data": found[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]}}


def add_rows(template, activities):
    rows = [row for t in state["templates"] for row in t["templateData"]]
    for activity in activities:
        template["templateData"].append({"id": next_id(rows), "activity": activity})
        rows.append(template["templateData"][-1])


def handle(method, path, pairs):
    fields = dict(pairs)
    user, devices, alerts, templates = state["user"], state["devices"], state["alerts"], state["templates"]
    if path == ["login"]:
        if (fields.get("email"), fields.get("password")) != (user["email"], user["password"]):
            raise Error(401, "Wrong e-mail or password")
        return {"apiKey": user["api_key"]}
    if fields.get("api_key") != user["api_key"]:
        raise Error(401, "Wrong API key")
    service = {k: v for k, v in fields.items() if k != "api_key"}
    rows = [v for k, v in pairs if k == "rows[]"]
    match method, path:
        case "GET", ["devices"]:
            return [{k: d[k] for k in ("id", "name", "imei")} for d in devices]
        case "POST", ["devices"]:
            devices.append({"id": next_id(devices), **need(fields, "name", "imei"),
                            "odometer": 0, "engine_hours": 0, "positions": [], "services": []})
        case "POST", ["devices", device_id]:
            find(devices, device_id).update(need(fields, "name", "imei"))
        case "GET", ["history"]:
            return history(fields)
        case "GET", ["history", "messages"]:
            return messages(fields)
        case "GET", ["alerts"]:
            return {"items": {"alerts": alerts}}
        case "POST", ["alerts", alert_id, "active"]:
            find(alerts, alert_id)["active"] = fields["active"] == "true"
        case "DELETE", ["alerts", alert_id]:
            alerts.remove(find(alerts, alert_id))
        case "GET", ["devices", device_id, "services", "creation-data"]:
            device = find(devices, device_id)
            return {"expirationBy": {"days": "Days", "engineHours": "Engine hours", "odometer": "Odometer"},
                    "odometerValue": f"{device['odometer']} km", "engineHoursValue": f"{device['engine_hours']} h"}
        case "POST", ["devices", device_id, "services"]:
            services = find(devices, device_id)["services"]
            services.append({**service, "id": next_id(services)})
        case "POST", ["devices", device_id, "services", service_id]:
            find(find(devices, device_id)["services"], service_id).update(service)
        case "GET", ["templates"]:
            return templates
        case "POST", ["templates"]:
            templates.append({"id": next_id(templates), **need(fields, "name"), "type": int(fields["type"]), "templateData": []})
            add_rows(templates[-1], rows)
        case "POST", ["templates", template_id]:
            template = find(templates, template_id)
            template.update(need(fields, "name"), type=int(fields["type"]))
            by_id = {int(k[5:-1]): v for k, v in pairs if k.startswith("rows[") and k != "rows[]"}
            for row in template["templateData"]:
                row["activity"] = by_id.get(row["id"], row["activity"])
            # rows[] carries every row, the existing ones first: the rest are new.
            add_rows(template, rows[len(by_id):])
        case _:
            raise Error(404, "Unknown call")
    return OK


class Handler(BaseHTTPRequestHandler):
    def answer(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        pairs = parse_qsl(url.query, keep_blank_values=True) + parse_qsl(body, keep_blank_values=True)
        try:
            code, result = 200, handle(self.command, url.path.strip("/").split("/"), pairs)
        except Error as e:
            code, result = e.args[0], {"message": e.args[1]}
        except (KeyError, ValueError) as e:
            code, result = 400, {"message": f"Bad request: {e}"}
        data = json.dumps(result).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_DELETE = answer


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler).serve_forever()
