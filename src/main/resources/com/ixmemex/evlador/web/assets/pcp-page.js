/*
 * The pages' common script. A page's own script passes its declaration to pcpPage: the request
 * sent on opening and the requests its controls send. This script sends them to the page's Java
 * side (window.cefQuery in the JCEF browser, window.pcp.query in the Electron shell) and shows
 * the JSON the page is sent (its replies, and what the Java side pushes through pcpOnData).
 */
(function () {
  var state = {};
  var refreshers = [];

  function send(request) {
    var text = JSON.stringify(request);
    if (window.cefQuery) {
      window.cefQuery({request: text, onSuccess: receive, onFailure: function () {}});
    } else if (window.pcp && window.pcp.query) {
      window.pcp.query(text).then(receive);
    }
  }

  function receive(text) {
    if (!text) {
      return;
    }
    var data;
    try {
      data = JSON.parse(text);
    } catch (e) {
      data = text;
    }
    if (data && typeof data === 'object' && !Array.isArray(data)) {
      for (var key in data) {
        state[key] = data[key];
      }
    } else {
      state.data = data;
    }
    document.getElementById('data').textContent = JSON.stringify(state, null, 2);
    refreshers.forEach(function (refresh) { refresh(); });
  }

  function at(path) {
    return path.split('.').reduce(function (value, part) {
      return value && typeof value === 'object' ? value[part] : undefined;
    }, state);
  }

  function field(entry, name) {
    if (entry && typeof entry === 'object') {
      return entry[name];
    }
    return name === 'value' ? entry : undefined;
  }

  /* A field of the chosen entry, else the page state's value of that name. */
  function valueOf(entry, name) {
    var value = field(entry, name);
    return value !== undefined ? value : state[name];
  }

  function fill(request, entry, input) {
    if (Array.isArray(request)) {
      return request.map(function (element) { return fill(element, entry, input); });
    }
    if (request && typeof request === 'object') {
      var filled = {};
      for (var key in request) {
        filled[key] = fill(request[key], entry, input);
      }
      return filled;
    }
    if (typeof request !== 'string') {
      return request;
    }
    var whole = /^\{([A-Za-z0-9_]+)\}$/.exec(request);
    if (whole && whole[1] !== 'input' && valueOf(entry, whole[1]) !== undefined) {
      return valueOf(entry, whole[1]);
    }
    return request.replace(/\{([A-Za-z0-9_]+)\}/g, function (match, name) {
      var value = name === 'input' ? input : valueOf(entry, name);
      return value === undefined || value === null ? '' : String(value);
    });
  }

  function labelOf(entry) {
    if (entry && typeof entry === 'object') {
      var names = ['title', 'name', 'label', 'key', 'id'];
      for (var i = 0; i < names.length; i++) {
        if (entry[names[i]] !== undefined && typeof entry[names[i]] !== 'object') {
          return String(entry[names[i]]);
        }
      }
      return JSON.stringify(entry).slice(0, 80);
    }
    return String(entry);
  }

  function addAction(controls, action) {
    var choice = null;
    var entries = [];
    if (action.list) {
      choice = document.createElement('select');
      refreshers.push(function () {
        var list = at(action.list);
        entries = Array.isArray(list) ? list : (list && typeof list === 'object' ? [list] : []);
        choice.innerHTML = '';
        entries.forEach(function (entry, index) {
          var option = document.createElement('option');
          option.value = index;
          option.textContent = labelOf(entry);
          choice.appendChild(option);
        });
      });
      controls.appendChild(choice);
    }
    var input = null;
    if (JSON.stringify(action.request).indexOf('{input}') >= 0) {
      input = document.createElement('input');
      controls.appendChild(input);
    }
    var button = document.createElement('button');
    button.textContent = action.label;
    button.onclick = function () {
      var entry = choice ? entries[choice.selectedIndex] : null;
      if (choice && entry === undefined) {
        return;
      }
      send(fill(action.request, entry, input ? input.value : ''));
    };
    controls.appendChild(button);
  }

  window.pcpOnData = function (data) {
    receive(JSON.stringify(data));
  };

  window.onerror = function (message, source, line) {
    send({type: 'pageError', message: String(message), source: String(source || ''), line: String(line || '')});
  };

  window.pcpPage = function (page) {
    var controls = document.getElementById('controls');
    (page.actions || []).forEach(function (action) { addAction(controls, action); });
    if (page.open) {
      send(page.open);
    }
  };
})();
