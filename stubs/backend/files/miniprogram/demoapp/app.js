// The page side of window.MinProgramJsInterface: answers come back to callbackIds[id](result).
var customBrowserInterface = {callbackIds: {}, next: 0};
function nativeCallback(fn) {
  var id = 'cb' + (customBrowserInterface.next++);
  customBrowserInterface.callbackIds[id] = fn;
  return id;
}
function log(line) {
  document.getElementById('log').textContent += line + '\n';
}
window.onload = function () {
  var bridge = window.MinProgramJsInterface;
  bridge.onAppLaunch(nativeCallback(function () { log('app launched'); }));
  bridge.onPageShow(nativeCallback(function () { log('page shown'); }));
  bridge.onPageHide(nativeCallback(function () { log('page hidden'); }));
  bridge.getStorage('visits', nativeCallback(function (res) {
    var visits = (res.ok ? parseInt(res.data, 10) : 0) + 1;
    bridge.setStorage('visits', String(visits), nativeCallback(function () { log('visits: ' + visits); }));
  }));
};
