/* Home: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Open",
      "list": "shortcuts",
      "request": {
        "type": "navigate",
        "id": "{id}"
      }
    },
    {
      "label": "Import hands",
      "request": {
        "type": "import"
      }
    },
    {
      "label": "Pause session",
      "request": {
        "type": "pause",
        "paused": true
      }
    },
    {
      "label": "Resume session",
      "request": {
        "type": "pause",
        "paused": false
      }
    },
    {
      "label": "Winner lookback",
      "list": "winner.choices",
      "request": {
        "type": "winnerMonths",
        "value": "{value}"
      }
    },
    {
      "label": "Check in",
      "list": "session.checkin.questions",
      "request": {
        "type": "checkin",
        "key": "{key}",
        "value": "{input}"
      }
    },
    {
      "label": "Dismiss banner",
      "list": "banner",
      "request": {
        "type": "dismissBanner",
        "id": "{id}"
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
