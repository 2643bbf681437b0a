/* Chart: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Trendline on",
      "request": {
        "type": "trendline",
        "value": true
      }
    },
    {
      "label": "Trendline off",
      "request": {
        "type": "trendline",
        "value": false
      }
    },
    {
      "label": "Toggle series",
      "list": "series",
      "request": {
        "type": "toggle",
        "id": "{id}",
        "value": "{input}"
      }
    },
    {
      "label": "Print",
      "request": {
        "type": "print"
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
