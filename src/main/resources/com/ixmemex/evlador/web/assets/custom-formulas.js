/* Custom statistics: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Show",
      "list": "formulas",
      "request": {
        "type": "formulaState",
        "id": "{id}"
      }
    },
    {
      "label": "Preview",
      "request": {
        "type": "previewFormula",
        "equation": "{input}"
      }
    },
    {
      "label": "Save",
      "list": "formulas",
      "request": {
        "type": "saveFormula",
        "id": "{id}",
        "name": "{name}",
        "description": "{description}",
        "equation": "{input}"
      }
    },
    {
      "label": "Delete",
      "list": "formulas",
      "request": {
        "type": "deleteFormula",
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
