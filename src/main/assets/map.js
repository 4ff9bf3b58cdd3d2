/*
 * The map page's script: a plain tile map (Web Mercator, 256 px tiles) with drag and zoom, the
 * markers the app hands over (scSetMarkers), the marker panel (showMarkerInfo), the stream viewer
 * (openViewer), and the basemaps. The app calls scSetMarkers, scSetBasemap, scOpenViewer,
 * scCloseViewer and scSetNavOverlap; the page calls the app through AndroidBridge. The globals
 * selectedMarker, viewerDeviceId, showMarkerInfo and openViewer are read by the app's injected
 * favourite buttons.
 */
var TILE = 256;
var BASEMAPS = {
  osm: 'https://tile.openstreetmap.org/{z}/{x}/{y}.png',
  streets: 'https://server.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer/tile/{z}/{y}/{x}',
  satellite: 'https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer/tile/{z}/{y}/{x}',
  light: 'https://server.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Light_Gray_Base/MapServer/tile/{z}/{y}/{x}',
  dark: 'https://server.arcgisonline.com/ArcGIS/rest/services/Canvas/World_Dark_Gray_Base/MapServer/tile/{z}/{y}/{x}'
};
var BASEMAP_ORDER = ['auto', 'light', 'dark', 'osm', 'streets', 'satellite'];

var zoom = 2;
var center = { x: 0, y: 0 };
var basemap = 'auto';
var markers = [];
var selectedMarker = null;
var viewerDeviceId = null;

var mapEl = document.getElementById('map');
var tilesEl = document.getElementById('tiles');
var markersEl = document.getElementById('markers');

function bridge(name) {
  var b = window.AndroidBridge;
  if (!b || typeof b[name] !== 'function') return;
  b[name].apply(b, Array.prototype.slice.call(arguments, 1));
}

function worldSize(z) { return TILE * Math.pow(2, z); }

