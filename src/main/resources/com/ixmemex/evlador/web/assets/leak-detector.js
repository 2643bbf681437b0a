/* Leak detector: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Start ring games",
      "request": {
        "type": "run",
        "tableType": "ringgames"
      }
    },
    {
      "label": "Start tournaments",
      "request": {
        "type": "run",
        "tableType": "tournaments"
      }
    },
    {
      "label": "Detector",
      "request": {
        "type": "detector",
        "id": "{input}"
      }
    },
    {
      "label": "Work on",
      "list": "ranked",
      "request": {
        "type": "workOn",
        "id": "{id}"
      }
    },
    {
      "label": "Stop work",
      "list": "working",
      "request": {
        "type": "stopWork",
        "id": "{id}"
      }
    },
    {
      "label": "See hands",
      "list": "ranked",
      "request": {
        "type": "hands",
        "row": "{row}",
        "tableType": "{tableType}"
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
