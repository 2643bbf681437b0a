/* Dials: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Help",
      "request": {
        "type": "help",
        "reference": "{input}"
      }
    },
    {
      "label": "Gauge style",
      "request": {
        "type": "gaugeStyle",
        "style": "{input}"
      }
    }
  ]
});