function project(lat, lng, z) {
  var size = worldSize(z);
  var s = Math.sin(Math.max(-85.0511, Math.min(85.0511, lat)) * Math.PI / 180);
  return {
    x: (lng + 180) / 360 * size,
    y: (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * size
  };
}

function setView(lat, lng, z) {
  zoom = z;
  center = project(lat, lng, z);
  render();
}

function tileUrl(x, y, z) {
  var mode = basemap;
  if (mode === 'auto') {
    mode = window.matchMedia && window.matchMedia('(prefers-color-scheme: dark)').matches ? 'dark' : 'light';
  }
  return (BASEMAPS[mode] || BASEMAPS.osm).replace('{z}', z).replace('{x}', x).replace('{y}', y);
}

function render() {
  var w = mapEl.clientWidth, h = mapEl.clientHeight;
  var left = center.x - w / 2, top = center.y - h / 2;
  var count = Math.pow(2, zoom);
  var html = [];
  for (var ty = Math.floor(top / TILE); ty <= Math.floor((top + h) / TILE); ty++) {
    if (ty < 0 || ty >= count) continue;
    for (var tx = Math.floor(left / TILE); tx <= Math.floor((left + w) / TILE); tx++) {
      var wx = ((tx % count) + count) % count;
      html.push('<img alt="" src="' + tileUrl(wx, ty, zoom) + '" style="left:' + Math.round(tx * TILE - left) +
        'px;top:' + Math.round(ty * TILE - top) + 'px">');
    }
  }
  tilesEl.innerHTML = html.join('');
  markersEl.innerHTML = '';
  markers.forEach(function (m) {
    var p = project(m.lat, m.lng, zoom);
    var el = document.createElement('div');
    el.className = 'marker' + (m.source === 'studio' ? ' studio' : '') +
      (selectedMarker && selectedMarker.deviceId === m.deviceId ? ' selected' : '');
    el.style.left = Math.round(p.x - left) + 'px';
    el.style.top = Math.round(p.y - top) + 'px';
    el.title = m.name;
    el.addEventListener('click', function (e) { e.stopPropagation(); showMarkerInfo(m); });
    markersEl.appendChild(el);
  });
}

function zoomBy(delta) {
  var z = Math.max(1, Math.min(18, zoom + delta));
  if (z === zoom) return;
  var f = Math.pow(2, z - zoom);
  center = { x: center.x * f, y: center.y * f };
  zoom = z;
  render();
}

function showMarkerInfo(marker) {
  selectedMarker = marker;
  document.getElementById('markerName').textContent = marker.name;
  document.getElementById('markerViewers').textContent = (marker.viewers || 0) + ' \uD83D\uDC41';
  document.getElementById('markerInfo').classList.remove('hidden');
  render();
}

function hideMarkerInfo() {
  selectedMarker = null;
  document.getElementById('markerInfo').classList.add('hidden');
  render();
}

function findMarker(deviceId) {
  for (var i = 0; i < markers.length; i++) if (markers[i].deviceId === deviceId) return markers[i];
  return null;
}

function openViewer(deviceId, name) {
  var marker = findMarker(deviceId);
  viewerDeviceId = deviceId;
  document.getElementById('viewerTitle').textContent = name || (marker && marker.name) || deviceId;
  var video = document.getElementById('viewerVideo');
  var status = document.getElementById('viewerStatus');
  if (marker) {
    // A device on the map is live: its stream plays from the stream server's playback address.
    video.src = 'https://stream.example/hls/playlist.m3u8?deviceId=' + encodeURIComponent(deviceId);
    video.classList.remove('hidden');
    status.textContent = '';
  } else {
    video.removeAttribute('src');
    video.classList.add('hidden');
    status.textContent = 'Offline';
  }
  document.getElementById('viewer').classList.remove('hidden');
  bridge('enterFullscreen');
  return true;
}

function closeViewer(fromPage) {
  var video = document.getElementById('viewerVideo');
  video.pause();
  video.removeAttribute('src');
  viewerDeviceId = null;
  document.getElementById('viewer').classList.add('hidden');
  if (fromPage) bridge('exitFullscreen');
}

/* ---- called by the app ---- */

window.scSetMarkers = function (list) {
  markers = (list || []).filter(function (m) { return isFinite(m.lat) && isFinite(m.lng); });
  if (selectedMarker) {
    var still = findMarker(selectedMarker.deviceId);
    if (still) selectedMarker = still; else hideMarkerInfo();
  }
  // A viewer opened before its device's marker arrived starts the stream now; one playing stays.
  if (viewerDeviceId && !document.getElementById('viewerVideo').getAttribute('src') && findMarker(viewerDeviceId)) {
    openViewer(viewerDeviceId, document.getElementById('viewerTitle').textContent);
  }
  render();
  bridge('setActiveCount', markers.length);
};

window.scSetBasemap = function (mode) {
  basemap = BASEMAP_ORDER.indexOf(mode) >= 0 ? mode : 'auto';
  render();
};

window.scOpenViewer = function (deviceId, name) {
  if (document.readyState !== 'complete') return false;
  return openViewer(deviceId, name);
};

window.scCloseViewer = function () { closeViewer(false); };

window.scSetNavOverlap = function (px) {
  document.documentElement.style.setProperty('--nav-overlap', (px || 0) + 'px');
};

/* ---- the page's own controls ---- */

document.getElementById('zoomInBtn').onclick = function () { zoomBy(1); };
document.getElementById('zoomOutBtn').onclick = function () { zoomBy(-1); };
document.getElementById('basemapBtn').onclick = function () {
  var next = BASEMAP_ORDER[(BASEMAP_ORDER.indexOf(basemap) + 1) % BASEMAP_ORDER.length];
  scSetBasemap(next);
  bridge('setBasemapMode', next);
};
document.getElementById('markerCloseBtn').onclick = hideMarkerInfo;
document.getElementById('markerOpenBtn').onclick = function () {
  if (selectedMarker) openViewer(selectedMarker.deviceId, selectedMarker.name);
};
document.getElementById('markerShareBtn').onclick = function () {
  if (selectedMarker) bridge('startShareFlow', selectedMarker.deviceId, 'share');
};
document.getElementById('viewerShareBtn').onclick = function () {
  if (viewerDeviceId) bridge('startShareFlow', viewerDeviceId, 'share');
};
document.getElementById('viewerCloseBtn').onclick = function () { closeViewer(true); };
var immersive = false;
document.getElementById('viewerImmersiveBtn').onclick = function () {
  immersive = !immersive;
  bridge('setVideoImmersive', immersive);
};

(function () {
  var drag = null;
  mapEl.addEventListener('pointerdown', function (e) {
    drag = { x: e.clientX, y: e.clientY, cx: center.x, cy: center.y };
    mapEl.setPointerCapture(e.pointerId);
  });
  mapEl.addEventListener('pointermove', function (e) {
    if (!drag) return;
    center = { x: drag.cx - (e.clientX - drag.x), y: drag.cy - (e.clientY - drag.y) };
    render();
  });
  mapEl.addEventListener('pointerup', function () { drag = null; });
  mapEl.addEventListener('dblclick', function () { zoomBy(1); });
  mapEl.addEventListener('wheel', function (e) { e.preventDefault(); zoomBy(e.deltaY < 0 ? 1 : -1); }, { passive: false });
  window.addEventListener('resize', render);
})();

scSetBasemap(new URLSearchParams(location.search).get('basemap'));
setView(20, 0, 2);
