/* Diagnostics: the request sent on opening and the requests its controls send. */
pcpPage({
  "open": {
    "type": "ready"
  },
  "actions": [
    {
      "label": "Check again",
      "request": {
        "type": "recheck"
      }
    },
    {
      "label": "Fix",
      "list": "tasks",
      "request": {
        "type": "fix",
        "id": "{id}"
      }
    }
  ]
});
