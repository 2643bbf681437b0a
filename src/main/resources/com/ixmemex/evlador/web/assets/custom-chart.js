/* Custom chart: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Choose",
      "request": {
        "type": "choose",
        "value": "{input}"
      }
    },
    {
      "label": "Formula",
      "request": {
        "type": "formula",
        "value": "{input}"
      }
    },
    {
      "label": "Check formula",
      "request": {
        "type": "validate",
        "text": "{input}"
      }
    },
    {
      "label": "Save",
      "request": {
        "type": "save",
        "value": "{input}"
      }
    },
    {
      "label": "Load",
      "list": "saved",
      "request": {
        "type": "loadSaved",
        "id": "{id}"
      }
    },
    {
      "label": "Delete",
      "list": "saved",
      "request": {
        "type": "deleteSaved",
        "id": "{id}"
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
