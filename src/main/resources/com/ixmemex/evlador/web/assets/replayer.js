/* Replayer: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Analyse",
      "request": {
        "type": "analyse"
      }
    },
    {
      "label": "Copy",
      "request": {
        "type": "copy",
        "value": "{input}"
      }
    },
    {
      "label": "Note",
      "request": {
        "type": "note",
        "text": "{input}"
      }
    },
    {
      "label": "Star",
      "request": {
        "type": "star",
        "value": true
      }
    },
    {
      "label": "Screen",
      "request": {
        "type": "screen",
        "id": "{input}"
      }
    }
  ]
});
