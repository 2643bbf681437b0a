/* SharkScope sync: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Sync",
      "request": {
        "type": "sync"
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
