// Stand-in for the captcha service's check: a 4-digit code shown on the page; the right answer hands back a token.
window.addEventListener("load", function () {
    var code = String(Math.floor(1000 + Math.random() * 9000));
    callNative("startVerify", {}, function (config) {
        if (!config || !config.appId) {
            callNative("onError", {code: 1, msg: "appId_missing"});
            return;
        }
        document.getElementById("code").textContent = code;
        document.getElementById("submit").onclick = function () {
            if (document.getElementById("answer").value === code) {
                var token = (Date.now().toString(16) + Math.random().toString(16).slice(2)).slice(0, 24);
                callNative("onSuccess", {authenticate: config.appId, token: token});
            } else {
                callNative("onFail", {code: 2, msg: "verify_failed"});
            }
        };
        callNative("afterStart", {});
    });
});
