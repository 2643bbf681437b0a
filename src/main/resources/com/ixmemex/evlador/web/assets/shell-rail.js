/* Screens: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Open",
      "list": "screens",
      "request": {
        "type": "select",
        "key": "{key}"
      }
    },
    {
      "label": "Action",
      "request": {
        "type": "action",
        "id": "{input}"
      }
    },
    {
      "label": "Refresh",
      "request": {
        "type": "refresh"
      }
    }
  ]
});
