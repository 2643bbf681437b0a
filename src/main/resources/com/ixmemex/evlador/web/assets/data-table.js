/* Table: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Open hands",
      "list": "rows",
      "request": {
        "type": "open",
        "key": "{key}"
      }
    },
    {
      "label": "Select",
      "list": "rows",
      "request": {
        "type": "select",
        "key": "{key}"
      }
    },
    {
      "label": "Show group",
      "list": "rows",
      "request": {
        "type": "group",
        "key": "{key}"
      }
    },
    {
      "label": "Back",
      "request": {
        "type": "back"
      }
    },
    {
      "label": "Set",
      "list": "controls",
      "request": {
        "type": "control",
        "key": "{key}",
        "value": "{input}"
      }
    },
    {
      "label": "Split at",
      "list": "rows",
      "request": {
        "type": "control",
        "key": "split",
        "ids": ["{key}"]
      }
    },
    {
      "label": "Trend",
      "request": {
        "type": "statTrend",
        "stat": "{input}"
      }
    },
    {
      "label": "Screen",
      "request": {
        "type": "screen",
        "id": "{input}"
      }
    },
    {
      "label": "Update",
      "request": {
        "type": "notice"
      }
    },
    {
      "label": "Got it",
      "list": "tip",
      "request": {
        "type": "tipDismiss",
        "id": "{id}"
      }
    },
    {
      "label": "Show me",
      "list": "tip",
      "request": {
        "type": "tipShowMe",
        "id": "{id}"
      }
    },
    {
      "label": "User guide",
      "request": {
        "type": "guide"
      }
    }
  ]
});
