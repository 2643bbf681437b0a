/* Preferences: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Add folder",
      "request": {
        "type": "addFolder"
      }
    },
    {
      "label": "Remove folder",
      "list": "folders",
      "request": {
        "type": "removeFolder",
        "value": "{value}"
      }
    },
    {
      "label": "Currency symbol",
      "request": {
        "type": "set",
        "key": "currencySymbol",
        "value": "{input}"
      }
    },
    {
      "label": "Display currency",
      "request": {
        "type": "set",
        "key": "displayCurrency",
        "value": "{input}"
      }
    },
    {
      "label": "Starting bankroll",
      "request": {
        "type": "set",
        "key": "startingBankroll",
        "value": "{input}"
      }
    },
    {
      "label": "Day starts at hour",
      "request": {
        "type": "set",
        "key": "dayStartingHour",
        "value": "{input}"
      }
    },
    {
      "label": "Display scaling %",
      "list": "monitors",
      "request": {
        "type": "setScaling",
        "key": "{id}",
        "value": "{input}"
      }
    },
    {
      "label": "Choose database folder",
      "request": {
        "type": "chooseDatabase"
      }
    },
    {
      "label": "Default database folder",
      "request": {
        "type": "defaultDatabase"
      }
    },
    {
      "label": "Preview formula",
      "request": {
        "type": "previewFormula",
        "equation": "{input}"
      }
    },
    {
      "label": "Delete formula",
      "list": "formulaEditor.formulas",
      "request": {
        "type": "deleteFormula",
        "id": "{id}"
      }
    },
    {
      "label": "Turn off current tips",
      "request": {
        "type": "turnOffCurrentTips"
      }
    },
    {
      "label": "Reset tips",
      "request": {
        "type": "resetTips"
      }
    },
    {
      "label": "Import preferences",
      "request": {
        "type": "importPreferences"
      }
    },
    {
      "label": "Export preferences",
      "request": {
        "type": "exportPreferences"
      }
    },
    {
      "label": "Export HUD configuration",
      "list": "layouts.export.layouts",
      "request": {
        "type": "hudExport",
        "title": "{input}",
        "layouts": [{"table": "{table}", "id": "{id}"}]
      }
    },
    {
      "label": "Import HUD configuration",
      "request": {
        "type": "hudImportOpen"
      }
    },
    {
      "label": "Apply HUD configuration",
      "request": {
        "type": "hudImportApply"
      }
    },
    {
      "label": "Cancel HUD configuration",
      "request": {
        "type": "hudImportCancel"
      }
    },
    {
      "label": "Undo HUD configuration",
      "request": {
        "type": "hudImportUndo"
      }
    },
    {
      "label": "Account",
      "request": {
        "type": "account",
        "name": "{input}"
      }
    }
  ]
});
