// Stand-in for the AI assistant core (the real one is not available). It connects to the host over
// the WebSocket of the server that served this page and answers the core calls the plug-in makes
// (ICore) from what it is sent. It has no language model: every reply that would need one is refused
// with an error, and while the licence state sent by the host is not ACQUIRED every such request is
// refused by the licence check first.
(function () {
  'use strict';

  var LICENSED_STATE = 'ACQUIRED';
  var REQUEST_FAILED = -32803;
  var METHOD_NOT_FOUND = -32601;
  // Definitions the user edits are project files; the host forwards saves of '.ts' files.
  var DEFINITIONS_FOLDER = '.dvt/ai/';

  var core = {
    licenseState: 'INITIAL',
    autoContext: true,
    settings: {},
    sessions: [],
    current: null,
    nextSessionId: 1,
    // Blueprints are prompts to start sessions with; the host starts these by name.
    blueprints: [
      { name: 'Explain the selected code', description: '', target: 'chat', action: '',
        messages: [{ role: 'user', content: 'Explain the selected code:\n@selected' }] },
      { name: 'Add comment to the selected element', description: '', target: 'editor', action: 'insert-before-selection',
        messages: [{ role: 'user', content: 'Write a comment for the selected element:\n@selected:element' }] },
      { name: 'Suggest improvements for the selected code', description: '', target: 'editor', action: 'replace',
        messages: [{ role: 'user', content: 'Improve the selected code:\n@selected' }] },
      { name: 'Analyze and fix the selected code', description: '', target: 'editor', action: 'replace',
        messages: [{ role: 'user', content: 'Fix the problems of the selected code:\n@problemsFromSelected\n@selected' }] }
    ],
    codeCompletionBlueprint: { name: 'Code completion', description: '', target: 'editor', action: 'insert',
      messages: [{ role: 'user', content: 'Complete the code at the cursor:\n@selected:file' }] },
    snippets: [],
    // Definitions opened for editing, by the file name the host shows them under.
    editedFiles: {}
  };

  // ----- JSON-RPC over the WebSocket -----

  var socketPath = location.pathname.replace(/\/static\/.*$/, '/ws');
  var socket = new WebSocket((location.protocol === 'https:' ? 'wss://' : 'ws://') + location.host + socketPath);
  var nextRequestId = 1;
  var pendingRequests = {};

  function send(message) {
    message.jsonrpc = '2.0';
    socket.send(JSON.stringify(message));
  }

  function notify(method, params) {
    send(params === undefined ? { method: method } : { method: method, params: params });
  }

  function request(method, params) {
    var id = String(nextRequestId++);
    return new Promise(function (resolve, reject) {
      pendingRequests[id] = { resolve: resolve, reject: reject };
      send(params === undefined ? { id: id, method: method } : { id: id, method: method, params: params });
    });
  }

  socket.onopen = function () {
    // No model is configured, so the host shows the model as not set.
    notify('showCurrentModelInfo', { modelInfo: { modelRef: null, details: '', isCurrent: false } });
    render();
  };

  socket.onmessage = function (event) {
    var message = JSON.parse(event.data);
    if (message.method) {
      handleIncoming(message);
      return;
    }
    var pending = pendingRequests[String(message.id)];
    if (!pending) {
      return;
    }
    delete pendingRequests[String(message.id)];
    if (message.error) {
      pending.reject(message.error);
    } else {
      pending.resolve(message.result);
    }
  };

  function handleIncoming(message) {
    var isRequest = message.id !== undefined && message.id !== null;
    var handler = handlers[message.method];
    if (!handler) {
      if (isRequest) {
        send({ id: message.id, error: { code: METHOD_NOT_FOUND, message: 'Unsupported method ' + message.method } });
      }
      return;
    }
    Promise.resolve()
      .then(function () { return handler(message.params || {}); })
      .then(function (result) {
        if (isRequest) {
          send({ id: message.id, result: result === undefined ? null : result });
        }
      }, function (error) {
        if (isRequest) {
          send({ id: message.id, error: { code: REQUEST_FAILED, message: error.message } });
        }
      });
  }

  function log(severity, message, popup) {
    notify('log', { target: 'aiConsole', severity: severity, message: message, popup: popup || '' });
  }

  // ----- Licence and model checks -----

  function requireLicense() {
    if (core.licenseState !== LICENSED_STATE) {
      var message = 'AI Assistant is not licensed (license state: ' + core.licenseState + ').';
      log('error', message, message);
      throw new Error(message);
    }
  }

  function requireModel() {
    var message = 'No language model is configured.';
    log('error', message, message);
    throw new Error(message);
  }

  // ----- Sessions -----

  function newSession(title, messages, target) {
    var session = { id: core.nextSessionId++, title: title, messages: messages || [], target: target || 'chat' };
    core.sessions.push(session);
    showSession(session);
    return session;
  }

  function showSession(session) {
    core.current = session;
    document.getElementById('history').hidden = true;
    document.getElementById('conversation').hidden = false;
    render();
    notify('sessionChanged');
  }

  function findSession(id) {
    for (var i = 0; i < core.sessions.length; i++) {
      if (core.sessions[i].id === id) {
        return core.sessions[i];
      }
    }
    return null;
  }

  function findBlueprint(name) {
    for (var i = 0; i < core.blueprints.length; i++) {
      if (core.blueprints[i].name === name) {
        return core.blueprints[i];
      }
    }
    return null;
  }

  function userMessages(session) {
    return session.messages.filter(function (m) { return m.role === 'user'; });
  }

  // Runs the session's prompt: the licence is checked first, then the model, which is missing.
  function runSession(session) {
    try {
      requireLicense();
      requireModel();
    } catch (error) {
      session.messages.push({ role: 'error', content: error.message });
      render();
      throw error;
    }
  }

  // ----- Definitions edited by the user -----

  function openDefinition(fileName, value, apply) {
    var path = DEFINITIONS_FOLDER + fileName;
    core.editedFiles[fileName] = apply;
    return request('writeFile', { path: path, content: JSON.stringify(value, null, 2) }).then(function () {
      return request('openFile', { file: path });
    });
  }

  function replace(list, oldValue, newValue) {
    var index = list.indexOf(oldValue);
    if (index < 0) {
      list.push(newValue);
    } else {
      list[index] = newValue;
    }
  }

  function askName(title) {
    return request('showInputBox', { title: title, value: '' }).then(function (response) {
      if (!response || !response.value) {
        throw new Error('No name given.');
      }
      return response.value;
    });
  }

  // ----- Calls from the host (ICore) -----

  var handlers = {
    updateCoreLicenseState: function (params) {
      core.licenseState = params.state;
      render();
    },
    browseSessionHistory: function () {
      document.getElementById('conversation').hidden = true;
      document.getElementById('history').hidden = false;
      render();
    },
    showLastChatSession: function () {
      if (core.sessions.length > 0) {
        showSession(core.current || core.sessions[core.sessions.length - 1]);
      }
    },
    assistantMessageStreamCancel: function (params) {
      // No reply is ever streamed, so there is nothing to stop.
      log('info', 'No message is being generated in session ' + params.sessionId + '.');
    },
    getSessionBlueprints: function () {
      return { blueprints: core.blueprints };
    },
    startNewSession: function (params) {
      if (params.type === 'empty') {
        newSession('New session', [], params.target);
        return;
      }
      if (params.type === 'blueprint') {
        var blueprint = findBlueprint(params.blueprint);
        if (!blueprint) {
          throw new Error('Blueprint \'' + params.blueprint + '\' not found.');
        }
        var messages = blueprint.messages.map(function (m) { return { role: m.role, content: m.content }; });
        return runSession(newSession(blueprint.name, messages, blueprint.target));
      }
      if (params.type === 'clone-last-session') {
        var last = core.current || core.sessions[core.sessions.length - 1];
        if (!last) {
          throw new Error('There is no session to run again.');
        }
        var copies = userMessages(last).map(function (m) { return { role: m.role, content: m.content }; });
        return runSession(newSession(last.title, copies, params.target));
      }
      throw new Error('Unknown session type \'' + params.type + '\'.');
    },
    saveSessionAsBlueprint: function (params) {
      var session = (params.sessionId !== undefined && params.sessionId !== null) ? findSession(params.sessionId) : core.current;
      if (!session || userMessages(session).length === 0) {
        log('warning', 'The session has no messages to save.', 'The session has no messages to save.');
        return;
      }
      return askName('Blueprint name').then(function (name) {
        core.blueprints.push({ name: name, description: '', target: session.target, action: '', messages: userMessages(session) });
        log('info', 'Blueprint \'' + name + '\' saved.');
      });
    },
    createNewBlueprint: function () {
      return askName('New blueprint name').then(function (name) {
        var blueprint = { name: name, description: '', target: 'chat', action: '', messages: [{ role: 'user', content: '' }] };
        core.blueprints.push(blueprint);
        return openDefinition('blueprint-' + name + '.ts', blueprint, function (value) {
          replace(core.blueprints, blueprint, value);
          blueprint = value;
        });
      });
    },
    createNewSnippet: function () {
      return askName('New snippet name').then(function (name) {
        var snippet = { name: name, content: '' };
        core.snippets.push(snippet);
        return openDefinition('snippet-' + name + '.ts', snippet, function (value) {
          replace(core.snippets, snippet, value);
          snippet = value;
        });
      });
    },
    editPredefinedBlueprint: function () {
      return openDefinition('blueprints.ts', core.blueprints, function (value) { core.blueprints = value; });
    },
    editPredefinedSnippet: function () {
      return openDefinition('snippets.ts', core.snippets, function (value) { core.snippets = value; });
    },
    editCodeCompletionBlueprint: function () {
      return openDefinition('code-completion.ts', core.codeCompletionBlueprint,
        function (value) { core.codeCompletionBlueprint = value; });
    },
    onDidSaveUserFile: function (params) {
      var fileName = String(params.filePath).split(/[\\/]/).pop();
      var apply = core.editedFiles[fileName];
      if (!apply) {
        return;
      }
      return request('readFile', { path: params.filePath }).then(function (response) {
        try {
          apply(JSON.parse(response.content));
          log('info', 'Reloaded ' + fileName + '.');
        } catch (error) {
          log('error', 'Invalid definition in ' + fileName + ': ' + error.message, 'Invalid definition in ' + fileName);
        }
      });
    },
    getAvailableLanguageModels: function () {
      return { modelInfos: [] };
    },
    setCurrentLanguageModel: function (params) {
      var model = params.modelRef ? params.modelRef.model : '';
      log('error', 'Language model \'' + model + '\' is not configured.', 'Language model is not configured.');
    },
    inlineCompletion: function () {
      requireLicense();
      requireModel();
    },
    focusInput: function () {
      document.getElementById('prompt').focus();
    },
    insertTextInPrompt: function (params) {
      var prompt = document.getElementById('prompt');
      var start = prompt.selectionStart;
      prompt.value = prompt.value.substring(0, start) + params.textToInsert + prompt.value.substring(prompt.selectionEnd);
      prompt.selectionStart = prompt.selectionEnd = start + params.textToInsert.length;
      prompt.focus();
    },
    autoContextChange: function (params) {
      core.autoContext = !!params.isAutoContextChangeEnabled;
    },
    modifySettingValue: function (params) {
      core.settings[params.settingId] = params.value;
    },
    getSettingValue: function (params) {
      var value = core.settings[params.settingId];
      return { value: value === undefined ? null : value };
    }
  };

  // ----- Page -----

  function element(tag, className, text) {
    var e = document.createElement(tag);
    e.className = className;
    e.textContent = text;
    return e;
  }

  function render() {
    document.getElementById('status').textContent = 'License state: ' + core.licenseState + ' | Language model: none';
    var conversation = document.getElementById('conversation');
    conversation.textContent = '';
    if (core.current) {
      core.current.messages.forEach(function (m) {
        conversation.appendChild(element('div', 'message ' + m.role, m.content));
      });
    }
    var history = document.getElementById('history');
    history.textContent = '';
    core.sessions.slice().reverse().forEach(function (session) {
      var item = element('div', 'session', '#' + session.id + ' ' + session.title);
      item.onclick = function () { showSession(session); };
      history.appendChild(item);
    });
  }

  function sendPrompt() {
    var prompt = document.getElementById('prompt');
    var text = prompt.value.trim();
    if (!text) {
      return;
    }
    prompt.value = '';
    var session = core.current || newSession(text.split('\n')[0], [], 'chat');
    session.messages.push({ role: 'user', content: text });
    render();
    try {
      runSession(session);
    } catch (error) {
      // Already shown in the conversation and logged to the host.
    }
  }

  document.getElementById('send').onclick = sendPrompt;
  document.getElementById('prompt').addEventListener('keydown', function (event) {
    if (event.key === 'Enter' && !event.shiftKey) {
      event.preventDefault();
      sendPrompt();
    }
  });
})();
