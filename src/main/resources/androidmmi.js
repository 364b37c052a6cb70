/* Injected by DocumentWebView after each page load as a javascript: URL: no line comments, no percent signs. */
window.cueme_executeScript = function (fn, data, target) {
  var arg = (typeof data === "string") ? decodeURIComponent(data) : data;
  var result = window[decodeURIComponent(fn)](arg);
  if (result !== null && typeof result === "object") {
    result = JSON.stringify(result);
  }
  mmi.onExecuteScriptResponse(decodeURIComponent(target), (result === undefined || result === null) ? "" : String(result));
};
window.__cueme_dummy = function () {};
window.call_cueme_ready = function () {
  if (typeof window.cueme_ready === "function") {
    window.cueme_ready();
  }
};
mmi.scriptLoadComplete();
