/* Today's schedule: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Refresh",
      "request": {
        "type": "refresh"
      }
    },
    {
      "label": "Open",
      "list": "rows",
      "request": {
        "type": "open",
        "link": "{link}"
      }
    },
    {
      "label": "Access",
      "request": {
        "type": "access",
        "action": "{input}"
      }
    },
    {
      "label": "Names",
      "request": {
        "type": "names"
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
