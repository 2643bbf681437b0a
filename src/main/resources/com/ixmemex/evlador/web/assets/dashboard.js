/* Dashboard: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Hands",
      "request": {
        "type": "hands",
        "row": "{input}"
      }
    },
    {
      "label": "Statistic",
      "request": {
        "type": "screen",
        "id": "{input}"
      }
    },
    {
      "label": "Gauge style",
      "request": {
        "type": "gaugeStyle",
        "style": "{input}"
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
