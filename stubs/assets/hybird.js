// Stand-in for the captcha service's native bridge script: messages go to the app as
// "yunpian:" + JSON {functionName, data, callbackId}; replies come back through _sendResponseMessage.
(function () {
    var callbacks = {};
    var seq = 0;
    window.callNative = function (functionName, data, callback) {
        var callbackId = "cb" + (++seq);
        if (callback) {
            callbacks[callbackId] = callback;
        }
        window.location.href = "yunpian:" + JSON.stringify({functionName: functionName, data: data || {}, callbackId: callbackId});
    };
    window._sendResponseMessage = function (message) {
        var msg = JSON.parse(message);
        var callback = callbacks[msg.responseId];
        if (callback) {
            delete callbacks[msg.responseId];
            callback(msg.responseData);
        }
    };
})();
