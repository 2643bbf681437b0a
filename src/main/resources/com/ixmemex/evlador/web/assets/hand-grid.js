/* Hand matrix: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Statistic",
      "request": {
        "type": "option",
        "value": "{input}"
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
